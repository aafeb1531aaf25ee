package com.selsalor.karaoke.client.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process stream to its end so the process never blocks on a full pipe. Each line is
 * printed, after its type when the flag is set.
 */
public class StreamGobbler extends Thread {

    private final InputStream is;
    private final String type;
    private final boolean printType;

    public StreamGobbler(InputStream is, String type, boolean printType) {
        this.is = is;
        this.type = type;
        this.printType = printType;
    }

    public void run() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                System.out.println(printType ? type + ">" + line : line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
