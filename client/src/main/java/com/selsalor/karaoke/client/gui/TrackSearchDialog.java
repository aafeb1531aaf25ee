/*
 * A Swing dialog where the user types search text and picks one of four columns to search in; the
 * caller shows it and, once it closes, reads the choice through getSearchParams. The four
 * checkboxes share one ButtonGroup, so they act as radio buttons and at most one is selected at a
 * time. Both buttons dispose the dialog. Cancel also empties the text first, so a cancelled dialog
 * later reports an empty search string.
 */
package com.selsalor.karaoke.client.gui;

/**
 * This class presents the user with a dialog offering a few search options
 * to lookup tracks.
 */
public class TrackSearchDialog extends javax.swing.JDialog 
{
    /**
     * Makes the four column checkboxes mutually exclusive; selecting one deselects the others.
     */
    private javax.swing.ButtonGroup btnGroup;
    
    private javax.swing.JCheckBox boxAlbum;
    private javax.swing.JCheckBox boxMusic;
    private javax.swing.JCheckBox boxSinger;
    private javax.swing.JCheckBox boxTitle;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnSearch;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextPane jtfSearchText;
    
    public TrackSearchDialog(java.awt.Frame parent, boolean modal) 
    {
        super(parent, modal);
        initComponents();
        // The group can only be filled after initComponents, because that is where btnGroup and
        // the boxes are created; reversing the order would fail on null fields.
        btnGroup.add(boxTitle);
        btnGroup.add(boxSinger);
        btnGroup.add(boxAlbum);
        btnGroup.add(boxMusic);
    }
    
    /**
     * Returns {column, text}. Because the boxes are grouped, at most one branch matches; params[0]
     * stays null if none is selected. Example: the "Singers" box checked with text "love" gives
     * {"Singer", "love"}. The label reads "Singers" but the returned value is "Singer".
     */
    public String[] getSearchParams()
    {
        String[] params = new String[2];
        if (boxTitle.isSelected())
            params[0] = "Title";
        if (boxAlbum.isSelected())
            params[0] = "Album";
        if (boxMusic.isSelected())
            params[0] = "Music";
        if (boxSinger.isSelected())
            params[0] = "Singer";
        // Read after the dialog is disposed; if the user pressed Cancel, the text was cleared and
        // this is empty.
        params[1] = jtfSearchText.getText();
        
        return params;
    }
    
    private void initComponents() 
    {
        btnGroup = new javax.swing.ButtonGroup();
        jtfSearchText = new javax.swing.JTextPane();
        btnSearch = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        boxTitle = new javax.swing.JCheckBox();
        boxSinger = new javax.swing.JCheckBox();
        boxAlbum = new javax.swing.JCheckBox();
        boxMusic = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Search Tracks");
        // With no layout manager, every component is placed by its setBounds call, so moving one
        // means editing its coordinates by hand.
        getContentPane().setLayout(null);

        jtfSearchText.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        getContentPane().add(jtfSearchText);
        jtfSearchText.setBounds(90, 30, 190, 20);

        btnSearch.setText("Search");
        btnSearch.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                btnSearchActionPerformed(evt);
            }
        });

        getContentPane().add(btnSearch);
        btnSearch.setBounds(90, 140, 100, 29);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText("Search For:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(0, 30, 80, 16);

        // Title starts selected so getSearchParams has a column even if the user never touches the
        // boxes.
        boxTitle.setSelected(true);
        boxTitle.setText("Title");
        boxTitle.setFocusCycleRoot(true);
        boxTitle.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                boxTitleActionPerformed(evt);
            }
        });

        getContentPane().add(boxTitle);
        boxTitle.setBounds(110, 60, 70, 23);

        boxSinger.setText("Singers");
        getContentPane().add(boxSinger);
        boxSinger.setBounds(190, 60, 90, 23);

        boxAlbum.setText("Album");
        getContentPane().add(boxAlbum);
        boxAlbum.setBounds(110, 90, 80, 23);

        boxMusic.setText("Music");
        getContentPane().add(boxMusic);
        boxMusic.setBounds(190, 90, 80, 23);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("In Column:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(0, 60, 80, 16);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                btnCancelActionPerformed(evt);
            }
        });

        getContentPane().add(btnCancel);
        btnCancel.setBounds(190, 140, 90, 29);

        setSize(new java.awt.Dimension(327, 224));
        // Passing null centres the dialog on the screen rather than over the parent frame.
        setLocationRelativeTo(null);
    }
    
    /**
     * Clearing the text before disposing is what lets the caller see an empty search string after
     * a cancel.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)
    {
        jtfSearchText.setText("");
        dispose();
    }
    
    private void boxTitleActionPerformed(java.awt.event.ActionEvent evt)
    {
    }
    
    /**
     * Leaves the text and selection intact, so a modal show() returns and getSearchParams reports
     * what the user entered.
     */
    private void btnSearchActionPerformed(java.awt.event.ActionEvent evt)
    {
        dispose();
    }
    
    public static void main(String[] args) 
    {
        // Opens the dialog modally over a throwaway frame for standalone viewing.
        new TrackSearchDialog(new javax.swing.JFrame(), true).show();
    }
    
}
