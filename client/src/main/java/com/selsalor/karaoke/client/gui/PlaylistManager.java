/*
 * Lets the user build or edit a named playlist by moving tracks between two lists: downloaded
 * tracks, read from SubscriptionPlaylist, and the playlist being built. Add and Remove move the
 * selected entries from one DefaultListModel to the other and re-sort the list that receives them.
 * Save writes the playlist as name=track1:track2 into SELSALOR/playlist.properties, then asks the
 * parent client to refresh its playlist menu. The edit constructor first reads that file and moves
 * the saved tracks across.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.registry.SubscriptionPlaylist;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Use this dialog to create a new playlist
 * - Define name
 * - Select tracks from Downloaded list and move them to the PlayList 
 */
public class PlaylistManager  extends javax.swing.JDialog {

    /**
     * Parent must be a SelsalorKaraokeClient, since both constructors cast it; after a save it
     * refreshes the playlist menu.
     */
    SelsalorKaraokeClient tkClient ;
    /**
     * True only when built by the edit constructor; it skips the replace-existing confirmation on
     * save.
     */
    private boolean editMode=false ; 
    
    
    /** Creates new form PlaylistManager */
    public PlaylistManager(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        tkClient = (SelsalorKaraokeClient)parent ;
        initComponents();
        loadDownloadedTrackList() ;
        
        lstDownloadedTracks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Both lists need a DefaultListModel, since the move, sort and save code cast their models
        // to it.
        lstPlaylistTracks.setModel(new DefaultListModel()) ;
        lstPlaylistTracks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
    }
    
    /**
     * Edit the selected playlist
     * @param parent
     * @param modal
     * @param playlist
     */
    public PlaylistManager(java.awt.Frame parent, boolean modal, String playlist) {
        super(parent, modal);
        tkClient = (SelsalorKaraokeClient)parent ;
        editMode = true ;
        initComponents();
        // The downloaded list must be loaded before preselectTracks so that saved tracks can be
        // taken out of it.
        loadDownloadedTrackList() ;
        
        lstDownloadedTracks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        lstPlaylistTracks.setModel(new DefaultListModel()) ;
        lstPlaylistTracks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jtfName.setText(playlist) ;
        preselectTracks(playlist) ;
        
        
    }
    
    private void loadDownloadedTrackList(){
        //Load the Downloaded Tracks List
        SubscriptionPlaylist subscriptionList = new SubscriptionPlaylist(false);
        ArrayList list = subscriptionList.getList();
        
        DefaultListModel model = new DefaultListModel() ;
        
        for(int i=0 ; i< list.size(); i++){
            String s = (String)list.get(i) ;
            // Each subscription entry holds a name followed by ':'; only the part before the first
            // colon is shown, e.g. "Song A:x" gives "Song A".
            int n = s.indexOf(':') ;
            model.addElement(s.substring(0, n)) ;
        }

        lstDownloadedTracks.setModel(model) ; 
    }
    
