/*
 * Stand-in for the maker's mp3 player library, which can't be had: a thin layer handing on to
 * javazoom's BasicPlayer (com.googlecode.soundlibs:basicplayer).
 */
package com.selsalor.mp3.player;

import java.io.File;
import java.io.InputStream;

public interface BasicController {

    void open(File file) throws BasicPlayerException;

    void open(InputStream in) throws BasicPlayerException;

    long seek(long bytes) throws BasicPlayerException;

    void play() throws BasicPlayerException;

    void stop() throws BasicPlayerException;

    void pause() throws BasicPlayerException;

    void resume() throws BasicPlayerException;

    void setPan(double pan) throws BasicPlayerException;

    void setGain(double gain) throws BasicPlayerException;
}
