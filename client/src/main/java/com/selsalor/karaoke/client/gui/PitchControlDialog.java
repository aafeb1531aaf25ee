/*
 * Transposes a karaoke track down by 0 to 6 semitones from a modal dialog. Pressing Change Pitch
 * starts a worker thread that runs transpose. It copies the UID and format header of
 * trackType/<original> into a new Transpose.<m|p>N.<original> file, downloads the pitch-shifted
 * mp3 into SELSALOR/transpose.4, appends that mp3, and records the result in a properties file.
 * setTrackInfo and setTrackType must be called before the button is pressed, since transpose reads
 * both. Once the dialog closes, callers read getTransposedTrackname and getTKF for the result.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.registry.UID;
import com.selsalor.karaoke.gui.SelsalorKaraokeFormat;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLConnection;
import java.util.Properties;

import javax.swing.JOptionPane;

public class PitchControlDialog extends javax.swing.JDialog {

  /**
   * Base address; downloadTrack appends the semitone folder and the mp3 name to it.
   */
  private final static String URL_TRACK_LIB= "http://tracks.example:80/track-lib" ;  
  /**
   * Applied to every track read through openTrackStream: classes under com.selsalor.karaoke and
   * java are accepted, and "!*" rejects all others.
   */
  private final static ObjectInputFilter TRACK_FILTER =
          ObjectInputFilter.Config.createFilter("com.selsalor.karaoke.**;java.**;!*");
  /**
   * Set by setTrackInfo; transpose and downloadTrack read the filename and file size from it, so
   * it must be set before Change Pitch is pressed.
   */
  private KTrackInfo trackInfo;
  /**
   * Directory name used as the path prefix for both the source track and the transposed target, as
   * in trackType + File.separator + filename.
   */
  private String trackType;
  long startTime = 0;
  /**
   * Shared between the transpose worker and the ticker thread started in extractMP3; volatile so
   * the ticker sees the false written at the end of transpose and stops.
   */
  volatile boolean progressing = false;
  /**
   * Label text saved before it is replaced by the "Transposing ..." message; extractMP3 reuses it
   * in its already-exists message.
   */
  String title ;
  /**
   * Stays null unless the target file exists when transpose ends; the caller reads it through
   * getTransposedTrackname.
   */
  String transposedTrackname ;
  /**
   * Filled by extractMP3 with the format object read from the source; it stays null if extractMP3
   * returns before that read.
   */
  SelsalorKaraokeFormat tkf ;
    /** Creates new form PitchControlDialog */
    public PitchControlDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The progress bar and OK button stay hidden until transpose swaps them in for the slider
        // and the other two buttons.
        progressBar.setVisible(false);
        btnOK.setVisible(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jSlider1 = new javax.swing.JSlider();
        slider = new javax.swing.JSlider();
        songTitle = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        btnCancel = new javax.swing.JButton();
        btnChangePitch = new javax.swing.JButton();
        btnOK = new javax.swing.JButton();
        progressBar = new javax.swing.JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Pitch Control");
        setModal(true);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The range is -6..0 and the slider snaps to 1-step minor ticks, so transpose always reads
        // a whole number of semitones that is never above zero.
        slider.setMajorTickSpacing(2);
        slider.setMaximum(0);
        slider.setMinimum(-6);
        slider.setMinorTickSpacing(1);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        slider.setToolTipText("Transpose Pitch By Semitones");
        slider.setValue(0);
        slider.setName("Semitones");
        getContentPane().add(slider, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 60, 350, -1));

        songTitle.setText("Song Title (Album)");
        getContentPane().add(songTitle, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 20, 330, 20));

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancel);

        btnChangePitch.setText("Change Pitch");
        btnChangePitch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnChangePitchActionPerformed(evt);
            }
        });
        jPanel1.add(btnChangePitch);

        btnOK.setText("OK");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });
        jPanel1.add(btnOK);

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 150, 460, 70));

        progressBar.setBackground(new java.awt.Color(204, 204, 204));
        progressBar.setForeground(new java.awt.Color(0, 51, 102));
        progressBar.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        progressBar.setName("Transposing Pitch ...");
        progressBar.setStringPainted(true);
        progressBar.setOpaque(true);
        getContentPane().add(progressBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 80, 340, -1));

        pack();
    }

    private void btnOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed
       dispose() ;
    }//GEN-LAST:event_btnOKActionPerformed

    private void btnChangePitchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnChangePitchActionPerformed
        // Runs transpose off the event thread so the modal dialog keeps painting while files are
        // copied and downloaded.
        Thread t1 = new Thread() {

            public void run() {
                transpose() ;
            }
        };
        progressing = true ;
        t1.start() ;
    }//GEN-LAST:event_btnChangePitchActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
       dispose() ;
    }//GEN-LAST:event_btnCancelActionPerformed

    public void setTrackInfo(KTrackInfo trackInfo){
        // The label reads e.g. "Song (Album)"; transpose later saves this text in title.
        songTitle.setText(trackInfo.getTitle() + " (" + trackInfo.getAlbum() + ")") ;
        this.trackInfo = trackInfo;
    }

    public void setTrackType(String trackType){
        this.trackType = trackType;

    }

    /**
     * Null unless a transposed file was present when the last transpose finished.
     */
    public String getTransposedTrackname(){
        return transposedTrackname ;
    }
    
    public SelsalorKaraokeFormat getTKF(){
        return tkf ;
        }
        /**
         * Runs on a worker thread. The order is fixed: extractMP3 writes the header into the
         * target, downloadTrack fills SELSALOR/transpose.4, packageMP3 appends that file, and only
         * then are the temporary files deleted. A failed download drops the target; a transposed
         * track that exists, made now or before, is the one loaded.
         */
        private void transpose() {
        
        
        // The controls stay hidden for the rest of the run, so the pitch cannot be changed and the
        // dialog cannot be cancelled while files are being written.
        btnChangePitch.setVisible(false) ;
        btnCancel.setVisible(false) ;
        slider.setVisible(false) ; 
        progressBar.setVisible(true);
        progressBar.setValue(0) ;
        progressing = true ;
        title = songTitle.getText();
        songTitle.setText("Transposing ... " + title);
        

        // Example: a slider value of -3 with original "song.trk" gives semitoneStr "m3" and target
        // "Transpose.m3.song.trk"; the else branch covers 0 and gives "p0".
        int semitone = slider.getValue() ;
        String originalFilename = trackInfo.getFilename();
        String semitoneStr = "";
        if (semitone < 0) {
            semitoneStr = "m" + Math.abs(semitone);
        } else {
            semitoneStr = "p" + semitone;
        }
        String targetFilename = "Transpose." + semitoneStr + "." + originalFilename ;
        
       startTime = System.currentTimeMillis() ;
       
       //Copy the UID and karaoke header into the target file
       boolean complete = extractMP3(originalFilename, targetFilename);
       // extractMP3 returns false both when the target already exists and when its copy fails, so
       // neither case downloads anything.
       if(complete){
            //Fetch the transposed MP3 for the chosen semitone
            complete = downloadTrack("SELSALOR/transpose.4", trackInfo.getFilename(), "/mp3" + semitone + "/") ;
            //Append the downloaded MP3 to the target file
            if(complete) packageMP3(targetFilename) ;
            else new File(trackType + File.separator + targetFilename).delete();
            //Remove the temporary transpose files
            deleteTransposeFiles();
            //Record the transposed track against the original
            if(complete) updateTransposeDB(originalFilename, semitone, targetFilename);
            // Reached whether the download succeeded or not, so the bar ends full in both cases.
            progressBar.setValue(100) ;
        }
       progressing = false;
       if(complete) songTitle.setText("Transpose complete");
       if(new File(trackType + File.separator + targetFilename).exists()) transposedTrackname = targetFilename ;
       progressBar.setVisible(false) ;
       btnOK.setVisible(true) ;
    }






    /**
     * targetFilename is the local file written, not a track name; a null or empty dlTrack returns
     * false without writing. The local file is overwritten, not appended. True once the whole mp3
     * is written; a failure is shown and gives false.
     */
    private boolean downloadTrack(String targetFilename, String dlTrack , String folderName){
        if(dlTrack == null || dlTrack.length()<1){
            return false;
        }
        
        // The remote file shares the track's base name: "song.trk" becomes "song.mp3", fetched
        // from URL_TRACK_LIB + folderName, e.g. "/mp3-3/song.mp3".
        String  mp3FileName = dlTrack.replace(".trk", ".mp3") ;
        boolean flagSkipDownload = false;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try{
            // The track directory is created if missing. The downloaded bytes go to
            // targetFilename, which resolves against the working directory, not against trackType.
            File dirDownload = new File(trackType);
            if(!dirDownload.exists()){
                dirDownload.mkdir();
            }
            File outFile = new File(targetFilename);
            if (!outFile.exists()){
                outFile.createNewFile();
            }
            if(!flagSkipDownload){
                // FileOutputStream without append truncates, so a transpose.4 left from an earlier
                // run is replaced.
                bos = new BufferedOutputStream(new FileOutputStream(outFile));
            }
            URLConnection urlConnection = URLConnectionManager.getInstance().getURLConnection(URL_TRACK_LIB + folderName +  mp3FileName, true);
            urlConnection.connect();
           
            bis = new BufferedInputStream(urlConnection.getInputStream());
            repaint();
            // The bar is scaled to the track's recorded size times 1,000,000, so a size of 4 gives
            // a maximum of 4,000,000; each chunk read adds its byte count.
            int maxlen = trackInfo.getFileSize().intValue() * 1000000;

            progressBar.setMinimum(0) ;
            progressBar.setMaximum(maxlen) ;
            
            int progress = 0 ;
            int size=8192;
            byte[] bytes = new byte[size];
            int byteCount = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
            // bytes is flushed as soon as it arrives.
            while((byteCount = bis.read(bytes,0,size))>=0){
                bos.write(bytes,0,byteCount);
                bos.flush();
                progress = progress + byteCount ;
                progressBar.setValue(progress) ;
                progressBar.repaint();
            }
            progressBar.setValue(maxlen) ;
            bis.close();
            bos.close();
            return true;
        }catch(Exception e){
            // Closes whichever streams were opened; errors during the close are dropped, so the
            // message below still shows the original error.
            try {
                if(bos != null) bos.close();
                if(bis != null) bis.close();
            } catch (IOException x) {}
            JOptionPane.showMessageDialog(this, "An error occurred: " +e.getMessage(), "Pitch Change Not Complete", JOptionPane.INFORMATION_MESSAGE) ;
            return false;
        }

     

    }

    
    /**
     * Runs cmd and blocks in waitFor until it exits; its error and output streams are each handed
     * to a StreamGobbler thread started before the wait. Exceptions are only printed.
     */
    private void executeProcess(String cmd){
        try {
            Runtime rt = Runtime.getRuntime();

            Process proc = rt.exec(cmd);
            StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR", false);
            StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT", false);
            errorGobbler.start();
            outputGobbler.start();
            proc.waitFor();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false without writing if the target exists. The source holds a UID and then a
     * SelsalorKaraokeFormat, each behind its own stream header, and the target is written in the
     * same layout.
     */
    private boolean extractMP3(String f, String targetFilename) {

        String sourceFile = trackType + File.separator + f ;
        File targetFile = new File(trackType + File.separator +  targetFilename);            

       // Checked before the ticker starts, so an existing target returns with no ticker thread
       // left running.
       if (targetFile.exists()){
            songTitle.setText("Transposed track already exists for " + title);
            return false;
        } 
        
        // Ticker: while progressing is true it adds 1 to the bar each second, so the bar moves
        // during the copy and the download. It stops once transpose clears the flag.
        Thread t2 = new Thread() {

            public void run() {
                while (progressing) {
                    try {
                        Thread.sleep(1000) ;
                    } catch (Exception e) {e.printStackTrace();}
                    progressBar.setValue(progressBar.getValue() + 1);
                }
            }

        };
        
        t2.start() ;
        
        try (FileOutputStream fos = new FileOutputStream(targetFile);
             FileInputStream fis = new FileInputStream(sourceFile)) {
            targetFile.createNewFile() ;
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream (bos);

            // Each object sits behind its own stream header, so a fresh ObjectInputStream is
            // opened on the same file stream for each read, and TRACK_FILTER is set on both.
            ObjectInputStream ois = openTrackStream(fis);

            //Read and write the Unique ID - id
           UID uid = (UID)ois.readObject();
           oos.writeObject(uid);
           oos.flush();

            ois = openTrackStream(fis);
            tkf  = (SelsalorKaraokeFormat)ois.readObject();
            // A second ObjectOutputStream writes a new header before the format object. This
            // reproduces the source layout, so the target reads back the same way.
            oos = new ObjectOutputStream (bos);
            oos.writeObject(tkf);
            oos.flush();
                        
            oos.close();
            bos.flush();
            bos.close();
            fos.flush();
            fos.close();
            ois.close() ;
            fis.close();
            return true ;
        } catch(Exception e){
            e.printStackTrace();
            // The streams are closed by now; the partial target goes, so a retry can write it.
            targetFile.delete();
            JOptionPane.showMessageDialog(this, "An error occurred: " +e.getMessage(), "Pitch Change Not Complete", JOptionPane.INFORMATION_MESSAGE) ;
            return false ;
        }
        
    }
        
    /**
     * Object streams over track data are created here so the class filter is set before the first
     * readObject.
     */
    private static ObjectInputStream openTrackStream(InputStream in) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(in);
        ois.setObjectInputFilter(TRACK_FILTER);
        return ois;
    }

    private void packageMP3(String targetFilename) {
        //Append the new transposed MP3
        File targetFile = new File (trackType + File.separator +  targetFilename);
        File inputFile = new File("SELSALOR/transpose.4");
        // Append mode keeps the UID and header that extractMP3 already wrote, and the mp3 bytes
        // follow them. Failures are only printed, so transpose still records the track.
        try (FileOutputStream fos = new FileOutputStream(targetFile, true);
             FileInputStream fis = new FileInputStream(inputFile)) {
            int size=8192;
            byte[] bytes = new byte[size];
            int byteCount = 0;
            while((byteCount = fis.read(bytes,0,size))>=0){
                fos.write(bytes,0,byteCount);
            }
            fos.flush();
            fos.close();
            fis.close();
        }catch(Exception iox){
            iox.printStackTrace();
        }
       }
    
    
    private void updateTransposeDB(String originalFilename, int semitone, String targetFilename) {
        Properties props = new Properties();
        // A missing file is created first so load has something to read. Entries for other tracks
        // survive because the whole set is loaded and then stored back.
        File propsFile = new File("SELSALOR/tranpose.properties");
        try {
            if (!propsFile.exists()) {
                propsFile.createNewFile();
            }
            try (FileInputStream in = new FileInputStream(propsFile)) {
                props.load(in);
            }
            String tlist = props.getProperty(originalFilename);
            if (tlist == null) {
                tlist = new String();
            } 
            // Entries are appended as >>semitone##targetFilename
            tlist = tlist + ">>" + semitone + "##" + targetFilename;
            // Example: runs at -2 and then -4 on song.trk leave
            // ">>-2##Transpose.m2.song.trk>>-4##Transpose.m4.song.trk" under the key song.trk.
            props.put(originalFilename, tlist);
            try (FileOutputStream out = new FileOutputStream(propsFile)) {
                props.store(out, "This file is auto-generated by Songbook Studio.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Deletes the four fixed scratch paths; deleteFile skips any that are absent.
     */
    private void deleteTransposeFiles(){
        deleteFile("SELSALOR/transpose.1");
        deleteFile("SELSALOR/transpose.2");
        deleteFile("SELSALOR/transpose.3");
        deleteFile("SELSALOR/transpose.4");
    }
    
    private void deleteFile(String fname){
        try{
            File f = new File(fname);
            if(f.exists()){
                f.delete();
            }
        }catch(Exception e){
            e.printStackTrace() ;
        }
    }





    public static void main(String args[]) {
        // Opens the dialog with a new, unshown frame as its parent; no track or track type is set
        // here.
        new PitchControlDialog(new javax.swing.JFrame(), true).show();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnChangePitch;
    private javax.swing.JButton btnOK;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSlider jSlider1;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JSlider slider;
    private javax.swing.JLabel songTitle;
    // End of variables declaration//GEN-END:variables

}
