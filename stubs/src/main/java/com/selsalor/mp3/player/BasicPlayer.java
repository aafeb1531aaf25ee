/*
 * Stand-in for the maker's mp3 player library, which can't be had: a thin layer handing on to
 * javazoom's BasicPlayer (com.googlecode.soundlibs:basicplayer), which decodes the mp3 through
 * mp3spi and plays it on the default sound line.
 */
package com.selsalor.mp3.player;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class BasicPlayer implements BasicController {

    private final javazoom.jlgui.basicplayer.BasicPlayer player =
            new javazoom.jlgui.basicplayer.BasicPlayer();

    /**
     * javazoom's listener calls are forwarded to the given listener, with this player as the
     * controller.
     */
    public void addBasicPlayerListener(final BasicPlayerListener listener) {
        final BasicController controller = this;
        player.addBasicPlayerListener(new javazoom.jlgui.basicplayer.BasicPlayerListener() {
            public void opened(Object stream, Map properties) {
                listener.opened(stream, properties);
            }

            public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
                listener.progress(bytesread, microseconds, pcmdata, properties);
            }

            public void stateUpdated(javazoom.jlgui.basicplayer.BasicPlayerEvent event) {
                listener.stateUpdated(new BasicPlayerEvent(event));
            }

            public void setController(javazoom.jlgui.basicplayer.BasicController ignored) {
                listener.setController(controller);
            }
        });
    }

    public void open(File file) throws BasicPlayerException {
        try {
            player.open(file);
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public void open(InputStream in) throws BasicPlayerException {
        try {
            player.open(in);
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public long seek(long bytes) throws BasicPlayerException {
        try {
            return player.seek(bytes);
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public void play() throws BasicPlayerException {
        try {
            player.play();
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public void stop() throws BasicPlayerException {
        try {
            player.stop();
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public void pause() throws BasicPlayerException {
        try {
            player.pause();
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public void resume() throws BasicPlayerException {
        try {
            player.resume();
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public void setPan(double pan) throws BasicPlayerException {
        try {
            player.setPan(pan);
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }

    public void setGain(double gain) throws BasicPlayerException {
        try {
            player.setGain(gain);
        } catch (javazoom.jlgui.basicplayer.BasicPlayerException e) {
            throw new BasicPlayerException(e);
        }
    }
}
