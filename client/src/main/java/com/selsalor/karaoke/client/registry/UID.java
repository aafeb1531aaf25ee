package com.selsalor.karaoke.client.registry;

import java.io.Serializable;

/**
 * Names the host and volume a file was written on. It heads every playlist and downloaded track
 * file; Playlist.load compares it with HostService.
 */
public class UID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String hostname;
    private final String volume;

    public UID() {
        hostname = HostService.getHostName();
        volume = HostService.getDiskSerialNumber();
    }

    public String getHostname() {
        return hostname;
    }

    public String getVolume() {
        return volume;
    }
}
