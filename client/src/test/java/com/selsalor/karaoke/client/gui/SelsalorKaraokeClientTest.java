/*
 * Runs the whole client window against the test track library. The tests download tracks into the
 * SELSALOR folders and delete them, play, pause and stop lyrics, and show track info. They also
 * cover pitch transposition, playlists in the menu, registration and the two team games. Each test
 * starts from a fresh library and a visible client, drives it by clicking buttons and answering
 * option and input dialogs, and reads private fields to check state. After each test, Stop is
 * clicked and every window is disposed.
 */
package com.selsalor.karaoke.client.gui;

import static com.selsalor.karaoke.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selsalor.karaoke.client.gui.musicmasti.MusicMastiRules;
import com.selsalor.karaoke.client.gui.musicmasti.ScorePanel;
import com.selsalor.karaoke.client.gui.musicmasti.TeamScoresDialog;
import com.selsalor.karaoke.client.registry.SubscriptionPlaylist;
import com.selsalor.karaoke.client.registry.UID;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SelsalorKaraokeClientTest {

    SelsalorKaraokeClient client;

    @BeforeEach
    void start() throws Exception {
        // File.delete removes the folder only if it is empty. The assertions then check that
        // starting the client leaves both track folders in place.
        TrackLibrary.freshSelsalor();
        new File("SELSALOR").delete();
        client = call(() -> {
            SelsalorKaraokeClient c = new SelsalorKaraokeClient();
            c.setVisible(true);
            return c;
        });
        assertTrue(new File("SELSALOR/subscriptionTracks").isDirectory());
        assertTrue(new File("SELSALOR/sampleTracks").isDirectory());
    }

    @AfterEach
    void close() {
        // Stop comes first so no playback outlives the test, then a short pause before the windows
        // go.
        click(client, "Stop");
        sleep(200);
        disposeAll();
    }

    /** Selects the row of the title in the tab (0 subscription, 1 samples) of the dialog. */
    private static void selectRow(JDialog d, int tab, String title) {
        // Selects every row whose column 0 equals the title, so the last match wins; with no
        // match, the selection stays as it was.
        run(() -> {
            JTabbedPane tabs = find(d, JTabbedPane.class);
            tabs.setSelectedIndex(tab);
            JTable table = find(tabs.getComponentAt(tab), JTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (title.equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
    }

    /** Downloads the track, first answering the message the playlists show, if one is given. */
    private void download(int tab, String title, String file, String message) {
        click(client, "Download Tracks...");
        if (message != null) {
            option(message, "OK");
        }
        JDialog d = dialog(TrackDownloadDialog.class);
        selectRow(d, tab, title);
        click(d, "OK");
        // The download counts as done only once the track file exists and the dialog has closed.
        waitFor(() -> new File(file).exists() && !d.isShowing(), file);
        sleep(300);
    }

    private void loadFromMyTracks(String title) {
        click(client, "My Tracks...");
        JDialog d = dialog(TrackDownloadDialog.class);
        selectRow(d, 0, title);
        click(d, "OK");
        // Waits for the client's tkf field to hold a value, which marks the loaded track.
        waitFor(() -> field(client, "tkf") != null, "track loaded");
    }

    private void loadHello() {
        download(0, "Hello Song", "SELSALOR/subscriptionTracks/hello.trk", null);
        // Both playlists get a track before My Tracks opens the subscription one.
        download(1, "Sample Song", "SELSALOR/sampleTracks/sample.trk", null);
        loadFromMyTracks("Hello Song");
    }

    private int nowIndex() {
        // The lyric panel's nowIndex: the tests watch it rise during play and stay still while
        // paused.
        return (Integer) field(field(client, "txtPanel"), "nowIndex");
    }

    @Test
    void downloadWritesUidThenTheTrackAndRecordsItsLine() throws Exception {
        // The downloaded file is a serialized UID followed by the library file's bytes unchanged,
        // and the playlist records the track's line under its title.
        download(0, "Hello Song", "SELSALOR/subscriptionTracks/hello.trk", null);
        byte[] library = Files.readAllBytes(TrackLibrary.FOLDER.resolve("subscriptionTracks/hello.trk"));
        try (FileInputStream in = new FileInputStream("SELSALOR/subscriptionTracks/hello.trk")) {
            assertTrue(new ObjectInputStream(in).readObject() instanceof UID);
            assertArrayEquals(library, in.readAllBytes());
        }
        assertEquals(TrackLibrary.HELLO, new SubscriptionPlaylist(false).getTrack("Hello Song"));
    }

    @Test
    void aTrackTheLibraryLacksEndsInAnErrorAndWritesNothing() {
        click(client, "Download Tracks...");
        JDialog d = dialog(TrackDownloadDialog.class);
        // Downloading "Missing Song" fails with a message; neither its file nor a playlist entry
        // may appear.
        selectRow(d, 0, "Missing Song");
        click(d, "OK");
        option("Track Library Not Available", "OK");
        assertFalse(new File("SELSALOR/subscriptionTracks/missing.trk").exists());
        assertEquals(0, new File("SELSALOR/subscription_playlist_v30").length(), "nothing recorded");
    }

    @Test
    void deleteInMyTracksRemovesFileAndEntry() {
        download(0, "Hello Song", "SELSALOR/subscriptionTracks/hello.trk", null);
        download(1, "Sample Song", "SELSALOR/sampleTracks/sample.trk", null);
        click(client, "My Tracks...");
        JDialog d = dialog(TrackDownloadDialog.class);
        selectRow(d, 1, "Sample Song");
        // Deleting the sample in My Tracks removes its file and its playlist entry but leaves the
        // subscription track alone.
        click(d, "Delete");
        option("Deleted track Sample Song", "OK");
        click(d, "Cancel");
        assertFalse(new File("SELSALOR/sampleTracks/sample.trk").exists());
        assertTrue(new File("SELSALOR/subscriptionTracks/hello.trk").exists());
        assertEquals(0, new com.selsalor.karaoke.client.registry.SamplesPlaylist(false).getSize());
    }

    @Test
    void playAdvancesTheLyricsAndPauseHoldsThem() {
        loadHello();
        click(client, "Play");
        // Play must move the lyrics at least two lines; after Pause, the index must not move over
        // 600 ms.
        waitFor(() -> nowIndex() >= 2, "lyrics to advance");
        click(client, "Pause");
        sleep(200);
        int paused = nowIndex();
        sleep(600);
        assertEquals(paused, nowIndex());
        click(client, "Pause");
        sleep(400);
        // After a second Pause click, Stop, pressed directly through doClick, must bring the
        // panel's time back to at most 100 ms.
        run(button(client, "Stop")::doClick);
        assertTrue((Long) field(field(client, "txtPanel"), "timeNow") <= 100, "Stop leaves the lyrics at the start");
    }

    @Test
    void trackInfoShowsTheLoadedTrack() {
        loadHello();
        click(client, "Track Info...");
        JDialog d = dialog(TrackInfoDialog.class);
        JTextField title = (JTextField) field(d, "jtfTitle");
        assertEquals("Hello Song", call(title::getText));
        // Track info shows the loaded track in read-only fields.
        assertFalse(title.isEditable());
        JLabel vocals = call(() -> find(d, JLabel.class, l -> "Vocals".equals(l.getText())));
        // The Vocals value is the text field on the same row as its label.
        assertEquals("Ann", call(() -> find(d, JTextField.class, f -> f.getY() == vocals.getY()).getText()));
        click(d, "OK");
    }

    @Test
    void withNoTrackLoadedPlayInfoAndPitchSaySo() {
        // Play, Track Info and Pitch Control each report that no track is loaded.
        click(client, "Play");
        option("Track Not Loaded", "OK");
        click(client, "Track Info...");
        option("Track Not Loaded", "OK");
        click(client, "Pitch Control...");
        option("Track Not Loaded", "OK");
    }

    /** Opens Pitch Control on the loaded track and starts the transpose by the semitones. */
    private JDialog changePitch(int semitones) {
        click(client, "Pitch Control...");
        JDialog d = dialog(PitchControlDialog.class);
        run(() -> find(d, JSlider.class, s -> "Semitones".equals(s.getName())).setValue(semitones));
        click(d, "Change Pitch");
        return d;
    }

    @Test
    void pitchControlBuildsTheTransposedTrackAndLoadsIt() throws Exception {
        loadHello();
        File hello = new File("SELSALOR/subscriptionTracks/hello.trk");
        byte[] helloBytes = Files.readAllBytes(hello.toPath());
        // Cutting hello.trk to 40 bytes makes the transpose fail. The test then checks that no
        // partial transposed file is left and puts the bytes back.
        Files.write(hello.toPath(), Arrays.copyOf(helloBytes, 40));
        JDialog broken = changePitch(-2);
        option("Pitch Change Not Complete", "OK");
        waitFor(() -> button(broken, "OK").isShowing(), "transpose to end");
        click(broken, "OK");
        File transposed = new File("SELSALOR/subscriptionTracks/Transpose.m2.hello.trk");
        assertFalse(transposed.exists(), "no partial track stays behind");
        Files.write(hello.toPath(), helloBytes);

        // With the track whole, -2 semitones writes Transpose.m2.hello.trk and loads it. The file
        // holds a UID, then a second serialized object with the title, then the mp3 bytes from the
        // library's mp3-2 folder.
        JDialog d = changePitch(-2);
        waitFor(() -> button(d, "OK").isShowing(), "transpose to finish");
        click(d, "OK");
        waitFor(() -> transposed.equals(field(client, "trackFile")), "transposed track loaded");
        byte[] mp3 = Files.readAllBytes(TrackLibrary.FOLDER.resolve("mp3-2/hello.mp3"));
        try (FileInputStream in = new FileInputStream(transposed)) {
            assertTrue(new ObjectInputStream(in).readObject() instanceof UID);
            assertEquals("Hello Song", ((com.selsalor.karaoke.gui.SelsalorKaraokeFormat)
                new ObjectInputStream(in).readObject()).getTitle());
            assertArrayEquals(mp3, in.readAllBytes());
        }
        // tranpose.properties records hello.trk with the shift and the transposed file name.
        String db = Files.readString(new File("SELSALOR/tranpose.properties").toPath());
        assertTrue(db.contains("hello.trk=>>-2\\#\\#Transpose.m2.hello.trk"), db);

        // Asking for -2 again reports the existing transposed track instead of building it.
        JDialog again = changePitch(-2);
        waitFor(() -> button(again, "OK").isShowing(), "transpose to end");
        assertEquals("Transposed track already exists for Hello Song (First Album)", call(((JLabel) field(again, "songTitle"))::getText));
        click(again, "OK");

        // -4 has no mp3 in the library, so the transpose fails, writes no track and leaves the
        // properties file as it was.
        JDialog missing = changePitch(-4);
        option("Pitch Change Not Complete", "OK");
        waitFor(() -> button(missing, "OK").isShowing(), "transpose to end");
        click(missing, "OK");
        assertFalse(new File("SELSALOR/subscriptionTracks/Transpose.m4.hello.trk").exists(), "no track without its mp3");
        assertEquals(db, Files.readString(new File("SELSALOR/tranpose.properties").toPath()));
    }

    @Test
    void aPlaylistMadeThenPlayedFromTheMenu() {
        download(0, "Hello Song", "SELSALOR/subscriptionTracks/hello.trk", null);
        download(0, "Other Song", "SELSALOR/subscriptionTracks/other.trk", null);
        SubscriptionPlaylist downloaded = new SubscriptionPlaylist(false);
        // A saved entry with no downloaded file behind it. The Party playlist must still list only
        // the one track chosen.
        downloaded.addTrack("encore.trk", "Other Song Encore:Second:1982:Eve:Fay:Gus:English:Hal:encore.trk:1");
        downloaded.save();
        click(client, "New Playlist...");
        JDialog manager = dialog(PlaylistManager.class);
        run(() -> {
            find(manager, JTextField.class).setText("Party");
            find(manager, JList.class).setSelectedValue("Other Song", false);
        });
        click(manager, "> ADD >");
        File playlists = new File("SELSALOR/playlist.properties");
        // A directory at playlist.properties makes the save fail. The manager must stay open so
        // the same playlist can be saved once the directory is removed.
        playlists.mkdir();
        click(manager, "Save");
        option("Could not save playlist Party", "OK");
        assertTrue(manager.isShowing(), "the playlist is still there to save");
        playlists.delete();
        click(manager, "Save");
        // A saved playlist appears in the menu bar as a menu with its name.
        waitFor(() -> find(client.getJMenuBar(), JMenu.class, m -> "Party".equals(m.getText())) != null, "menu");

        JMenu party = call(() -> find(client.getJMenuBar(), JMenu.class, m -> "Party".equals(m.getText())));
        // Play on the playlist's menu opens the select dialog with its single track; OK loads
        // other.trk and the lyrics start moving.
        click(party, "Play");
        JDialog select = dialog(TrackSelectDialog.class);
        assertEquals(1, call(() -> find(select, JTable.class).getRowCount()));
        run(() -> find(select, JTable.class).setRowSelectionInterval(0, 0));
        click(select, "OK");
        waitFor(() -> new File("SELSALOR/subscriptionTracks/other.trk").equals(field(client, "trackFile")), "other.trk");
        waitFor(() -> nowIndex() >= 1, "playing");

        JMenu edited = call(() -> find(client.getJMenuBar(), JMenu.class, m -> "Party".equals(m.getText())));
        click(edited, "Edit");
        JDialog editor = dialog(PlaylistManager.class);
        // The editor holds two lists. The playlist's tracks are in the one that is not found first
        // and holds just "Other Song".
        JList tracks = call(() -> find(editor, JList.class, l -> l.getModel().getSize() == 1
            && "Other Song".equals(l.getModel().getElementAt(0)) && l != find(editor, JList.class)));
        assertNotNull(tracks, "the playlist's tracks stand in its list");
        assertEquals("Party", call(() -> find(editor, JTextField.class).getText()));
        click(editor, "Cancel");
    }

    @Test
    void registrationChecksItsFieldsAndShowsTheRefusal() {
        click(client, "Register...");
        JDialog d = dialog(RegistrationDialog.class);
        // An empty form is refused and marks missing fields in red, the city label among them.
        click(d, "Register");
        option("Please complete or correct all the fields marked in red.", "OK");
        assertEquals(Color.RED, ((JLabel) field(d, "lblCity")).getForeground());
        run(() -> {
            ((JTextField) field(d, "jtfFirstName")).setText("Jane");
            ((JTextField) field(d, "jtfLastName")).setText("Doe");
            ((JTextField) field(d, "jtfEMail")).setText("jane.doe@mail.example");
            ((JTextField) field(d, "jtfCity")).setText("Springfield");
            ((JTextField) field(d, "jtfState")).setText("PA");
            ((JTextField) field(d, "jtfCountry")).setText("USA");
        });
        // A full form clears the red marks; the registration then ends in an error message and
        // leaves no pin.
        click(d, "Register");
        option("An error occured while trying to register", "OK");
        assertEquals(Color.BLACK, ((JLabel) field(d, "lblCity")).getForeground());
        assertNull(((RegistrationDialog) d).getPin());
        click(d, "Close");
    }

    @Test
    void savedRegistrationDetailsLoadReadOnly() throws Exception {
        // Registration details saved in registration.txt fill the form as read-only fields on
        // opening.
        Files.writeString(new File("SELSALOR/registration.txt").toPath(), "firstName=Jane\nplayerID=P-1\n");
        click(client, "Register...");
        JDialog d = dialog(RegistrationDialog.class);
        JTextField first = (JTextField) field(d, "jtfFirstName");
        assertEquals("Jane", call(first::getText));
        assertFalse(first.isEditable());
        assertEquals("P-1", call(((JTextField) field(d, "jtfPlayerID"))::getText));
        click(d, "Close");
    }

    @Test
    void musicMastiGameOfTwoTeamsReachesTheScoreCard() {
        download(0, "Hello Song", "SELSALOR/subscriptionTracks/hello.trk", null);
        click(client, "MusicMasti...");
        click(dialog(MusicMastiRules.class), "Start");
        input("Number of teams", "2");
        input("Number of rounds", "1");
        input("Decade", "1970s");
        // Each team answers wrong, so both end at -5 and tie.
        option("Team 1", "-5 wrong answer");
        option("Team 2", "-5 wrong answer");
        JDialog card = dialog(TeamScoresDialog.class);
        ScorePanel panel = (ScorePanel) field(card, "scorePanel");
        assertEquals(Map.of("Team 1", -5, "Team 2", -5), field(panel, "teamScores"));
        // Paints the score card's top 48 pixels and measures the span of non-black pixels, to
        // compare with the width of "Team 1 : -5 wins" in the panel's large font.
        int[] firstLineAndWinner = call(() -> {
            BufferedImage image = new BufferedImage(panel.getWidth(), 48, BufferedImage.TYPE_INT_RGB);
            panel.paint(image.createGraphics());
            int left = image.getWidth(), right = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < 48; y++) {
                    if ((image.getRGB(x, y) & 0xFFFFFF) != 0) {
                        left = Math.min(left, x);
                        right = x;
                    }
                }
            }
            Font large = (Font) field(panel, "FONT_LARGE");
            return new int[] {right - left, image.createGraphics().getFontMetrics(large).stringWidth("Team 1 : -5 wins")};
        });
        // The drawn top line must be wider than that text alone, which the test takes as a tied
        // leader being named the winner even below zero.
        assertTrue(firstLineAndWinner[0] > firstLineAndWinner[1], "a tied leader wins, below zero too");
        click(card, "Game Over");
    }

    @Test
    void lyricsMastiShowsTheLyricLinesOrSaysThereIsNoTrackOfTheDecade() {
        download(0, "Hello Song", "SELSALOR/subscriptionTracks/hello.trk", null);
        click(client, "LyricsMasti...");
        click(dialog(MusicMastiRules.class), "Start");
        input("Number of teams", "1");
        input("Number of rounds", "1");
        // No downloaded track is of the 1990s, so the game stops with a message.
        input("Decade", "1990s");
        option("There is no downloaded track of the decade 1990s", "OK");

        click(client, "LyricsMasti...");
        click(dialog(MusicMastiRules.class), "Start");
        input("Number of teams", "1");
        input("Number of rounds", "1");
        input("Decade", "Any");
        // With any decade allowed, the question dialog titled for Team 1 shows the track's lyric
        // lines.
        JDialog question = dialog(w -> w.getTitle().startsWith("Team 1"), "question");
        TextPanel lyrics = call(() -> find(question, TextPanel.class));
        assertArrayEquals(new String[] {"hello sing along"}, (String[]) field(lyrics, "lines"));
        // Scoring +25 leaves Team 1 at 25 on the card.
        click(question, "+25 song and verse");
        JDialog card = dialog(TeamScoresDialog.class);
        assertEquals(Map.of("Team 1", 25), field(field(card, "scorePanel"), "teamScores"));
        click(card, "Game Over");
    }
}
