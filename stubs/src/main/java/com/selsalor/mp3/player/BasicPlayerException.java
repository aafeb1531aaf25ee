/*
 * Stand-in for the maker's mp3 player library, which can't be had: a thin layer handing on to
 * javazoom's BasicPlayer (com.googlecode.soundlibs:basicplayer).
 */
package com.selsalor.mp3.player;

/**
 * Carries javazoom's BasicPlayerException as its cause.
 */
public class BasicPlayerException extends Exception {

    public BasicPlayerException(javazoom.jlgui.basicplayer.BasicPlayerException cause) {
        super(cause.getMessage(), cause);
    }
}
