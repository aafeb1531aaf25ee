/*
 * Provides a Swing window for timing karaoke lyrics against an mp3. Lyrics typed in the editor are
 * split into syllable rows of a six-column table. The mp3 plays through a BasicPlayer, and each
 * space-bar press stamps the selected row with the current playback time and byte position, then
 * moves to the next row. The player's progress callback keeps progressMS current, and captureTime,
 * doTimeSync and auto-scroll all read it, so timing depends on Play having started a player. Other
 * buttons shift tags, reset them, load an mp3 or a .trk file, and save a .trk file that holds the
 * serialized track followed by the mp3 bytes.
 */
package com.selsalor.karaoke.gui;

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
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * This program is for recording karaoke time tags from an mp3 file.
 * It requires an mp3 file to run.
 */

public class SelsalorKaraokeRecorder extends javax.swing.JFrame implements BasicPlayerListener, KeyListener {

    /**
     * Current player. It is null until the first Play, is replaced on each later Play, and is
     * shared by the Stop, Pause and Restart handlers.
     */
    BasicController control;
    /**
     * Values of mode. Since mode is an int field it starts at 0, which equals PAUSED.
     */
    private static final int PLAYING = 1;
    private static final int PAUSED = 0;
    /**
     * Filter types for TrkFileFilter: TRK_ONLY shows only .trk files (Save), and TRK_MP3 shows
     * .trk and .mp3 files (Load).
     */
    private static final int TRK_ONLY = 1;
    private static final int TRK_MP3 = 2;
    /**
     * Marks a syllable that continues into the next row. getWordList keeps it on every syllable
     * but the last of a word, and loadTrack uses it to join rows without a space.
     */
    private static final String SYLLABLE_BREAK = "|";
    /**
     * Class names outside the track's package that openTrackStream lets a track file deserialize,
     * so the track table can hold strings and boxed numbers.
     */
    private static final List TRACK_VALUE_CLASSES = Arrays.asList(new String[] {
        "java.lang.Object", "java.lang.String", "java.lang.Number", "java.lang.Long",
        "java.lang.Integer", "java.lang.Short", "java.lang.Byte", "java.lang.Double",
        "java.lang.Float", "java.lang.Boolean", "java.lang.Character"});

    /**
     * PLAYING or PAUSED. Play does nothing while PLAYING, and Pause toggles between the two.
     */
    private int mode;
    /**
     * Column order used by every rebuilt model; code reads TIMING at index 1 as a Long and BYTES
     * at index 4 as an Integer.
     */
    private static final String[] TABLE_COLUMN_HEADER = {"TEXT", "TIMING", "NOTE", "CHORD", "BYTES", "FINGERING"};
    /**
     * Track details and table data. It is set when a .trk is loaded and replaced by the dialog's
     * result on Save.
     */
    private SelsalorKaraokeFormat tkf;
    /**
     * Set only by Load. Play and Save both require it, so a loaded .trk alone is not enough to
     * play or save.
     */
    private File mp3File;
    /**
     * Set by Load or Save; the Karaoke button plays from this file, not from the table.
     */
    private File tkfFile;
    /**
     * Wall-clock time at which Play started the player.
     */
    private long startTime;
    /**
     * Playback position in ms, including the start row's time and the sync offset. It is refreshed
     * by progress and read by captureTime and doTimeSync.
     */
    private long progressMS;
    /**
     * Byte count from the last progress call, saved to the BYTES column so a later Play can seek
     * there.
     */
    private int progressBytes;

    /**
     * Byte position to seek to, taken from the selected row's BYTES cell by getSeekTime.
     */
    private int seekBytes;
    /**
     * Wall-clock time and progressMS of the last capture; captureTime compares them to detect that
     * progress has not advanced.
     */
    private long lastTimestamp;
    private long lastProgressMS;
    /**
     * Timing of the row playback started from; progress adds it to the player's reported time.
     */
    private long seekTime;
    /**
     * Correction in ms set by doTimeSync and added by progress; Play and Restart reset it to 0.
     */
    private long syncOffset;
    /**
     * True after a seeking Play until Enter runs doTimeSync; while true, progress does not
     * auto-scroll.
     */
    private boolean waitForSync = false;

    /**
     * Mirrors the AutoScroll checkbox; captureTime clears both.
     */
    private boolean autoScroll = false;


