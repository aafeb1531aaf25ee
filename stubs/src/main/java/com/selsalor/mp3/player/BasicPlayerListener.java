/*
 * Stand-in for the maker's mp3 player library, which can't be had: a thin layer handing on to
 * javazoom's BasicPlayer (com.googlecode.soundlibs:basicplayer).
 */
package com.selsalor.mp3.player;

import java.util.Map;

public interface BasicPlayerListener {

    void opened(Object stream, Map properties);

    void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties);

    void stateUpdated(BasicPlayerEvent event);

    void setController(BasicController controller);
}
