/*
 * Drives the client's track dialogs end to end through the Gui helpers, with a fresh track library
 * before each test and all windows disposed after. The tests cover the select dialog's sorted list
 * and OK button, type-ahead search and Enter in the download dialog's tables, the keyword search
 * and the New Tracks and All Tracks filters. They also cover the proxy dialog's validation and
 * saving, and the connection manager's use of the saved proxy.
 */
package com.selsalor.karaoke.client.gui;

import static com.selsalor.karaoke.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selsalor.karaoke.client.registry.SamplesPlaylist;
import com.selsalor.karaoke.client.registry.SubscriptionPlaylist;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientDialogsTest {

    /**
     * A third subscription track whose title, "Another Sample", sorts before the library's titles
     * and starts with "An", which the type-ahead test relies on.
     */
    static final String ANOTHER = "Another Sample:Free:1999:Max:Ned:Olga:English:Pat:another.trk:2";

    @BeforeEach
    void fresh() throws Exception {
        TrackLibrary.freshSelsalor();
    }

    @AfterEach
    void close() {
        disposeAll();
    }

    /**
     * Collects column 0 of each shown row, so the list follows the table's current order and
     * filter.
     */
    private static List<Object> titles(JTable table) {
        return call(() -> {
            List<Object> titles = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                titles.add(table.getValueAt(row, 0));
            }
            return titles;
        });
    }

    @Test
    void trackSelectDialogListsAFileSortedAndOkGivesTheChosenTrack() throws Exception {
        // The file lists the tracks out of title order; the table is expected in ascending title
        // order.
        Files.writeString(Path.of("tracks.list"), TrackLibrary.SAMPLE + "\n" + TrackLibrary.HELLO + "\n" + TrackLibrary.OTHER + "\n");
        // A list holding a line that is not a track: reading it must leave the earlier list in the
        // table.
        Files.writeString(Path.of("bad.list"), TrackLibrary.HELLO + "\nno track here\n");
        TrackSelectDialog d = call(() -> new TrackSelectDialog(new JFrame(), "Tracks", true));
        run(() -> d.readPlaylistFromFile("tracks.list"));
        JTable table = find(d, JTable.class);
        List<Object> sorted = Arrays.asList("Hello Song", "Other Song", "Sample Song");
        assertEquals(sorted, titles(table));
        run(() -> d.readPlaylistFromFile("bad.list"));
        assertEquals(sorted, titles(table));

        later(d::show);
        waitFor(d::isShowing, "dialog");
        // Row 1 of the sorted table is "Other Song", so OK must hand back the OTHER line.
        run(() -> table.setRowSelectionInterval(1, 1));
        click(d, "OK");
        waitFor(() -> !d.isShowing(), "dialog to close");
        assertEquals(TrackLibrary.OTHER, d.getTrackSelection().toString());
    }

    private TrackDownloadDialog downloadDialog() {
        // Builds the dialog with three subscription tracks and two samples and the delete button
        // off. It then shows the dialog through later so the modal show does not block the test,
        // and waits until it is on screen.
        TrackDownloadDialog d = call(() -> {
            TrackDownloadDialog t = new TrackDownloadDialog(new JFrame(), true);
            t.setSubscriptionPlaylist(new SubscriptionPlaylist(false));
            t.setSamplesPlaylist(new SamplesPlaylist(false));
            t.setSubscriptionTracks(new ArrayList<>(Arrays.asList(
                new KTrackInfo(TrackLibrary.HELLO), new KTrackInfo(TrackLibrary.OTHER), new KTrackInfo(ANOTHER))));
            t.setSampleTracks(new ArrayList<>(Arrays.asList(TrackLibrary.SAMPLE, ANOTHER)));
            t.disableDeleteButton();
            return t;
        });
        later(d::show);
        waitFor(d::isShowing, "dialog");
        return d;
    }

    @Test
    void typingInTheSamplesTabSelectsTheMatchingRowAndEnterActsAsOk() {
        TrackDownloadDialog d = downloadDialog();
        JTable samples = call(() -> {
            JTabbedPane tabs = find(d, JTabbedPane.class);
            tabs.setSelectedIndex(1);
            return find(tabs.getComponentAt(1), JTable.class);
        });
        // "s" matches only "Sample Song" in the samples tab.
        pressKey(samples, KeyEvent.VK_S, 's');
        assertEquals("Sample Song", call(() -> samples.getValueAt(samples.getSelectedRow(), 0)));
        // This pause is longer than CustomTable's 1000 ms reset, so "A" starts a new search
        // instead of extending "s". "An" then matches "Another Sample" in lower case, while the
        // label shows it as typed.
        sleep(1100);
        pressKey(samples, KeyEvent.VK_A, 'A');
        pressKey(samples, KeyEvent.VK_N, 'n');
        assertEquals("An", call(() -> find(d, JLabel.class, l -> "An".equals(l.getText())).getText()));
        assertEquals("Another Sample", call(() -> samples.getValueAt(samples.getSelectedRow(), 0)));
        // Enter carries no character, so keyTyped ignores it and only keyPressed acts, calling the
        // panel's EnterKeyPressed just as OK would.
        pressKey(samples, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
        waitFor(() -> !d.isShowing(), "Enter to close the dialog");
        assertEquals(ANOTHER, d.getTrackSelection().toString());
        assertEquals("SELSALOR/sampleTracks", d.getTrackType());
    }

    private List<Object> search(TrackDownloadDialog d, String text) {
        // Opens the search dialog, runs the search, waits for it to close and briefly for the
        // table to refill, then returns the subscription tab's titles.
        click(d, "Search");
        TrackSearchDialog search = (TrackSearchDialog) dialog(TrackSearchDialog.class);
        run(() -> find(search, JTextPane.class).setText(text));
        click(search, "Search");
        waitFor(() -> !search.isShowing(), "search to close");
        sleep(200);
        return titles(call(() -> find(find(d, JTabbedPane.class).getComponentAt(0), JTable.class)));
    }

    @Test
    void searchFiltersByKeywordListsAndGivesTheWholeListBackWithoutMatch() {
        TrackDownloadDialog d = downloadDialog();
        // Matching ignores case. A comma gives alternatives, so both titles match. With "&" the
        // expected result is the one title holding both words.
        assertEquals(List.of("Hello Song"), search(d, "HELLO"));
        assertEquals(List.of("Hello Song", "Other Song"), search(d, "hello, other song"));
        assertEquals(List.of("Another Sample"), search(d, "an&sample"));
        click(d, "Search");
        TrackSearchDialog search = (TrackSearchDialog) dialog(TrackSearchDialog.class);
        run(() -> find(search, JTextPane.class).setText("nothing"));
        click(search, "Search");
        // A search without a match shows a message and then the whole subscription list again, in
        // title order.
        option("No Results Found", "OK");
        sleep(200);
        assertEquals(List.of("Another Sample", "Hello Song", "Other Song"),
            titles(call(() -> find(find(d, JTabbedPane.class).getComponentAt(0), JTable.class))));
    }

    @Test
    void newTracksLeavesOutTheDownloadedOnesAndAllTracksGivesThemBack() {
        TrackDownloadDialog d = downloadDialog();
        // Records hello.trk through a separate playlist instance; New Tracks is expected to leave
        // it out of the three.
        new SubscriptionPlaylist(false).addTrack("hello.trk", TrackLibrary.HELLO);
        JTable table = call(() -> find(find(d, JTabbedPane.class).getComponentAt(0), JTable.class));
        click(d, "New Tracks");
        waitFor(() -> table.getRowCount() == 2, "new tracks");
        assertEquals(List.of("Another Sample", "Other Song"), titles(table));
        click(d, "All Tracks");
        waitFor(() -> table.getRowCount() == 3, "all tracks");

        // A second dialog gets only the downloaded playlist and no track list; search and All
        // Tracks then work on the playlist's two tracks.
        SubscriptionPlaylist downloaded = new SubscriptionPlaylist(false);
        downloaded.addTrack("hello.trk", TrackLibrary.HELLO);
        downloaded.addTrack("other.trk", TrackLibrary.OTHER);
        TrackDownloadDialog playlistOnly = call(() -> {
            TrackDownloadDialog t = new TrackDownloadDialog(new JFrame(), true);
            t.setSubscriptionPlaylist(downloaded);
            t.setSamplesPlaylist(new SamplesPlaylist(false));
            return t;
        });
        later(playlistOnly::show);
        waitFor(playlistOnly::isShowing, "dialog");
        assertEquals(List.of("Hello Song"), search(playlistOnly, "hello"));
        click(playlistOnly, "All Tracks");
        JTable playlistTable = call(() -> find(find(playlistOnly, JTabbedPane.class).getComponentAt(0), JTable.class));
        waitFor(() -> playlistTable.getRowCount() == 2, "the whole playlist");
    }

    @Test
    void proxySettingSavedByTheDialogIsUsedByTheConnectionManager() throws Exception {
        // Deleting the settings file makes each run start from no saved proxy.
        File proxyFile = new File("SELSALOR/proxy.properties");
        proxyFile.delete();
        ProxyServerDialog d = call(() -> new ProxyServerDialog(new JFrame(), true));
        later(d::show);
        waitFor(d::isShowing, "dialog");
        click(d, "Use Proxy Server");
        waitFor(() -> find(d, JCheckBox.class, c -> "Use Proxy Server".equals(c.getText())).isSelected(), "checked");
        run(() -> {
            ((JTextField) field(d, "jtfProxyAddress")).setText("127.0.0.1");
            ((JTextField) field(d, "jtfProxyPort")).setText("port");
        });
        // A port that is not a number is refused before anything is saved.
        click(d, "Save");
        option("Port Number not an integer", "OK");
        run(() -> ((JTextField) field(d, "jtfProxyPort")).setText(String.valueOf(TrackLibrary.SERVER.getPort())));
        // A directory at the settings path makes the save fail; once it is removed, the same save
        // succeeds.
        proxyFile.mkdir();
        click(d, "Save");
        option("Proxy Server Settings Not Saved", "OK");
        proxyFile.delete();
        click(d, "Save");
        option("Proxy Server Settings Updated", "OK");

        // Clearing the singleton makes getInstance build a new manager, which reads the settings
        // just saved. The proxy points at the test server, so a request to another host name still
        // returns the library's samples list.
        URLConnectionManager.instance = null;
        URLConnection c = URLConnectionManager.getInstance()
            .getURLConnection("http://tracks.example:80/track-lib/samples.list", false);
        try (InputStream in = c.getInputStream()) {
            assertEquals(TrackLibrary.SAMPLE + "\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // A reopened dialog shows the saved settings with the address field enabled.
        ProxyServerDialog withAuthentication = reopen();
        assertTrue(((JTextField) field(withAuthentication, "jtfProxyAddress")).isEnabled(), "saved address editable");
        click(withAuthentication, "Use Authentication");
        run(() -> ((JTextField) field(withAuthentication, "jtfUsername")).setText("jane"));
        click(withAuthentication, "Save");
        option("Proxy Server Settings Updated", "OK");
        ProxyServerDialog cancelled = reopen();
        assertTrue(((JTextField) field(cancelled, "jtfUsername")).isEnabled(), "saved username editable");
        // Unchecking and then cancelling must leave the file as it was saved.
        click(cancelled, "Use Proxy Server");
        click(cancelled, "Cancel");
        waitFor(() -> !cancelled.isShowing(), "Cancel");
        assertTrue(Files.readString(proxyFile.toPath()).contains("UseProxy=true"), "Cancel keeps the saved settings");
    }

    /**
     * Opens a new proxy dialog without blocking and waits until it shows.
     */
    private static ProxyServerDialog reopen() {
        ProxyServerDialog d = call(() -> new ProxyServerDialog(new JFrame(), true));
        later(d::show);
        waitFor(d::isShowing, "dialog");
        return d;
    }
}
