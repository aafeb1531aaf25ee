/*
 * Stand-in for the maker's mp3 player library, which can't be had: a thin layer handing on to
 * javazoom's BasicPlayer (com.googlecode.soundlibs:basicplayer).
 */
package com.selsalor.mp3.player;

/**
 * A state change of the player, carrying javazoom's event.
 */
public class BasicPlayerEvent {

    private final javazoom.jlgui.basicplayer.BasicPlayerEvent event;

    BasicPlayerEvent(javazoom.jlgui.basicplayer.BasicPlayerEvent event) {
        this.event = event;
    }

    public String toString() {
        return event.toString();
    }
}
