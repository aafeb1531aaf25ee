/*
 * Checks that a saved Playlist loads back and tests the checks made when reading
 * SELSALOR/playlist_v20. The file is also hand-written with a UID, a save time and a TreeMap.
 * Loads are refused when the UID's hostname differs or the save time is two days ahead, but a file
 * 23 hours ahead is accepted. A refused load shows a message that loadRejected answers, and
 * getList then returns null. Each test starts without the file and disposes all windows
 * afterwards.
 */
package com.selsalor.karaoke.client.registry;

import static com.selsalor.karaoke.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlaylistTest {

    private static final File FILE = new File("SELSALOR/playlist_v20");

    @BeforeEach
    void fresh() {
        new File("SELSALOR").mkdirs();
        FILE.delete();
    }

    @AfterEach
    void close() {
        disposeAll();
    }

    /**
     * Writes UID, then the save time autoboxed to Long, then a map from track file to list line,
     * in the order this test expects Playlist to read back.
     */
    private static void write(UID uid, long savedAt) throws Exception {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("a.trk", "A line");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FILE))) {
            out.writeObject(uid);
            out.writeObject(savedAt);
            out.writeObject(map);
        }
    }

    /** Loads the playlist, answering the message its load shows. */
    private static Playlist loadRejected(String message) {
        AtomicReference<Playlist> playlist = new AtomicReference<>();
        // The constructor runs later on the event thread, because a refused load opens a modal
        // message that would block here; option answers it, then waitFor sees the constructor
        // return.
        later(() -> playlist.set(new Playlist(false)));
        option(message, "OK");
        waitFor(() -> playlist.get() != null, "load");
        return playlist.get();
    }

    @Test
    void savedPlaylistLoadsBackUnlessFromAnotherHostOrSavedADayAhead() throws Exception {
        Playlist saved = new Playlist(false);
        saved.addTrack("b.trk", "B line");
        assertTrue(saved.save());
        // A second Playlist reads back only what save wrote, so "B line" is the whole list.
        assertEquals(List.of("B line"), new Playlist(false).getList());

        UID other = new UID();
        // Sets the private hostname by reflection on a fresh UID so the file looks written on
        // another machine.
        Field host = UID.class.getDeclaredField("hostname");
        host.setAccessible(true);
        host.set(other, "OTHER-HOST");
        write(other, System.currentTimeMillis());
        assertNull(loadRejected("Your playlist is corrupted").getList());

        // Two days ahead is refused while 23 hours ahead is accepted, so the cutoff lies between
        // those two offsets.
        write(new UID(), System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2));
        assertNull(loadRejected("Please set your computer's date and time correctly.").getList());

        write(new UID(), System.currentTimeMillis() + TimeUnit.HOURS.toMillis(23));
        assertEquals(List.of("A line"), new Playlist(false).getList());
    }
}
