/*
 * Menu actions fetch track lists and files from the track library over HTTP, save each file in a
 * local folder named by its type, and record it in a local playlist. My Tracks, playlists and the
 * games load such a file into the shared fields tkf, trackFile, trackType and trackInfo. Play
 * opens a new BasicPlayer on that file past its two serialized objects, and this window, as the
 * player's listener, moves the lyric panel with the media time. The games reuse the same load,
 * play and stop steps, with preludeEndMS making progress pause the player at the first lyric tag.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.gui.musicmasti.MusicMastiRules;
import com.selsalor.karaoke.client.gui.musicmasti.TeamScoresDialog;
import com.selsalor.karaoke.client.registry.SamplesPlaylist;
import com.selsalor.karaoke.client.registry.SubscriptionPlaylist;
import com.selsalor.karaoke.client.registry.UID;
import com.selsalor.karaoke.gui.KTextPanel;
import com.selsalor.karaoke.gui.SelsalorKaraokeFormat;
import com.selsalor.mp3.player.BasicController;
import com.selsalor.mp3.player.BasicPlayer;
import com.selsalor.mp3.player.BasicPlayerEvent;
import com.selsalor.mp3.player.BasicPlayerException;
import com.selsalor.mp3.player.BasicPlayerListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The Client's main window: plays downloaded tracks with their lyrics and reaches every client
 * dialog from its menus. A downloaded track file is a serialized UID, then a .trk as the Recorder
 * saves it (a second object stream with the SelsalorKaraokeFormat, then the mp3).
 */
public class SelsalorKaraokeClient extends JFrame implements BasicPlayerListener {

    /**
     * Base of every library request; fetch appends a path that starts with '/'.
     */
    private static final String URL_TRACK_LIB = "http://tracks.example:80/track-lib";
    /**
     * Both the local folder for subscription tracks and the type value compared with the dialog's
     * getTrackType; its part from '/' on is also the folder name in the library.
     */
    private static final String TYPE_SUBSCRIPTION_TRACKS = "SELSALOR/subscriptionTracks";
    /**
     * Maps each playlist name to its track names joined by ':'. If the file is missing, there are
     * no playlists.
     */
    private static final String PLAYLISTS_FILE = "SELSALOR/playlist.properties";
    /** Applied to both objects of a track file, as in PitchControlDialog. */
    private static final ObjectInputFilter TRACK_FILTER =
            ObjectInputFilter.Config.createFilter("com.selsalor.karaoke.**;java.**;!*");
    /**
     * The mode field holds one of these two values. It starts at PAUSED (0), and Stop also sets
     * PAUSED, so Play is refused only while PLAYING.
     */
    private static final int PLAYING = 1;
    private static final int PAUSED = 0;
    /**
     * Index 0 matches every year. The others are matched by their first four characters, so
     * "1960s" selects years 1960 to 1969.
     */
    private static final String[] DECADES = {"Any", "1950s", "1960s", "1970s", "1980s", "1990s", "2000s"};
    private static final String[] POINT_CHOICES = {"+10 song", "+25 song and verse", "-5 wrong answer", "0"};
    /**
     * Parallel to POINT_CHOICES: the index the option dialog returns picks the points, so choosing
     * "-5 wrong answer" (index 2) adds -5.
     */
    private static final int[] POINTS = {10, 25, -5, 0};

    private KTextPanel txtPanel;
    private BasicController control;
    private int mode;
    /**
     * Set together with trackType and trackInfo only after loadTrack has read the file;
     * startPlayer reopens this file for each play.
     */
    private File trackFile;
    private String trackType;
    private KTrackInfo trackInfo;
    private SelsalorKaraokeFormat tkf;
    /**
     * Wall-clock time in ms taken just before play starts; progress adds the media time to it.
     */
    private long refTime;
    /**
     * The last value sent to the lyric panel. It only grows within one play, and startPlayer
     * resets it to 0.
     */
    private long progressMS;
    /** While above 0, the player plays a MusicMasti prelude and stops at this time in ms. */
    private long preludeEndMS;

    /** Creates new form SelsalorKaraokeClient */
    public SelsalorKaraokeClient() {
        // Both download folders must exist before a download is written into them. mkdirs also
        // creates SELSALOR and does nothing when the folders already exist.
        new File(TYPE_SUBSCRIPTION_TRACKS).mkdirs();
        new File("SELSALOR/sampleTracks").mkdirs();
        // initComponents creates mnuPlaylists, so it must run before updatePlaylistMenu fills that
        // menu.
        initComponents();
        txtPanel = new KTextPanel();
        getContentPane().add(txtPanel, BorderLayout.CENTER);
        updatePlaylistMenu();
    }