    private void preselectTracks(String playlist) {
            
        Properties props = new Properties();
        File propsFile ;
        
        try {
            propsFile = new File("SELSALOR/playlist.properties");
            // With no saved playlists this returns silently and the playlist list stays empty; a
            // read error does the same.
            if (!propsFile.exists()) {
                return;
            }
            try (FileInputStream in = new FileInputStream(propsFile)) {
                props.load(in);
            }
        } catch (Exception e){
            return ;
        }
        
        DefaultListModel modelSource = (DefaultListModel)lstDownloadedTracks.getModel() ;
        DefaultListModel modelTarget = (DefaultListModel)lstPlaylistTracks.getModel() ;
        
        // Tracks are stored colon-separated, the same form getPlaylistTracks writes; the playlist
        // name must be a key in the file.
        String tracks = props.getProperty(playlist) ;
        StringTokenizer tokens = new StringTokenizer(tracks, ":") ;
        
        while(tokens.hasMoreTokens()){
            String track = tokens.nextToken() ;
            // removeElement drops the first matching downloaded entry, so a track is not shown in
            // both lists. A saved track that is no longer downloaded is still added to the
            // playlist.
            modelSource.removeElement(track) ;
            modelTarget.addElement(track) ;
        }
        
        sort(lstPlaylistTracks) ;        
        lstDownloadedTracks.revalidate() ;
        lstPlaylistTracks.revalidate() ;
        
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jtfName = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstDownloadedTracks = new javax.swing.JList();
        btnAdd = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        btnClear = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        lstPlaylistTracks = new javax.swing.JList();
        jLabel3 = new javax.swing.JLabel();
        btnSave = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Organize Favorites With Playlist Manager");
        getAccessibleContext().setAccessibleName("Create New Playlist");
        // Null layout: every component is placed by its own setBounds call below.
        jPanel1.setLayout(null);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Playlist Name:");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(150, 20, 120, 20);

        jPanel1.add(jtfName);
        jtfName.setBounds(280, 20, 260, 20);

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Downloaded Tracks");
        jPanel1.add(jLabel2);
        jLabel2.setBounds(30, 60, 300, 15);

        jScrollPane1.setViewportView(lstDownloadedTracks);

        jPanel1.add(jScrollPane1);
        jScrollPane1.setBounds(30, 80, 300, 430);

        btnAdd.setText("> ADD >");
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        jPanel1.add(btnAdd);
        btnAdd.setBounds(340, 130, 130, 23);

        btnRemove.setText("< REMOVE <");
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });

        jPanel1.add(btnRemove);
        btnRemove.setBounds(340, 170, 130, 23);

        btnClear.setText("<<< CLEAR <<<");
        btnClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });

        jPanel1.add(btnClear);
        btnClear.setBounds(340, 210, 130, 23);

        jScrollPane2.setViewportView(lstPlaylistTracks);

        jPanel1.add(jScrollPane2);
        jScrollPane2.setBounds(478, 80, 300, 430);

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Tracks In Playlist");
        jPanel1.add(jLabel3);
        jLabel3.setBounds(480, 60, 300, 15);

        btnSave.setText("Save");
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        jPanel1.add(btnSave);
        btnSave.setBounds(310, 520, 80, 30);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        jPanel1.add(btnCancel);
        btnCancel.setBounds(420, 520, 80, 30);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
        Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();
                // Centres an 800x600 dialog; on a 1920x1080 screen its corner lands at (560, 240).
                setBounds((screenSize.width-800)/2,(screenSize.height-600)/2,800,600);
    }









    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed
        //Save the new list of tracks with the given name
        
        if(lstPlaylistTracks.getModel().getSize()<1){
            JOptionPane.showMessageDialog(this, "Please ADD a few tracks to the playlist", "Playlist Is Empty", JOptionPane.INFORMATION_MESSAGE);
            return ;
        }
        
        // Trimmed, so a name of only spaces counts as blank and is refused.
        String playlist = jtfName.getText().trim() ;
        if(playlist.length() < 1){
            JOptionPane.showMessageDialog(this, "Please provide a name for your playlist", "Playlist Name Required", JOptionPane.INFORMATION_MESSAGE);
            return ;
        }

        try {
            File propsFile = new File("SELSALOR/playlist.properties") ;
            if(!propsFile.exists()){
                propsFile.createNewFile() ;
            }
            
            // The existing file is loaded first so other playlists are kept when the whole set is
            // stored back.
            Properties props = new Properties() ;
            try (FileInputStream in = new FileInputStream(propsFile)) {
                props.load(in) ;
            }
            
            // Only a new playlist asks before overwriting; in edit mode the entry is rewritten
            // directly. Renaming while editing adds a new key and leaves the old one in place.
            if(props.containsKey(playlist) && !editMode){
                int status = JOptionPane.showConfirmDialog(this, 
                        "The playlist "+ playlist + " already exists." +
                        "\nDo you want to replace it with your new track selection?", 
                        "Replace Playlist?", 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE) ;
                if(status == JOptionPane.NO_OPTION) return ;
            }

            props.put(playlist, getPlaylistTracks()) ;
            try (FileOutputStream out = new FileOutputStream(propsFile)) {
                props.store( out , "This file is auto-generated by Songbook Studio.");
            }
            // Called only after the file is written, so the refreshed menu reflects the saved
            // list.
            tkClient.updatePlaylistMenu()  ;
            
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the dialog stays open; the dispose below runs only after a successful
            // save.
            JOptionPane.showMessageDialog(this, "Please make sure that the hard disk is writeable and not full.", "Error: Could not save playlist " + playlist, JOptionPane.ERROR_MESSAGE);
            return ;
        }
        
        dispose() ;

    }//GEN-LAST:event_btnSaveActionPerformed

    private void btnClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearActionPerformed
        int n = lstPlaylistTracks.getModel().getSize() ;
        // Selects every row and reuses the remove handler, so Clear follows the same move-and-sort
        // path and shows the same empty-selection message.
        lstPlaylistTracks.setSelectionInterval(0, n-1) ;
        btnRemoveActionPerformed(null) ;
    }//GEN-LAST:event_btnClearActionPerformed


    private void btnRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveActionPerformed
        ListSelectionModel selection = lstPlaylistTracks.getSelectionModel();
        if(selection.isSelectionEmpty()){
            JOptionPane.showMessageDialog(this, "Please select one or more tracks from the Playlist first","No track selected", JOptionPane.INFORMATION_MESSAGE) ;
            return;
        }
        
        DefaultListModel modelSource = (DefaultListModel)lstPlaylistTracks.getModel() ;
        DefaultListModel modelTarget = (DefaultListModel)lstDownloadedTracks.getModel() ;
        
        String track ;
        // Walks from the highest selected index down, so each removal shifts only rows already
        // handled. With selection {1,3}, index 3 is removed before 1, and both still point at the
        // intended tracks. isSelectedIndex skips the gaps between separate intervals.
        for(int i=selection.getMaxSelectionIndex(); i>=selection.getMinSelectionIndex() ; i--){
            if(selection.isSelectedIndex(i)){
                track = (String) modelSource.remove(i) ;
                modelTarget.addElement(track) ;
            }
        }
        
        sort(lstDownloadedTracks) ;        
        lstDownloadedTracks.revalidate() ;
        lstPlaylistTracks.revalidate() ;
    }//GEN-LAST:event_btnRemoveActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose() ;
    }//GEN-LAST:event_btnCancelActionPerformed

    /** Move track(s) from Downloaded to Playlist,
     * if no track is selected a message is shown instead.
     */
    private void btnAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddActionPerformed
        ListSelectionModel selection = lstDownloadedTracks.getSelectionModel();
        if(selection.isSelectionEmpty()){
            JOptionPane.showMessageDialog(this, "Please select one or more tracks from the Downloaded Tracks list first","No track selected", JOptionPane.INFORMATION_MESSAGE) ;
            return;
        }
        DefaultListModel modelSource = (DefaultListModel)lstDownloadedTracks.getModel() ;
        DefaultListModel modelTarget = (DefaultListModel)lstPlaylistTracks.getModel() ;
        
        String track ;
        // Same downward walk as in remove, so earlier removals never shift indices still to be
        // visited.
        for(int i=selection.getMaxSelectionIndex(); i>=selection.getMinSelectionIndex() ; i--){
            if(selection.isSelectedIndex(i)){
                track = (String) modelSource.remove(i) ;
                modelTarget.addElement(track) ;
            }
        }
        
        sort(lstPlaylistTracks) ;        
        lstDownloadedTracks.revalidate() ;
        lstPlaylistTracks.revalidate() ;
    }//GEN-LAST:event_btnAddActionPerformed


    /** SORT A JLIST */
    private void sort(JList list){
        // Empties the model into a TreeSet and refills it in set order. That order is natural
        // String order, case-sensitive, and equal entries collapse to one: "b","A","a","b" becomes
        // "A","a","b".
        DefaultListModel model = ((DefaultListModel)list.getModel()) ;
        TreeSet set = new TreeSet() ;

        String s ;
        int i, n = model.size();
        
        //Remove tracks backwards and sort alphabetically in the set
        for (i=n-1;i>=0; i--){
            s = (String)model.remove(i) ;
            set.add(s) ;
        }
        
        Iterator iter = set.iterator() ;
        i=0 ;

        //Add track back to the list (they are sorted now in the set)
        while(iter.hasNext()){
            s = (String)iter.next() ;
            model.add(i++,s) ;
        }
                
    }

    /**
     * Joins the playlist entries with ':' and no trailing separator, e.g. ["x","y"] gives "x:y".
     * preselectTracks splits on the same character, so a name that contains ':' reads back as two
     * tracks.
     */
    private String getPlaylistTracks(){
        String list = new String();
        DefaultListModel model = ((DefaultListModel)lstPlaylistTracks.getModel()) ;
        
        int n= model.size() ;
        for(int i=0; i<n; i++){
            list+= (String) model.get(i) ;
            if(i<n-1){
                list += ":" ;
            }
        }

        return list ;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnClear;
    private javax.swing.JButton btnRemove;
    private javax.swing.JButton btnSave;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextField jtfName;
    private javax.swing.JList lstDownloadedTracks;
    private javax.swing.JList lstPlaylistTracks;
    // End of variables declaration//GEN-END:variables

}
