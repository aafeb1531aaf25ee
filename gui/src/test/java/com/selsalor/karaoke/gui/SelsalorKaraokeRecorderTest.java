/*
 * Drives a visible SelsalorKaraokeRecorder through its buttons, lyrics pane and JTable with the
 * Gui helpers, using a copy of test.mp3 in a per-test temporary folder. The tests cover splitting
 * lyrics into rows, tagging them with Space while playing, the tag edit buttons and AutoScroll.
 * They also cover saving and loading .trk files, the karaoke player, refused files and error
 * messages. Timing and player state are read from private fields such as progressMS, control,
 * refTime and timeNow through field.
 */
package com.selsalor.karaoke.gui;

import static com.selsalor.karaoke.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelsalorKaraokeRecorderTest {

    /**
     * JUnit gives each test its own new folder and deletes it afterwards.
     */
    @TempDir
    File dir;
    File mp3;
    SelsalorKaraokeRecorder recorder;
    JTable table;

    @BeforeEach
    void start() throws Exception {
        mp3 = new File(dir, "song.mp3");
        try (InputStream in = getClass().getResourceAsStream("/test.mp3")) {
            Files.copy(in, mp3.toPath());
        }
        recorder = call(() -> {
            SelsalorKaraokeRecorder r = new SelsalorKaraokeRecorder();
            r.setVisible(true);
            return r;
        });
        assertEquals("Selsalor Karaoke Recorder", recorder.getTitle());
        // The first JTable in component order is taken as the lyrics table for every cell check.
        table = find(recorder, JTable.class);
    }

    @AfterEach
    void close() {
        disposeAll();
    }

    private void load(File file) {
        click(recorder, "Load");
        chooseFile(file);
    }

    private void insert(String lyrics) {
        run(() -> find(recorder, JEditorPane.class).setText(lyrics));
        click(recorder, "Insert");
        // When the lyrics hold a space it waits for more than one row; for a single word such as
        // "kept" the condition is true at once, so there is no wait.
        waitFor(() -> table.getRowCount() > 1 || lyrics.indexOf(' ') < 0, "rows");
    }

    private Object cell(int row, int column) {
        return call(() -> table.getValueAt(row, column));
    }

    /** Sets the tags of the rows, one row a tag. */
    private void setTags(long... tags) {
        // Four tags give the lyrics "w0 w1 w2 w3 ", one word and so one row per tag.
        StringBuilder lyrics = new StringBuilder();
        for (int i = 0; i < tags.length; i++) {
            lyrics.append("w").append(i).append(' ');
        }
        insert(lyrics.toString());
        run(() -> {
            for (int i = 0; i < tags.length; i++) {
                // Column 1 holds the tag; each long is boxed as Long, matching the row type.
                table.setValueAt(tags[i], i, 1);
            }
        });
    }

    /**
     * Builds a .trk directly with the title "Written" and the given rows, followed by this test's
     * mp3 bytes, without going through the recorder.
     */
    private void writeTrack(File file, Object[][] rows) throws Exception {
        SelsalorKaraokeFormat tkf = new SelsalorKaraokeFormat();
        tkf.setTitle("Written");
        tkf.setTrack(rows);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            new ObjectOutputStream(fos).writeObject(tkf);
            fos.write(Files.readAllBytes(mp3.toPath()));
        }
    }

    /** The status of the mp3 player behind the controller. */
    private static int status(Object control) {
        // Reaches into the controller's private player field and casts it to the BasicPlayer it
        // holds.
        return ((javazoom.jlgui.basicplayer.BasicPlayer) field(control, "player")).getStatus();
    }

    @Test
    void insertSplitsLyricsIntoSyllableRows() {
        insert("hel|lo world");
        assertEquals(0L, cell(0, 1), "a new row is untagged");
        // Lyrics of a single space empty the table, so the next insert starts from zero rows.
        run(() -> find(recorder, JEditorPane.class).setText(" "));
        click(recorder, "Insert");
        waitFor(() -> table.getRowCount() == 0, "blank lyrics to empty the table");
        insert("hel|lo world");
        // The bar ends a syllable inside a word and stays with its first part, so "hel|lo world"
        // gives "hel|", "lo" and "world".
        assertEquals(3, call(table::getRowCount));
        assertEquals("hel|", cell(0, 0));
        assertEquals("lo", cell(1, 0));
        assertEquals("world", cell(2, 0));
    }

    @Test
    void spaceTagsThePlayingRowsWithRisingTimes() {
        load(mp3);
        insert("hel|lo world");
        click(recorder, ">");
        // Playback must pass 500 ms first, which is why the first tag is expected above 500.
        waitFor(() -> (Long) field(recorder, "progressMS") > 500, "progress");
        pressKey(recorder, KeyEvent.VK_SPACE, ' ');
        // The two presses 700 ms apart tag rows 0 and 1, so the second tag should exceed the first
        // by more than 300 ms and row 2 is selected.
        sleep(700);
        pressKey(recorder, KeyEvent.VK_SPACE, ' ');
        click(recorder, "[]");
        long first = (Long) cell(0, 1);
        long second = (Long) cell(1, 1);
        assertTrue(first > 500 && first < 2500, "first tag " + first);
        assertTrue(second > first + 300, "second tag " + second);
        assertTrue((Integer) cell(1, 4) > 0);
        assertEquals(2, call(table::getSelectedRow));
        // If these buttons could take focus, a Space press could act on them instead of tagging.
        assertFalse(button(recorder, "\"").isFocusable() || button(recorder, "<<").isFocusable(), "Space stays with tagging");

        long stopped = (Long) field(recorder, "progressMS");
        click(recorder, "<<");
        waitFor(() -> (Long) field(recorder, "progressMS") < stopped, "Restart");
        click(recorder, "\"");
        sleep(300);
        long paused = (Long) field(recorder, "progressMS");
        sleep(500);
        assertEquals(paused, field(recorder, "progressMS"), "Pause after Restart pauses");
        // Play after Pause must build a new controller; the old one is kept to check that its
        // player ends STOPPED.
        Object pausedPlayer = field(recorder, "control");
        click(recorder, ">");
        waitFor(() -> field(recorder, "control") != pausedPlayer, "Play after Pause");
        assertEquals(javazoom.jlgui.basicplayer.BasicPlayer.STOPPED, status(pausedPlayer), "the paused player is let go");

        click(recorder, "[]");
        // With row 1 selected, Play starts from that row's tag, so progress passes the second tag.
        run(() -> table.setRowSelectionInterval(1, 1));
        click(recorder, ">");
        waitFor(() -> (Long) field(recorder, "progressMS") > second, "Play from the second tag");
        click(recorder, "<<");
        waitFor(() -> (Long) field(recorder, "progressMS") < second, "Restart to count from the start");
        click(recorder, "[]");
    }

    @Test
    void saveThenLoadGivesBackRowsAndInfoAndKaraokePlaysThem() {
        load(mp3);
        setTags(300, 700, 1100, 1500);
        click(recorder, "Save");
        click(dialog(TrackInfoDialog.class), "OK");
        // The parent folder missing does not exist, so the first save is expected to fail with a
        // message.
        chooseFile(new File(dir, "missing/saved"));
        option("Track Not Saved", "OK");

        click(recorder, "Save");
        JDialog info = dialog(TrackInfoDialog.class);
        run(() -> find(info, JTextField.class).setText("Test Song"));
        click(info, "OK");
        chooseFile(new File(dir, "saved"));
        // The chooser was given "saved", and the recorder is expected to add the .trk extension.
        File trk = new File(dir, "saved.trk");
        waitFor(trk::exists, "saved.trk");
        // The file holds the serialized track ahead of the full mp3, so it is longer than the mp3.
        assertTrue(trk.length() > mp3.length());
        assertEquals(trk.getAbsolutePath(), Utils.getLastAccessFolder().getAbsolutePath());

        // A new recorder ensures the rows checked below come only from the loaded file.
        disposeAll();
        recorder = call(() -> {
            SelsalorKaraokeRecorder r = new SelsalorKaraokeRecorder();
            r.setVisible(true);
            return r;
        });
        table = find(recorder, JTable.class);
        load(trk);
        waitFor(() -> table.getRowCount() == 4, "loaded rows");
        assertEquals("w3", cell(3, 0));
        assertEquals(1500L, cell(3, 1));

        click(recorder, "Karaoke");
        JDialog shown = dialog(TrackInfoDialog.class);
        assertEquals("Test Song", call(() -> find(shown, JTextField.class).getText()));
        click(shown, "OK");
        SelsalorKaraokePlayer player = (SelsalorKaraokePlayer) dialog(SelsalorKaraokePlayer.class);
        click(player, "Play");
        waitFor(() -> player.txtPanel.nowIndex >= 2, "lyrics to advance");
        // How far the lyrics time is ahead of the mp3 time since refTime; measured before Pause
        // and again after resume, it must agree within 200 ms.
        Callable<Long> lyricsAhead = () -> (Long) field(player.txtPanel, "timeNow")
            - ((Long) field(player, "progressMS") - (Long) field(player, "refTime"));
        long ahead = call(lyricsAhead);
        click(player, "Pause");
        sleep(200);
        int paused = player.txtPanel.nowIndex;
        sleep(600);
        assertEquals(paused, player.txtPanel.nowIndex);
        click(player, "Pause");
        sleep(800);
        assertEquals(ahead, call(lyricsAhead), 200, "lyrics keep up with the mp3 after resume");
        // doClick is run and waited for, rather than queued, so Stop has finished before timeNow
        // is read.
        run(button(player, "Stop")::doClick);
        assertTrue((Long) field(player.txtPanel, "timeNow") <= 100, "Stop leaves the lyrics at the start");
    }

    @Test
    void karaokeSoundsTheLastWordsNotesAndPlayAfterPauseStartsOver() throws Exception {
        File trk = new File(dir, "notes.trk");
        // The last row holds two notes and two fingerings, and the test fails if painting it
        // throws on any thread.
        writeTrack(trk, new Object[][] {
            {"hel|", 300L, "C3", "", 0, "1"},
            {"lo", 700L, "D3", "", 0, "2"},
            {"world", 1100L, "E3,G3", "", 0, "3,5"}});
        load(trk);
        click(recorder, "Karaoke");
        click(dialog(TrackInfoDialog.class), "OK");
        SelsalorKaraokePlayer player = (SelsalorKaraokePlayer) dialog(SelsalorKaraokePlayer.class);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Collects exceptions thrown on other threads, the event thread's painting included; the
        // handler is cleared in finally even if waitFor times out.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            click(player, "Play");
            waitFor(() -> player.txtPanel.nowIndex > 2, "the last word to pass");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), thrown, "painting the last word's notes");

        click(player, "Pause");
        sleep(200);
        Object pausedPlayer = field(player, "control");
        click(player, "Play");
        waitFor(() -> field(player, "control") != pausedPlayer, "Play after Pause");
        assertEquals(javazoom.jlgui.basicplayer.BasicPlayer.STOPPED, status(pausedPlayer), "the paused player is let go");
        click(player, "Pause");
        sleep(200);
        run(button(player, "Stop")::doClick);
        // Paints into an offscreen 800 by 600 image after Stop, so a paint failure at that point
        // throws on this call.
        run(() -> player.txtPanel.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics()));
    }

    @Test
    void autoScrollFollowsTheTagsWhilePlaying() {
        load(mp3);
        setTags(300, 700, 1100, 1500);
        run(table::clearSelection);
        click(recorder, "AutoScroll");
        click(recorder, ">");
        // With tags up to 1500 ms, the cleared selection must reach the last row, 3, while
        // playing.
        waitFor(() -> table.getSelectedRow() == 3, "selection to follow the tags");
        click(recorder, "[]");
    }

    @Test
    void tagEditsKeepTheirBounds() {
        // Starting tags 1000, 1050, 3000; Word+ moves row 1 to 1100 but not row 0, and Word- then
        // moves row 0 to 950.
        setTags(1000, 1050, 3000);
        run(() -> table.setRowSelectionInterval(0, 1));
        click(recorder, "Word+");
        waitFor(() -> (Long) cell(1, 1) == 1100L, "Word+");
        assertEquals(1000L, cell(0, 1), "Word+ stops short of the next tag");
        run(() -> table.setRowSelectionInterval(0, 0));
        click(recorder, "Word-");
        waitFor(() -> (Long) cell(0, 1) == 950L, "Word-");

        click(recorder, "1Sec-");
        click(recorder, "50ms-");
        click(recorder, "1Sec+");
        // The expected values are each tag then plus 1000 minus 50 (950 to 1900, 1100 to 2050,
        // 3000 to 3950), so in this sequence only 50ms- and 1Sec+ change the tags.
        waitFor(() -> (Long) cell(2, 1) == 3950L, "1Sec+ after 50ms-");
        assertEquals(1900L, cell(0, 1), "1Sec- stops at the first tag under 2000, 50ms- shifts");
        assertEquals(2050L, cell(1, 1));
        click(recorder, "50ms+");
        click(recorder, "Reset");
        waitFor(() -> (Long) cell(2, 1) == 0L, "Reset");
    }

    @Test
    void loadingATrackBreaksLyricLinesAtGaps() throws Exception {
        File trk = new File(dir, "gaps.trk");
        // The expected pane text breaks the line between 11000 and 12500, adds an empty line
        // before "four", and keeps "th|ree" joined although its tags are 17500 ms apart.
        writeTrack(trk, new Object[][] {
            {"one", 10500L, "", "", 0, "0"},
            {"two", 11000L, "", "", 0, "0"},
            {"th|", 12500L, "", "", 0, "0"},
            {"ree", 30000L, "", "", 0, "0"},
            {"four", 45000L, "", "", 0, "0"}});
        load(trk);
        waitFor(() -> table.getRowCount() == 5, "rows");
        assertEquals(" one two\n th|ree\n\n four", call(() -> find(recorder, JEditorPane.class).getText()));
    }

    @Test
    void aTrackHoldingAForeignClassIsRefused() throws Exception {
        insert("kept");
        File trk = new File(dir, "foreign.trk");
        // An ArrayList in the note column must make the load fail, leaving the row inserted before
        // it untouched.
        writeTrack(trk, new Object[][] {{"bad", 100L, new ArrayList<String>(), "", 0, "0"}});
        load(trk);
        option("Track Not Loaded", "OK");
        assertEquals("kept", cell(0, 0));
    }

    @Test
    void missingFilesAreReported() {
        // With no mp3 or track loaded, Play, Save and Karaoke each show their own message,
        // answered in turn.
        click(recorder, ">");
        option("MP3/TRK File Not Loaded", "OK");
        click(recorder, "Save");
        option("Please load a.mp3 file first", "OK");
        click(recorder, "Karaoke");
        option("Track File Not Loaded", "OK");
    }
}