    /** Creates new form SelsalorKaraokeRecorder */
    public SelsalorKaraokeRecorder() {

        initComponents();
        // The frame and the table both send key presses to keyPressed.
        addKeyListener(this);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        // Single-interval selection lets Word+ and Word- act on a contiguous block of rows.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setCellEditor(null);
        table.addKeyListener(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        btnPanel = new JPanel();
        btnRestart = new JButton();
        btnPlay = new JButton();
        btnPause = new JButton();
        btnStop = new JButton();
        jcbxAutoScroll = new JCheckBox();
        splitpane = new JSplitPane();
        pnlLeft = new JPanel();
        leftScrollpane = new JScrollPane();
        editor = new JEditorPane();
        controlPanel = new JPanel();
        btnInsert = new JButton();
        jSeparator1 = new JSeparator();
        btnPlus = new JButton();
        btnMinus = new JButton();
        btnTPlus = new JButton();
        btnTMinus = new JButton();
        btn1SecPlus = new JButton();
        btn1SecMinus = new JButton();
        btnReset = new JButton();
        jSeparator3 = new JSeparator();
        btnLoad = new JButton();
        btnSave = new JButton();
        jSeparator2 = new JSeparator();
        btnKaraoke = new JButton();
        pnlRight = new JPanel();
        rightScrollpane = new JScrollPane();
        table = new JTable();

        setTitle("Selsalor Karaoke Recorder");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        btnRestart.setText("<<");
        btnRestart.setToolTipText("Restart");
        // The transport buttons are not focusable, so they never take keyboard focus from the
        // frame that handles the space bar.
        btnRestart.setFocusable(false);
        btnRestart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRestartActionPerformed(evt);
            }
        });

        btnPanel.add(btnRestart);

        btnPlay.setText(">");
        btnPlay.setToolTipText("Play");
        btnPlay.setDefaultCapable(false);
        btnPlay.setFocusPainted(false);
        btnPlay.setFocusable(false);
        btnPlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPlayActionPerformed(evt);
            }
        });

        btnPanel.add(btnPlay);

        btnPause.setText("\"");
        btnPause.setToolTipText("Pause");
        btnPause.setFocusable(false);
        btnPause.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPauseActionPerformed(evt);
            }
        });

        btnPanel.add(btnPause);

        btnStop.setText("[]");
        btnStop.setToolTipText("Stop");
        btnStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        btnPanel.add(btnStop);

        jcbxAutoScroll.setText("AutoScroll");
        jcbxAutoScroll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbxAutoScrollActionPerformed(evt);
            }
        });

        btnPanel.add(jcbxAutoScroll);

        getContentPane().add(btnPanel, BorderLayout.SOUTH);

        // A divider at 400 px gives the editor and its control column the left half of the 800 px
        // window.
        splitpane.setDividerLocation(400);
        pnlLeft.setLayout(new BorderLayout());

        editor.setFocusCycleRoot(false);
        editor.setPreferredSize(new Dimension(100, 100));
        editor.setRequestFocusEnabled(false);
        leftScrollpane.setViewportView(editor);

        pnlLeft.add(leftScrollpane, BorderLayout.CENTER);

        controlPanel.setPreferredSize(new Dimension(90, 400));
        controlPanel.setOpaque(false);
        btnInsert.setText("Insert");
        btnInsert.setToolTipText("Put lyrics from the editor into table");
        btnInsert.setDefaultCapable(false);
        btnInsert.setFocusPainted(false);
        btnInsert.setFocusable(false);
        btnInsert.setPreferredSize(new Dimension(90, 25));
        btnInsert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnInsertActionPerformed(evt);
            }
        });

        controlPanel.add(btnInsert);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setPreferredSize(new Dimension(1, 32));
        controlPanel.add(jSeparator1);

        btnPlus.setText("Word+");
        btnPlus.setToolTipText("Increment selected word time tag by 50ms");
        btnPlus.setPreferredSize(new Dimension(90, 25));
        btnPlus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPlusActionPerformed(evt);
            }
        });

        controlPanel.add(btnPlus);

        btnMinus.setText("Word-");
        btnMinus.setToolTipText("Decrement selected word time tag by 50 ms");
        btnMinus.setPreferredSize(new Dimension(90, 25));
        btnMinus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnMinusActionPerformed(evt);
            }
        });

        controlPanel.add(btnMinus);

        btnTPlus.setText("50ms+");
        btnTPlus.setToolTipText("Shift all time tags by 50mS increment");
        btnTPlus.setPreferredSize(new Dimension(90, 25));
        btnTPlus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTPlusActionPerformed(evt);
            }
        });

        controlPanel.add(btnTPlus);

        btnTMinus.setText("50ms-");
        btnTMinus.setToolTipText("Shift all time tags by 50ms decrement");
        btnTMinus.setPreferredSize(new Dimension(90, 25));
        btnTMinus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTMinusActionPerformed(evt);
            }
        });

        controlPanel.add(btnTMinus);

        btn1SecPlus.setText("1Sec+");
        btn1SecPlus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn1SecPlusActionPerformed(evt);
            }
        });

        controlPanel.add(btn1SecPlus);

        btn1SecMinus.setText("1Sec-");
        btn1SecMinus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn1SecMinusActionPerformed(evt);
            }
        });

        controlPanel.add(btn1SecMinus);

        btnReset.setText("Reset");
        btnReset.setToolTipText("Rest all time tags to 0");
        btnReset.setPreferredSize(new Dimension(90, 25));
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });

        controlPanel.add(btnReset);

        jSeparator3.setOrientation(SwingConstants.VERTICAL);
        jSeparator3.setPreferredSize(new Dimension(1, 32));
        jSeparator3.setRequestFocusEnabled(false);
        jSeparator3.setOpaque(true);
        controlPanel.add(jSeparator3);

        btnLoad.setText("Load");
        btnLoad.setToolTipText("Open a .mp3 or .trk file");
        btnLoad.setPreferredSize(new Dimension(90, 25));
        btnLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLoadActionPerformed(evt);
            }
        });

        controlPanel.add(btnLoad);

        btnSave.setText("Save");
        btnSave.setToolTipText("Save lyrics and time tags to a .trk file");
        btnSave.setPreferredSize(new Dimension(90, 25));
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        controlPanel.add(btnSave);

        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setPreferredSize(new Dimension(1, 32));
        controlPanel.add(jSeparator2);

        btnKaraoke.setText("Karaoke");
        btnKaraoke.setToolTipText("Launch the Karaoke Player");
        btnKaraoke.setPreferredSize(new Dimension(90, 25));
        btnKaraoke.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnKaraokeActionPerformed(evt);
            }
        });

        controlPanel.add(btnKaraoke);

        pnlLeft.add(controlPanel, BorderLayout.EAST);

        splitpane.setLeftComponent(pnlLeft);

        pnlRight.setLayout(new BorderLayout());

        pnlRight.setPreferredSize(new Dimension(200, 400));
        rightScrollpane.setPreferredSize(new Dimension(200, 400));
        // Placeholder model with one all-null row and differently cased headers; Insert or loading
        // a track replaces it with TABLE_COLUMN_HEADER.
        table.setModel(new DefaultTableModel(
                new Object [][] {
                        {null, null, null, null, null, null}
                },
                new String [] {
                        "TEXT", "TIMING", "Note", "Chord", "Bytes", "Fingering"
                }
        ));
        // The table cannot take focus, which leaves key handling to the frame once Play requests
        // focus.
        table.setFocusable(false);
        table.setSurrendersFocusOnKeystroke(true);
        table.addContainerListener(new ContainerAdapter() {
            public void componentRemoved(ContainerEvent evt) {
                tableComponentRemoved(evt);
            }
        });

        rightScrollpane.setViewportView(table);

        pnlRight.add(rightScrollpane, BorderLayout.CENTER);

        splitpane.setRightComponent(pnlRight);

        getContentPane().add(splitpane, BorderLayout.CENTER);

        // Centres an 800 by 600 window; on a 1920 by 1080 screen it sits at x 560, y 240.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-800)/2, (screenSize.height-600)/2, 800, 600);
    }//GEN-END:initComponents

  /**
   * Shifts tags 1 s earlier from the top, stopping at the first row whose tag is below 2000 ms;
   * that row and every later one keep their tags. Example: tags 2500, 1800, 3000 become 1500,
   * 1800, 3000, and a 0 tag in row 0 leaves the whole table unchanged.
   */
  private void btn1SecMinusActionPerformed(ActionEvent evt)//GEN-FIRST:event_btn1SecMinusActionPerformed
  {//GEN-HEADEREND:event_btn1SecMinusActionPerformed

    TableModel model = table.getModel();
    int rowCount = model.getRowCount();

    for (int i = 0; i < rowCount; i++) {

      long value = ((Long)model.getValueAt(i, 1)).longValue();

      // The 2000 ms floor keeps every shifted tag at 1000 ms or more.
      if (value < 2000) {
        break;
      } else {
        value -= 1000;
        model.setValueAt(new Long(value), i, 1);
      }
    }
  }//GEN-LAST:event_btn1SecMinusActionPerformed

  /**
   * Moves every row's tag 1 s later; each TIMING cell must hold a Long.
   */
  private void btn1SecPlusActionPerformed(ActionEvent evt)//GEN-FIRST:event_btn1SecPlusActionPerformed
  {//GEN-HEADEREND:event_btn1SecPlusActionPerformed

    TableModel model = table.getModel();
    int rowCount = model.getRowCount();

    for (int i = 0; i < rowCount; i++) {

      long value = ((Long)model.getValueAt(i, 1)).longValue();
      value += 1000;
      model.setValueAt(new Long(value), i, 1);
    }
  }//GEN-LAST:event_btn1SecPlusActionPerformed

  private void jcbxAutoScrollActionPerformed(ActionEvent evt)//GEN-FIRST:event_jcbxAutoScrollActionPerformed
  {//GEN-HEADEREND:event_jcbxAutoScrollActionPerformed
    if (jcbxAutoScroll.isSelected()) {
      autoScroll = true;
    } else {
      autoScroll = false;
    }
  }//GEN-LAST:event_jcbxAutoScrollActionPerformed

  /**
   * Same walk as 1Sec- with a 50 ms step and a 100 ms floor, so it stops at the first tag below
   * 100 and no shifted tag falls under 50 ms. Example: 120, 90 become 70, 90.
   */
  private void btnTMinusActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnTMinusActionPerformed
  {//GEN-HEADEREND:event_btnTMinusActionPerformed

    TableModel model = table.getModel();
    int rowCount = model.getRowCount();

    for (int i = 0; i < rowCount; i++) {

      long value = ((Long)model.getValueAt(i, 1)).longValue();

      if (value < 100) {
        break;
      } else {
        value -= 50;
        model.setValueAt(new Long(value), i, 1);
      }
    }
  }//GEN-LAST:event_btnTMinusActionPerformed

  /**
   * Moves every tag 50 ms later, with no upper bound.
   */
  private void btnTPlusActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnTPlusActionPerformed
  {//GEN-HEADEREND:event_btnTPlusActionPerformed

    TableModel model = table.getModel();
    int rowCount = model.getRowCount();

    for (int i = 0; i < rowCount; i++) {

      long value = ((Long)model.getValueAt(i, 1)).longValue();
      value += 50;
      model.setValueAt(new Long(value), i, 1);
    }
  }//GEN-LAST:event_btnTPlusActionPerformed

  /**
   * For an .mp3, Load only sets mp3File and leaves the table alone. For a .trk, it reads the track
   * object, rebuilds the table and editor, and reports any failure in a dialog.
   */
  private void btnLoadActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnLoadActionPerformed
  {//GEN-HEADEREND:event_btnLoadActionPerformed

    //move focus to editor
    editor.requestFocusInWindow();
    JFileChooser fileDialog = new JFileChooser();
    // The chooser opens in the folder remembered by Utils, and the chosen file's path is stored
    // back for the next dialog.
    fileDialog.setCurrentDirectory(Utils.getLastAccessFolder());
    fileDialog.setDialogTitle("Load .mp3 or .trk file");
    fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileDialog.setFileFilter(new TrkFileFilter(TRK_MP3));
    int returnCode = fileDialog.showOpenDialog(this);

    if (returnCode == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fileDialog.getSelectedFile();
      Utils.setLastAccessFolder(selectedFile.getAbsolutePath());

      String filename = selectedFile.getName();
      int len = filename.length();
      // Takes the last four characters, or the whole name if it is shorter. So 'Song.MP3' matches
      // case-insensitively, and names with any other ending are ignored.
      String extension = filename.substring(Math.max(len - 4, 0));
      if (extension.equalsIgnoreCase(".mp3")) {
        mp3File = selectedFile;
      } else if (extension.equalsIgnoreCase(".trk")) {
        tkfFile = selectedFile;

        // Only the object at the head of the file is read here; the mp3 bytes after it stay
        // unread.
        try (FileInputStream fis = new FileInputStream(tkfFile)) {
          ObjectInputStream ois = openTrackStream(fis);

          tkf = (SelsalorKaraokeFormat)ois.readObject();

          // loadTrack reads tkf, so tkf must be assigned first.
          loadTrack();

          ois.close();
          fis.close();

        } catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(this, "The track " + tkfFile.getName() + " could not be read.",
            "Track Not Loaded", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }//GEN-LAST:event_btnLoadActionPerformed

  /**
   * Wraps the stream so that deserialization resolves only allowed classes; both Load and Play
   * read .trk files through it.
   */
  private static ObjectInputStream openTrackStream(InputStream in) throws IOException
  {
    // Keeps the trailing dot, e.g. "com.selsalor.karaoke.gui.", so a package that merely shares the
    // prefix does not match.
    final String trackPackage = SelsalorKaraokeFormat.class.getName().substring(0,
      SelsalorKaraokeFormat.class.getName().lastIndexOf('.') + 1);

    // Only classes in the package of SelsalorKaraokeFormat or listed in TRACK_VALUE_CLASSES are
    // resolved. Any other class name makes readObject throw InvalidClassException before that
    // class is loaded.
    return new ObjectInputStream(in) {
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        // Array descriptors such as '[[I' or '[Ljava.lang.String;' are reduced to their element
        // type before the check.
        boolean isArray = name.startsWith("[");
        while (name.startsWith("[")) {
          name = name.substring(1);
        }
        if (isArray) {
          // A single letter left after the brackets is a primitive element code, e.g. 'I' from
          // '[[I', and is resolved without the name check.
          if (name.length() == 1) {
            return super.resolveClass(desc);
          }
          // Object element names lose their 'L' and ';', so '[Ljava.lang.Long;' is checked as
          // 'java.lang.Long'.
          if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
          }
        }
        if (name.startsWith(trackPackage) || TRACK_VALUE_CLASSES.contains(name)) {
          return super.resolveClass(desc);
        }
        throw new InvalidClassException(name, "Unexpected class in track file");
      }
    };
  }

  /**
   * Rebuilds the table from tkf and regenerates the editor text from its rows, so Insert can later
   * split the text back into the same rows.
   */
  private void loadTrack()
  {

    DefaultTableModel newModel = new DefaultTableModel(tkf.getTrack(),
      TABLE_COLUMN_HEADER);
    table.setModel(newModel);

    String lyrics = "";
    String NEXTLINE = "\n";
    String SPACE = " ";
    final long DELAY1 = 1 * 1000;
    final long DELAY2 = 10 * 1000;
    int rowcount = table.getRowCount();
    // Because t1 starts at 10 s, the first row gets a line break only if it is tagged after 11 s.
    // A first tag of 12000 gives one newline, and 25000 gives two.
    long t1 = DELAY2;
    long t2 = 0;
    String lastWord = "";

    for (int i = 0; i < rowcount; i++) {
      t2 = ( (Long) (table.getValueAt(i, 1))).longValue();
      String word = (String) (table.getValueAt(i, 0));

      //append the syllables
      if (lastWord.endsWith(SYLLABLE_BREAK)) {
        // The previous row ended in the break mark, so this syllable is joined with no space. Rows
        // 'hel|' and 'lo' give 'hel|lo', which getWordList splits back into the same two rows.
        lyrics += word;

      } else {
        // A gap over 1 s starts a new line, and a gap over 10 s adds a blank line. Example: tags
        // 5000 then 6500 give one newline; 5000 then 16000 give two.
        if (t2 - t1 > DELAY1) {
          lyrics += NEXTLINE;
        }

        if (t2 - t1 > DELAY2) {
          lyrics += NEXTLINE;
        }

        // Each new word gets a leading space, so the text begins with a space.
        lyrics += SPACE + word;
      }
      t1 = t2;
      lastWord = word;
    }
    editor.setText(lyrics);
  }

  /**
   * Moves each selected tag 50 ms earlier, but only if it stays above the previous row's tag (or
   * above 0 for row 0). Example: previous 1000 and current 1040 give 990, which is not above 1000,
   * so the cell is unchanged.
   */
  private void btnMinusActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnMinusActionPerformed
  {//GEN-HEADEREND:event_btnMinusActionPerformed

    int[] selectedRows = table.getSelectedRows();
    long lowerLimit = 0;

    for (int i = 0; i < selectedRows.length; i++) {

      int row = selectedRows[i];
      // lowerLimit keeps its last value when row is 0. getSelectedRows returns rows in ascending
      // order, so row 0 can only come first, while the limit is still 0.
      if (row > 0) {
        lowerLimit = ( (Long) (table.getValueAt(row - 1, 1))).longValue();
      }

      Long value = (Long) (table.getValueAt(row, 1));
      long newValue = value.longValue() - 50;
      if (newValue > lowerLimit) {
        table.setValueAt(new Long(newValue), row, 1);
      }
    }
  }//GEN-LAST:event_btnMinusActionPerformed

  /**
   * Moves each selected tag 50 ms later if it stays below the next row's tag, or below 20 minutes
   * (1,200,000 ms) for the last row. Example: current 2960 and next 3000 give 3010, which is not
   * below 3000, so nothing changes.
   */
  private void btnPlusActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnPlusActionPerformed
  {//GEN-HEADEREND:event_btnPlusActionPerformed

    int[] selectedRows = table.getSelectedRows();
    long upperLimit = 20 * 60 * 1000;
    int rowCount = table.getRowCount();

    for (int i = 0; i < selectedRows.length; i++) {

      int row = selectedRows[i];
      if (row < rowCount - 1) {
        upperLimit = ( (Long) (table.getValueAt(row + 1, 1))).longValue();
      } else {
        upperLimit = 20 * 60 * 1000;
      }

      Long value = (Long) (table.getValueAt(row, 1));
      long newValue = value.longValue() + 50;
      if (newValue < upperLimit) {
        table.setValueAt(new Long(newValue), row, 1);
      }
    }
  }//GEN-LAST:event_btnPlusActionPerformed

  /**
   * Opens the karaoke player on the saved .trk file; table edits made after the last save are not
   * in that file.
   */
  private void btnKaraokeActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnKaraokeActionPerformed
  {//GEN-HEADEREND:event_btnKaraokeActionPerformed

    if (tkfFile == null) {
      JOptionPane.showMessageDialog(this, "Please load or save a.trk file first and then retry",
        "Track File Not Loaded", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    SelsalorKaraokePlayer kdialog = new SelsalorKaraokePlayer(this, true);
    kdialog.setTrack(tkfFile);
    kdialog.show();
  }//GEN-LAST:event_btnKaraokeActionPerformed

  /**
   * Needs an mp3 first. It lets TrackInfoDialog edit the track details, copies the table into the
   * track, then writes the track object and the mp3 bytes into the chosen .trk file.
   */
  private void btnSaveActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnSaveActionPerformed
  {//GEN-HEADEREND:event_btnSaveActionPerformed

    if (mp3File == null) {
      JOptionPane.showMessageDialog(this, "Please load a.mp3 file first and then retry",
        "Track File Not Loaded", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    TrackInfoDialog info = new TrackInfoDialog(this, true);

    // An existing track is handed to the dialog so its details are edited rather than entered
    // again.
    if (tkf != null) {
      info.setTkf(tkf);
    }
    info.show();

    // tkf is replaced by whatever the dialog returns once show returns.
    tkf = info.getTkf();

    table.clearSelection();

    // Table cells go into the track as a fresh Object[][] built by convertModel.
    tkf.setTrack(convertModel(table.getModel()));

    JFileChooser fileDialog = new JFileChooser();
    fileDialog.setCurrentDirectory(Utils.getLastAccessFolder());
    fileDialog.setDialogTitle("Save .trk file");
    fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileDialog.setFileFilter(new TrkFileFilter(TRK_ONLY));
    int returnCode = fileDialog.showSaveDialog(this);

    if (returnCode == JFileChooser.APPROVE_OPTION) {
      tkfFile = fileDialog.getSelectedFile();
      // The check is case-sensitive, so 'song.TRK' becomes 'song.TRK.trk'.
      if ( ! tkfFile.getName().endsWith(".trk")) {
        String fname = tkfFile.getAbsolutePath();
        tkfFile = new File(fname + ".trk");
      }

      Utils.setLastAccessFolder(tkfFile.getAbsolutePath());

      try (FileOutputStream fos = new FileOutputStream(tkfFile);
           FileInputStream fis = new FileInputStream(mp3File)) {
        ObjectOutputStream oos = new ObjectOutputStream(fos);

        // A .trk file is the serialized SelsalorKaraokeFormat followed directly by the raw mp3
        // bytes. Readers call readObject once and treat the rest of the stream as audio.
        oos.writeObject(tkf);

        // the mp3 data is appended right after the serialized track
        int size = 1000;
        // Copies in chunks of at most 1000 bytes, shrinking the chunk to what available() reports;
        // size never grows back. When available() reports 0, size becomes 0, the read returns 0
        // and the loop ends.
        while (true) {

          int available = fis.available();
          if (size > available) {
            size = available;
          }

          byte[] b = new byte[size];
          int bytesRead = fis.read(b, 0, size);

          if (bytesRead < 1) {
            break;
          }

          fos.write(b);
        }

        fis.close();
        oos.close();
        fos.close();

      } catch (Exception e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, "The track " + tkfFile.getName() + " could not be saved.",
          "Track Not Saved", JOptionPane.ERROR_MESSAGE);
      }
    }
  }//GEN-LAST:event_btnSaveActionPerformed

  /**
   * Sets every tag and byte count to 0. This marks every row as untagged for auto-scroll and makes
   * getSeekTime return 0, so Play starts from the top.
   */
  private void btnResetActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnResetActionPerformed
  {//GEN-HEADEREND:event_btnResetActionPerformed

    int len = table.getRowCount();
    Long initTime = new Long(0);
    Integer initBytes = new Integer(0);

    for (int i = 0; i < len; i++) {
      table.setValueAt(initTime, i, 1);
      table.setValueAt(initBytes, i, 4);
    }
  }//GEN-LAST:event_btnResetActionPerformed

  private void btnInsertActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnInsertActionPerformed
  {//GEN-HEADEREND:event_btnInsertActionPerformed

    // Rebuilds the table from the editor text, keeping existing cell values row by row.
    addLyricsToTimerList();

  }//GEN-LAST:event_btnInsertActionPerformed

  private void tableComponentRemoved(ContainerEvent evt)//GEN-FIRST:event_tableComponentRemoved
  {//GEN-HEADEREND:event_tableComponentRemoved
  }//GEN-LAST:event_tableComponentRemoved

  /**
   * Stops the player but keeps control, so Restart can play it again; mode becomes PAUSED, so the
   * next Play builds a new player.
   */
  private void btnStopActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnStopActionPerformed
  {//GEN-HEADEREND:event_btnStopActionPerformed
    if (control != null) {
      try {
        control.stop();
        mode = PAUSED;

        //move focus to editor
        editor.requestFocusInWindow();

      } catch (BasicPlayerException e) {
        e.printStackTrace();
      }
    }
  }//GEN-LAST:event_btnStopActionPerformed

  /**
   * Toggles on mode. Before any Play, control is null and the button does nothing.
   */
  private void btnPauseActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnPauseActionPerformed
  {//GEN-HEADEREND:event_btnPauseActionPerformed
    if (control != null) {
      try {
        if (mode == PLAYING) {
          control.pause();
          mode = PAUSED;

        } else if (mode == PAUSED) {
          control.resume();
          mode = PLAYING;
        }
      } catch (BasicPlayerException e) {
        e.printStackTrace();
      }
    }
  }//GEN-LAST:event_btnPauseActionPerformed

  /**
   * Splits the editor text into syllables and pairs them with existing rows by index. Row i keeps
   * all its other cells while both lists reach i and its tag is not null. Example: 3 old tagged
   * rows and 5 syllables give 3 rows with their old cells and new text, then 2 default rows.
   */
  private void addLyricsToTimerList()
  {

    String lyrics = editor.getText();
    // Empty text leaves the table as it is.
    if ( lyrics == null || lyrics.length() < 1) {
        return;
    }

    List wordList = getWordList(lyrics);
    List timetagList = getTimeTagList();
    List noteList = getNoteList();
    List chordList = getChordList();
    List byteCountList = getByteCountList();
    List fingeringList = getFingeringList();

    int wlen = wordList.size();
    // getTimeTagList returns null for an empty table. The other lists are only read when it did
    // not, so they are non-null in the copy loop.
    int tlen = timetagList == null ? 0 : timetagList.size();
    Object[][] model = new Object[wlen][6];
    //lyrics list and timer list may have disparate lengths when
    //the user adds more lyrics to a song
    int i;
    // The first null tag ends copying, so every later row gets defaults too.
    for (i = 0; i < wlen && i < tlen && timetagList.get(i) != null; i++) {
      model[i][0] = wordList.get(i);
      model[i][1] = timetagList.get(i);
      model[i][2] = noteList.get(i);
      model[i][3] = chordList.get(i);
      model[i][4] = byteCountList.get(i);
      model[i][5] = fingeringList.get(i);

    }

    // Rows past the old table, or from an untagged row such as the new window's empty one, get a
    // zero tag, zero bytes, empty note and chord, and fingering "0". A zero tag marks a row as
    // untagged for auto-scroll.
    for (; i < wlen; i++) {
      model[i][0] = wordList.get(i);
      model[i][1] = new Long(0);
      model[i][2] = "";
      model[i][3] = "";
      model[i][4] = new Integer(0);
      model[i][5] = "0";
    }

    table.setModel(new DefaultTableModel(model, TABLE_COLUMN_HEADER));
    table.validate();

  }

  /**
   * Copies the six columns into new row arrays; the cell objects themselves are shared with the
   * model.
   */
  private Object[][] convertModel(TableModel model)
  {
    int size = model.getRowCount();
    Object[][] data = new Object[size][6];

    for (int i = 0; i < size; i++) {
      data[i][0] = model.getValueAt(i, 0);
      data[i][1] = model.getValueAt(i, 1);
      data[i][2] = model.getValueAt(i, 2);
      data[i][3] = model.getValueAt(i, 3);
      data[i][4] = model.getValueAt(i, 4);
      data[i][5] = model.getValueAt(i, 5);
    }

    return data;
  }

  /**
   * Splits on whitespace into words, then on '|' into syllables, marking every syllable but a
   * word's last with '|'. Example: 'to|ge|ther now' gives 'to|', 'ge|', 'ther', 'now'. Runs of '|'
   * count as one, and a leading or trailing '|' is dropped, so 'ab|' gives just 'ab'.
   */
  private List getWordList(String words)
  {
    StringTokenizer tokens = new StringTokenizer(words);
    ArrayList list = new ArrayList();
    while (tokens.hasMoreTokens()) {
      String word = tokens.nextToken();

      //break the word to syllables
      StringTokenizer syllables = new StringTokenizer(word, SYLLABLE_BREAK);
      while (syllables.hasMoreTokens()) {
        String syllable = syllables.nextToken();
        if (syllables.hasMoreTokens()) {
          syllable += SYLLABLE_BREAK;
        }
        list.add(syllable);
      }
    }

    return list;
  }

  /**
   * Returns column 1 values by row, or null for an empty table; the next four methods do the same
   * for columns 2 to 5.
   */
  private List getTimeTagList()
  {
    int rowcount = table.getRowCount();
    if (rowcount == 0) {
      return null;
    }

    ArrayList list = new ArrayList();
    for (int i = 0; i < rowcount; i++) {
      list.add(table.getValueAt(i, 1));
    }

    return list;
  }

  private List getNoteList()
  {
    int rowcount = table.getRowCount();
    if (rowcount == 0) {
      return null;
    }

    ArrayList list = new ArrayList();
    for (int i = 0; i < rowcount; i++) {
      list.add(table.getValueAt(i, 2));
    }

    return list;
  }

  private List getChordList()
  {
    int rowcount = table.getRowCount();
    if (rowcount == 0) {
      return null;
    }

    ArrayList list = new ArrayList();
    for (int i = 0; i < rowcount; i++) {
      list.add(table.getValueAt(i, 3));
    }

    return list;
  }

  private List getByteCountList()
  {
    int rowcount = table.getRowCount();
    if (rowcount == 0) {
      return null;
    }

    ArrayList list = new ArrayList();
    for (int i = 0; i < rowcount; i++) {
      list.add(table.getValueAt(i, 4));
    }

    return list;
  }

  private List getFingeringList()
  {
    int rowcount = table.getRowCount();
    if (rowcount == 0) {
      return null;
    }

    ArrayList list = new ArrayList();
    for (int i = 0; i < rowcount; i++) {
      list.add(table.getValueAt(i, 5));
    }

    return list;
  }

  /**
   *
   * @param evt The object that fired the event
   *
   */
  private void btnPlayActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnPlayActionPerformed
  {//GEN-HEADEREND:event_btnPlayActionPerformed

    // Play is ignored while already playing. Any other press stops the old player and builds a fresh
    // BasicPlayer.
    if (mode == PLAYING) {
      return;
    }

    // Play always needs mp3File; with only a .trk loaded, it asks for the mp3.
    if (mp3File == null && tkfFile == null) {
      JOptionPane.showMessageDialog(this,
        "To create a new track please load a .mp3 soundtrack file. \nTo continue editing an existing track please load a .trk file as well.",
        "MP3/TRK File Not Loaded", JOptionPane.WARNING_MESSAGE);

      return;
    } else if (mp3File == null) {
      JOptionPane.showMessageDialog(this, "Please load a .mp3 soundtrack file",
        "MP3 File Required", JOptionPane.WARNING_MESSAGE);

      return;
    }

    // The start row is read before the selection is reset to row 0 below. Its tag becomes the time
    // base and its BYTES cell the seek position.
    seekTime = getSeekTime();
    syncOffset = 0;

    //reset play cursor
    table.setRowSelectionInterval(0, 0);

    BasicPlayer player = new BasicPlayer();
    player.addBasicPlayerListener(this);

    try {
      // A paused or stopped player is stopped for good before the new one takes its place.
      if (control != null) {
        control.stop();
      }
      control = player;
      if (mp3File != null) {
        control.open(mp3File);
      } else if (tkfFile != null) {
        try {
          FileInputStream fis = new FileInputStream(tkfFile);
          ObjectInputStream ois = openTrackStream(fis);

          // skip the serialized track; the mp3 data follows it
          ois.readObject();

          control.open(new BufferedInputStream(fis));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      startTime = System.currentTimeMillis();

      // A zero start time plays from the beginning with auto-scroll live. Otherwise playback seeks
      // to the stored byte position, and auto-scroll waits until Enter aligns timing. Example: a
      // start row of 30000 ms and 480000 bytes gives seek(480000), and progressMS then counts from
      // 30000 plus the player's reported time.
      if (seekTime == 0) {
        System.out.println("wait for sync = false");
        waitForSync = false;

        //reset play cursor
        table.setRowSelectionInterval(0, 0);

        control.play();
      } else {
        System.out.println("wait for sync = true");
        waitForSync = true;
        control.play();
        control.seek(seekBytes);
      }

      mode = PLAYING;

      //move focus to this frame
      requestFocusInWindow();

      control.setGain(0.85);
      control.setPan(0.0);

    } catch (BasicPlayerException e) {
      e.printStackTrace();
    }
  }//GEN-LAST:event_btnPlayActionPerformed

  private void btnRestartActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnRestartActionPerformed
  {//GEN-HEADEREND:event_btnRestartActionPerformed
    if (control != null) {
      try {
        // Restarts the current player from its beginning, so progress counts from zero again.
        seekTime = 0;
        syncOffset = 0;
        control.stop();
        // waitForSync is left as it was, so a restart after a seeking Play still waits for Enter
        // before auto-scrolling.
        control.play();
        mode = PLAYING;
      } catch (BasicPlayerException e) {
        e.printStackTrace();
      }
    }
  }//GEN-LAST:event_btnRestartActionPerformed

	/**
	 * Stamps the selected row with the current playback time and byte position, then selects the
	 * next row, ready for the next space-bar press. Capturing turns auto-scroll off, so it cannot
	 * move the selection away.
	 */
	private void captureTime() {

    jcbxAutoScroll.setSelected(false);
    autoScroll = false;

    //workaround if progress MS hasn't been updated
    if(progressMS == lastProgressMS) {
        // If no progress event arrived since the last capture, the wall-clock time since then is
        // added. Example: both values at 5000 ms with 120 ms elapsed give 5120.
        long difftime = System.currentTimeMillis() - lastTimestamp;
        progressMS += difftime;
    }

    Long timing = new Long(progressMS); //workaround
    int row = table.getSelectedRow();
    table.setValueAt(timing, row, 1);

    Integer bytes = new Integer(progressBytes);
    table.setValueAt(bytes, row, 4);

    row++;

    // On the last row the selection stays put, so a further press overwrites that row.
    if (table.getRowCount() > row) {
      table.setRowSelectionInterval(row, row);
    }

    // Stores the values that the next capture compares against.
    lastTimestamp = System.currentTimeMillis();
    lastProgressMS = progressMS;
  }

  /**
   * Returns the selected row's tag and sets seekBytes from its BYTES cell. With no selection or a
   * null tag it returns 0, and Play then starts from the beginning without seeking.
   */
  private long getSeekTime() {

    int row = table.getSelectedRow();

    if (row == -1) {
      return 0;
    }

    seekBytes = 0;
    Long seekTime = (Long)table.getModel().getValueAt(row, 1);
    if (seekTime == null) {
      return 0;
    } else {
      seekBytes = ((Integer)table.getModel().getValueAt(row, 4)).intValue();

      return seekTime.longValue();
    }
  }

  /** Exit the Application */
  private void exitForm(WindowEvent evt)//GEN-FIRST:event_exitForm
  {
    System.exit(0);
  }//GEN-LAST:event_exitForm

  /**
   * Moves the selection up one row, staying on row 0 at the top.
   */
  private void selectPreviousRow() {
    int row = table.getSelectedRow();
    if (row > 0) {
      table.setRowSelectionInterval(row - 1, row - 1);
    }
  }

  /**
   * Moves the selection down one row; with no selection (-1), it selects row 0.
   */
  private void selectNextRow() {
    int row = table.getSelectedRow();
    if (table.getRowCount() > (row + 1)) {
      table.setRowSelectionInterval(row + 1, row + 1);
    }
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    // Builds and shows the recorder window.
    new SelsalorKaraokeRecorder().show();
  }
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton btn1SecMinus;
  private JButton btn1SecPlus;
  private JButton btnInsert;

  private JButton btnKaraoke;
  private JButton btnLoad;
  private JButton btnMinus;
  private JPanel btnPanel;
  private JButton btnPause;
  private JButton btnPlay;
  private JButton btnPlus;
  private JButton btnReset;
  private JButton btnRestart;
  private JButton btnSave;
  private JButton btnStop;
  private JButton btnTMinus;
  private JButton btnTPlus;
  private JPanel controlPanel;
  private JEditorPane editor;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JSeparator jSeparator3;
  private JCheckBox jcbxAutoScroll;
  private JScrollPane leftScrollpane;
  private JPanel pnlLeft;
  private JPanel pnlRight;
  private JScrollPane rightScrollpane;
  private JSplitPane splitpane;
  private JTable table;
  // End of variables declaration//GEN-END:variables

  public void opened(Object stream, Map properties) {
  }

  /**
   * Refreshes the position on every player progress report. Then, if auto-scroll is on and not
   * waiting for sync, it looks forward from the selected row for a tag within 200 ms of now and
   * selects it. Example: progressMS 15100 and a later row at 15250 differ by 150, so that row is
   * selected.
   */
  public void progress(int bytesread, long microseconds, byte[] pcmdata,
                       Map properties) {

    // Example: seekTime 30000, syncOffset -250 and 2,000,000 microseconds give 31750 ms.
    progressMS = seekTime + syncOffset + (microseconds / 1000);
    progressBytes = bytesread;

    if (!autoScroll) {
      return;
    }

    if (waitForSync) {
      return;
    }

    int selectedRow = table.getSelectedRow();

    // With no selection, the search starts at row 1.
    if (selectedRow < 0) {
      selectedRow = 0;
    }

    int count = table.getRowCount();

    for (int i = selectedRow + 1; i < count; i++) {

      long tstamp = ( (Long)table.getModel().getValueAt(i, 1)).longValue();

      // A zero tag marks the untagged rows, so the search stops there.
      if (tstamp == 0) {
        return;
      }

      if (Math.abs(tstamp - progressMS) < 200) {
        table.setRowSelectionInterval(i, i);
        return;
      }
    }

  }

  public void setController(BasicController controller) {
  }

  /**
   * Player state events are ignored; mode is kept by the button handlers.
   */
  public void stateUpdated(BasicPlayerEvent event) {
  }

  // KeyListener implementation -------------------------------------------------
  public void keyPressed(KeyEvent e) {

    // Space stamps a time, Up and Down move the selection, and Enter syncs playback to the
    // selected row.
    int keyCode = e.getKeyCode();
    if (keyCode == KeyEvent.VK_SPACE) {
      captureTime();
    } else if (keyCode == KeyEvent.VK_UP) {
      selectPreviousRow();
    } else if (keyCode == KeyEvent.VK_DOWN) {
      selectNextRow();
    } else if (keyCode == KeyEvent.VK_ENTER) {
      doTimeSync();
    }

    // Whenever the selected row is a multiple of 20, the view scrolls to show the cell 20 rows
    // below, paging ahead as capture moves down. No selection gives -1, which never matches.
    int row = table.getSelectedRow();
    if (row % 20 == 0) {
      table.scrollRectToVisible(table.getCellRect(table.getSelectedRow() + 20,
        0, false));
    }

  }

  /**
   * Declares that playback is now at the selected row's tag: syncOffset becomes the tag minus
   * progressMS, auto-scroll may resume, and the selection moves to the next row. Example: a tag of
   * 45000 with progressMS 44800 gives an offset of 200.
   */
  private void doTimeSync() {

    int row = table.getSelectedRow();
    if (row < 0) {
      return;
    }
    long timestamp = ( (Long) (table.getModel().getValueAt(row, 1))).longValue();
    syncOffset = timestamp - progressMS;
    waitForSync = false;
    row++;
    if (table.getRowCount() > row) {
      table.setRowSelectionInterval(row, row);
    }
    table.requestFocus();
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  // File chooser filter for .trk files, optionally also .mp3 files
  class TrkFileFilter extends FileFilter {

    /**
     * Texts shown in the chooser's filter list for the two filter types.
     */
    private static final String description1 = "Track Files: *.trk";
    private static final String description2 = "Track or MP3 Files: *.trk or *.mp3";

    private String description;
    /**
     * TRK_ONLY or TRK_MP3; any other value falls back to accepting both extensions.
     */
    int type;

    public TrkFileFilter(int type) {
      this.type = type;
      if (type == TRK_ONLY) {
        description = description1;
      } else {
        description = description2;
      }
    }

    /**
     * Directories always pass, so the user can navigate. indexOf > 0 accepts the extension
     * anywhere after the first character, so 'song.trk.bak' passes while a file named just '.trk'
     * does not.
     */
    public boolean accept(File f)
    {
      if (f.isDirectory()) {
        return true;
      }

      if (type == TRK_ONLY) {
        if (f.getName().toLowerCase().indexOf(".trk") > 0) {
          return true;
        }
      } else {
        if (f.getName().toLowerCase().indexOf(".trk") > 0) {
          return true;
        }

        if (f.getName().toLowerCase().indexOf(".mp3") > 0) {
          return true;
        }
      }

      return false;
    }

    public String getDescription()
    {
      return description;
    }
  }

}