    private void initComponents() {
        JMenuBar menuBar = new JMenuBar();
        JMenu mnuTracks = new JMenu("Tracks");
        mnuTracks.add(menuItem("Download Tracks...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadTracksActionPerformed(evt);
            }
        }));
        mnuTracks.add(menuItem("My Tracks...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myTracksActionPerformed(evt);
            }
        }));
        mnuTracks.add(menuItem("Track Info...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trackInfoActionPerformed(evt);
            }
        }));
        mnuTracks.add(menuItem("Pitch Control...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pitchControlActionPerformed(evt);
            }
        }));
        menuBar.add(mnuTracks);

        mnuPlaylists = new JMenu("Playlists");
        menuBar.add(mnuPlaylists);

        JMenu mnuMusicMasti = new JMenu("MusicMasti");
        mnuMusicMasti.add(menuItem("MusicMasti...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playGame(true);
            }
        }));
        mnuMusicMasti.add(menuItem("LyricsMasti...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playGame(false);
            }
        }));
        menuBar.add(mnuMusicMasti);

        JMenu mnuConfiguration = new JMenu("Configuration");
        mnuConfiguration.add(menuItem("Proxy Server...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new ProxyServerDialog(SelsalorKaraokeClient.this, true).show();
            }
        }));
        menuBar.add(mnuConfiguration);

        JMenu mnuHelp = new JMenu("Help");
        mnuHelp.add(menuItem("Register...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new RegistrationDialog(SelsalorKaraokeClient.this, true).show();
            }
        }));
        menuBar.add(mnuHelp);
        setJMenuBar(menuBar);

        JPanel btnPanel = new JPanel();
        btnPanel.setBackground(new java.awt.Color(0, 0, 0));
        btnPanel.add(button("Play", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPlayActionPerformed(evt);
            }
        }));
        btnPanel.add(button("Pause", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPauseActionPerformed(evt);
            }
        }));
        btnPanel.add(button("Stop", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        }));
        getContentPane().add(btnPanel, BorderLayout.SOUTH);

        setTitle("Selsalor Karaoke Client");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres an 800x600 window; a 1280x1024 screen gives x=240, y=212.
        setBounds((screenSize.width-800)/2, (screenSize.height-600)/2, 800, 600);
    }

    private static JMenuItem menuItem(String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    private static JButton button(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Rebuilds the Playlists menu from SELSALOR/playlist.properties: New Playlist, then Play and
     * Edit under each playlist's name.
     */
    public void updatePlaylistMenu() {
        // Clearing first lets this method run again without duplicating entries.
        mnuPlaylists.removeAll();
        mnuPlaylists.add(menuItem("New Playlist...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new PlaylistManager(SelsalorKaraokeClient.this, true).show();
            }
        }));
        // Each listener keeps this Properties as read now, so a changed playlist file is seen only
        // after the menu is rebuilt.
        final Properties props = loadPlaylists();
        for (final String name : new TreeSet<String>(props.stringPropertyNames())) {
            JMenu mnuPlaylist = new JMenu(name);
            mnuPlaylist.add(menuItem("Play", new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    playPlaylist(name, props.getProperty(name));
                }
            }));
            mnuPlaylist.add(menuItem("Edit", new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    new PlaylistManager(SelsalorKaraokeClient.this, true, name).show();
                }
            }));
            mnuPlaylists.add(mnuPlaylist);
        }
    }

    private static Properties loadPlaylists() {
        // With no file this returns an empty Properties, so the menu shows only New Playlist. A
        // read error is only printed, and whatever was loaded is returned.
        Properties props = new Properties();
        File propsFile = new File(PLAYLISTS_FILE);
        if (propsFile.exists()) {
            try (FileInputStream in = new FileInputStream(propsFile)) {
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    /**
     * Shows the playlist's tracks, titles joined by ':', and plays the one chosen.
     */
    private void playPlaylist(String name, String titles) {
        SubscriptionPlaylist subscriptionPlaylist = new SubscriptionPlaylist(false);
        ArrayList lines = new ArrayList();
        // Each name plus ':' is looked up in the local subscription playlist, and names it returns
        // null for are left out. StringTokenizer skips empty names, so "a::b" looks up only a and
        // b.
        StringTokenizer tokens = new StringTokenizer(titles, ":");
        while (tokens.hasMoreTokens()) {
            String line = subscriptionPlaylist.getTrack(tokens.nextToken() + ":");
            if (line != null) {
                lines.add(line);
            }
        }
        TrackSelectDialog dialog = new TrackSelectDialog(this, name, true);
        dialog.setTableData(lines);
        dialog.show();
        KTrackInfo info = dialog.getTrackSelection();
        // Plays only when a track was chosen and its file was read; loadTrack has already shown
        // any error.
        if (info != null && loadTrack(TYPE_SUBSCRIPTION_TRACKS, info.getFilename(), info)) {
            btnPlayActionPerformed(null);
        }
    }

    private void downloadTracksActionPerformed(ActionEvent evt) {
        // The samples list is fetched only if the track list was, and both must succeed before the
        // dialog opens. fetch or readTrackList has already shown any error.
        ArrayList subscriptionTracks = readTrackList("tracks.list");
        ArrayList sampleTracks = subscriptionTracks == null ? null : readTrackList("samples.list");
        if (sampleTracks == null) {
            return;
        }
        SubscriptionPlaylist subscriptionPlaylist = new SubscriptionPlaylist(false);
        SamplesPlaylist samplesPlaylist = new SamplesPlaylist(false);
        TrackDownloadDialog dialog = new TrackDownloadDialog(this, true);
        dialog.setSubscriptionPlaylist(subscriptionPlaylist);
        dialog.setSamplesPlaylist(samplesPlaylist);
        dialog.setSubscriptionTracks(subscriptionTracks);
        dialog.setSampleTracks(sampleTracks);
        dialog.disableDeleteButton();
        dialog.show();

        KTrackInfo info = dialog.getTrackSelection();
        if (info == null) {
            return;
        }
        String type = dialog.getTrackType();
        // The type doubles as the local folder. Its part from '/' is the library folder, so
        // "SELSALOR/subscriptionTracks" gives "/subscriptionTracks" and the request path
        // "/subscriptionTracks/" plus the file name.
        String folder = type.substring(type.indexOf('/'));
        byte[] track = fetch(folder + "/" + info.getFilename());
        if (track == null) {
            return;
        }
        // Overwrites any file of the same name in the type's folder.
        try (FileOutputStream fos = new FileOutputStream(new File(type, info.getFilename()))) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(new UID());
            // The flush puts the UID bytes in the file ahead of the library bytes, which are
            // written unchanged after them; readTrack relies on that order.
            oos.flush();
            fos.write(track);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Please make sure that the hard disk is writeable and not full.",
                "Error: Could not save track " + info.getFilename(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The track is listed in a playlist only after its file was saved. Any type other than
        // subscription goes to the samples playlist.
        if (type.equals(TYPE_SUBSCRIPTION_TRACKS)) {
            subscriptionPlaylist.addTrack(info.getFilename(), info.toString());
            subscriptionPlaylist.save();
        } else {
            samplesPlaylist.addTrack(info.getFilename(), info.toString());
            samplesPlaylist.save();
        }
    }

    /**
     * One KTrackInfo a line of the track library's list, or null after an error message.
     */
    private ArrayList readTrackList(String name) {
        byte[] list = fetch("/" + name);
        if (list == null) {
            return null;
        }
        ArrayList tracks = new ArrayList();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new java.io.ByteArrayInputStream(list)));
            String line;
            while ((line = br.readLine()) != null) {
                // Blank lines are skipped. A line that makes the KTrackInfo constructor throw
                // fails the whole list.
                if (line.trim().length() > 0) {
                    tracks.add(new KTrackInfo(line));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "The track list " + name + " could not be read.",
                "Track Library Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return tracks;
    }

    /**
     * The whole of a file of the track library, or null after an error message.
     */
    private byte[] fetch(String path) {
        URLConnection urlConnection = URLConnectionManager.getInstance().getURLConnection(URL_TRACK_LIB + path, true);
        // A null connection returns null without a message from this method.
        if (urlConnection == null) {
            return null;
        }
        try (InputStream in = urlConnection.getInputStream()) {
            // The whole response is held in memory, so a track file is read completely before any
            // of it is saved.
            return in.readAllBytes();
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Could not fetch " + path + " from the track library.\n"
                + "Please check your Internet connection and your Proxy Server settings.",
                "Track Library Not Available", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    private void myTracksActionPerformed(ActionEvent evt) {
        SubscriptionPlaylist subscriptionPlaylist = new SubscriptionPlaylist(false);
        SamplesPlaylist samplesPlaylist = new SamplesPlaylist(false);
        TrackDownloadDialog dialog = new TrackDownloadDialog(this, true);
        dialog.setSubscriptionPlaylist(subscriptionPlaylist);
        dialog.setSamplesPlaylist(samplesPlaylist);
        // These lists come from the local playlists, not the library; a null list shows as empty.
        dialog.setSubscriptionTracks(orEmpty(subscriptionPlaylist.getList()));
        dialog.setSampleTracks(orEmpty(samplesPlaylist.getList()));
        dialog.hideShowbutton();
        dialog.show();
        KTrackInfo info = dialog.getTrackSelection();
        if (info != null) {
            // Loads the track without playing it; the user presses Play.
            loadTrack(dialog.getTrackType(), info.getFilename(), info);
        }
    }

    private static ArrayList orEmpty(ArrayList list) {
        return list == null ? new ArrayList() : list;
    }

    private void trackInfoActionPerformed(ActionEvent evt) {
        if (noTrackLoaded()) {
            return;
        }
        TrackInfoDialog dialog = new TrackInfoDialog(this, true);
        dialog.setTkf(tkf);
        dialog.show();
    }

    private void pitchControlActionPerformed(ActionEvent evt) {
        if (noTrackLoaded()) {
            return;
        }
        PitchControlDialog dialog = new PitchControlDialog(this, true);
        dialog.setTrackInfo(trackInfo);
        dialog.setTrackType(trackType);
        dialog.show();
        String transposed = dialog.getTransposedTrackname();
        // A non-null name is another file in the same type folder. It replaces the loaded track
        // but keeps the same trackInfo.
        if (transposed != null) {
            loadTrack(trackType, transposed, trackInfo);
        }
    }

    private boolean noTrackLoaded() {
        // tkf is set only by a successful loadTrack, so a non-null tkf means a track is loaded.
        if (tkf != null) {
            return false;
        }
        JOptionPane.showMessageDialog(this, "Please load a track from My Tracks or a playlist first",
            "Track Not Loaded", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    /**
     * Reads the track of the file filename in the folder type; it becomes the loaded track.
     */
    private boolean loadTrack(String type, String filename, KTrackInfo info) {
        File file = new File(type, filename);
        try (FileInputStream fis = new FileInputStream(file)) {
            // The file is read fully before playback stops, so a file that cannot be read leaves
            // the current track and its player untouched.
            SelsalorKaraokeFormat track = readTrack(fis);
            btnStopActionPerformed(null);
            tkf = track;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "The track " + filename + " could not be read.",
                "Track Not Loaded", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // These three are set only on success, right after tkf, so they describe the same file as
        // tkf.
        trackFile = file;
        trackType = type;
        trackInfo = info;
        return true;
    }

    /**
     * Reads the UID and then the track from their two object streams, leaving the stream at the
     * mp3.
     */
    private static SelsalorKaraokeFormat readTrack(InputStream in) throws IOException, ClassNotFoundException {
        // The file holds two object streams written one after the other, each with its own header,
        // so each needs a new ObjectInputStream on the same underlying stream. The UID is read and
        // dropped.
        openTrackStream(in).readObject();
        return (SelsalorKaraokeFormat) openTrackStream(in).readObject();
    }

    private static ObjectInputStream openTrackStream(InputStream in) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(in);
        // The filter is set before any readObject call, which is when it applies.
        ois.setObjectInputFilter(TRACK_FILTER);
        return ois;
    }

    /**
     * A new player on the mp3 of the loaded track, started at its beginning.
     */
    private void startPlayer() throws IOException, ClassNotFoundException, BasicPlayerException {
        BasicPlayer player = new BasicPlayer();
        control = player;
        player.addBasicPlayerListener(this);
        // The file is opened again and read past the UID and the format, so the player gets only
        // the bytes that follow them.
        FileInputStream fis = new FileInputStream(trackFile);
        readTrack(fis);
        control.open(new BufferedInputStream(fis));
        // Taken just before play so that progress can send refTime plus the media time.
        refTime = System.currentTimeMillis();
        progressMS = 0;
        control.play();
        mode = PLAYING;
        control.setGain(0.85);
        control.setPan(0.0);
    }

    private void btnPlayActionPerformed(ActionEvent evt) {
        // Play is ignored with no track or while PLAYING. From PAUSED it starts a new player at
        // the track's start rather than resuming.
        if (noTrackLoaded() || mode == PLAYING) {
            return;
        }
        txtPanel.play(tkf);
        try {
            startPlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void btnPauseActionPerformed(ActionEvent evt) {
        // Without a player, as after Stop, Pause does nothing. With one, it toggles between pause
        // and resume and keeps the lyric panel in step.
        if (control != null) {
            try {
                if (mode == PLAYING) {
                    control.pause();
                    mode = PAUSED;
                    txtPanel.pause();
                } else if (mode == PAUSED) {
                    control.resume();
                    mode = PLAYING;
                    txtPanel.resume();
                }
            } catch (BasicPlayerException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void btnStopActionPerformed(ActionEvent evt) {
        mode = PAUSED;
        // Clearing this ends any prelude, and because loadTrack calls this method, it is cleared
        // before playPrelude sets it again.
        preludeEndMS = 0;
        if (control != null) {
            try {
                control.stop();
            } catch (BasicPlayerException ex) {
                ex.printStackTrace();
            }
            // Dropping the controller is what makes Pause do nothing until the next Play.
            control = null;
        }
        txtPanel.stop();
    }

    /**
     * MusicMasti (true) or LyricsMasti: the rules, then the game they describe over the downloaded
     * subscription tracks of the chosen decade, with the score card after each round.
     */
    private void playGame(boolean isMusicMasti) {
        MusicMastiRules rules = new MusicMastiRules(this, true, isMusicMasti);
        rules.show();
        if (!rules.startGame()) {
            return;
        }
        // A cancelled or unparsable team count gives 0, which skips the rounds prompt and ends the
        // game; a rounds count below 1 also ends it.
        int teams = askNumber("Number of teams:", "2");
        int rounds = teams < 1 ? 0 : askNumber("Number of rounds:", "2");
        if (rounds < 1) {
            return;
        }
        String decade = (String) JOptionPane.showInputDialog(this, "Decade:", "Choose A Decade",
            JOptionPane.QUESTION_MESSAGE, null, DECADES, DECADES[0]);
        if (decade == null) {
            return;
        }
        ArrayList tracks = getTracksOfDecade(decade);
        if (tracks.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There is no downloaded track of the decade " + decade,
                "No Tracks", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Every team starts at 0 points under the key "Team 1", "Team 2" and so on, and the score
        // card receives them in key order.
        TreeMap<String, Integer> scores = new TreeMap<String, Integer>();
        for (int team = 1; team <= teams; team++) {
            scores.put("Team " + team, 0);
        }
        Random random = new Random();
        for (int round = 1; round <= rounds; round++) {
            for (int team = 1; team <= teams; team++) {
                // Tracks are drawn at random with replacement, so the same track can come up again
                // for another team or round.
                KTrackInfo info = (KTrackInfo) tracks.get(random.nextInt(tracks.size()));
                // A file that cannot be read ends the whole game after loadTrack's message, with
                // no score card for that round.
                if (!loadTrack(TYPE_SUBSCRIPTION_TRACKS, info.getFilename(), info)) {
                    return;
                }
                String teamName = "Team " + team;
                Object question = "Which song is this?";
                // loadTrack must run first, because it stops playback and clears preludeEndMS;
                // playPrelude then sets the stop time and starts the audio. LyricsMasti shows the
                // lyric lines instead and plays nothing.
                if (isMusicMasti) {
                    playPrelude();
                } else {
                    question = new TextPanel(getLyricLines(tkf.getTrack()));
                }
                // The dialog blocks while the prelude plays. Closing it without a choice returns
                // -1 and leaves the score unchanged.
                int choice = JOptionPane.showOptionDialog(this, question, teamName + ", round " + round,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, POINT_CHOICES, POINT_CHOICES[3]);
                // Stopping after each answer drops the player and ends any prelude before the next
                // track loads.
                btnStopActionPerformed(null);
                if (choice >= 0) {
                    scores.put(teamName, scores.get(teamName) + POINTS[choice]);
                }
            }
            // The flag is true only for the card shown after the last round.
            TeamScoresDialog scoreCard = new TeamScoresDialog(this, true, round == rounds);
            scoreCard.setTeamScores(scores);
            scoreCard.show();
        }
    }

    /** The number typed, or 0 when none was. */
    private int askNumber(String message, String initial) {
        String s = JOptionPane.showInputDialog(this, message, initial);
        try {
            // Cancel gives null and an unparsable entry throws; both give 0, while " 3 " gives 3
            // after trimming.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The downloaded subscription tracks of the decade, such as "1970s", or all for "Any". */
    private static ArrayList getTracksOfDecade(String decade) {
        ArrayList tracks = new ArrayList();
        // Each stored line is parsed again as a KTrackInfo. Tracks not recorded in the
        // subscription playlist never take part.
        ArrayList lines = orEmpty(new SubscriptionPlaylist(false).getList());
        for (int i = 0; i < lines.size(); i++) {
            KTrackInfo info = new KTrackInfo((String) lines.get(i));
            // Years are compared by decade: 1974 / 10 * 10 = 1970 matches "1970s". A track with an
            // empty Year reads as 0 and is found only under "Any".
            if (decade.equals(DECADES[0])
                    || info.getYear() / 10 * 10 == Integer.parseInt(decade.substring(0, 4))) {
                tracks.add(info);
            }
        }
        return tracks;
    }

    /** Plays the loaded track's audio from its start to its first time tag. */
    private void playPrelude() {
        Object[][] rows = tkf.getTrack();
        // The first row's time tag is the stop time. With no rows, or an untagged first row, it is
        // 0, so progress never pauses this play.
        preludeEndMS = rows.length > 0 && rows[0][1] != null ? ((Long) rows[0][1]).longValue() : 0;
        try {
            startPlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The lyrics as lines: a syllable ending in "|" joins the next one, and a gap of more than a
     * second between tags starts a new line.
     */
    private static String[] getLyricLines(Object[][] rows) {
        ArrayList lines = new ArrayList();
        String line = "";
        long lastTime = 0;
        for (int i = 0; i < rows.length; i++) {
            String word = (String) rows[i][0];
            // An untagged row takes the previous time, so it never starts a new line.
            long time = rows[i][1] == null ? lastTime : ((Long) rows[i][1]).longValue();
            // A break needs more than 1000 ms since the previous row and a previous syllable not
            // ending in "|", so a word split by "|" stays on one line however long the gap.
            if (i > 0 && time - lastTime > 1000 && !((String) rows[i - 1][0]).endsWith("|")) {
                lines.add(line.trim());
                line = "";
            }
            // Rows ("Hel|", 0), ("lo", 200), ("world", 1500): "Hel" joins "lo " into "Hello ",
            // then the 1300 ms gap closes "Hello", and "world" starts the next line.
            line += word.endsWith("|") ? word.substring(0, word.length() - 1) : word + " ";
            lastTime = time;
        }
        // The last line is added after the loop, so no rows gives a single empty string.
        lines.add(line.trim());
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        new SelsalorKaraokeClient().show();
    }

    /**
     * Created in initComponents and refilled by updatePlaylistMenu.
     */
    private JMenu mnuPlaylists;

    /**
     * Only progress acts on player events; opened, setController and stateUpdated do nothing.
     */
    public void opened(Object stream, Map properties) {
    }

    public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
        // Media time arrives in microseconds; 2,500,000 becomes 2500 ms.
        long ms = microseconds / 1000l;
        // During a prelude no lyric progress is sent. When the media time reaches preludeEndMS,
        // the player is paused once and preludeEndMS drops to 0, so later calls move the lyrics
        // again.
        if (preludeEndMS > 0) {
            if (ms >= preludeEndMS) {
                preludeEndMS = 0;
                // The controller is copied to a local and checked for null because Stop can set
                // control to null.
                BasicController prelude = control;
                try {
                    if (prelude != null) {
                        prelude.pause();
                    }
                } catch (BasicPlayerException ex) {
                    ex.printStackTrace();
                }
            }
            return;
        }
        // Only increases are sent, so the lyric panel never moves back within a play.
        if (refTime + ms > progressMS) {
            progressMS = refTime + ms;
            txtPanel.setProgress(progressMS);
        }
    }

    public void setController(BasicController controller) {
    }

    public void stateUpdated(BasicPlayerEvent event) {
    }
}
