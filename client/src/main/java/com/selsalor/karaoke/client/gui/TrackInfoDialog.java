/*
 * Displays the eight text fields of a SelsalorKaraokeFormat (title, album, year, language, music,
 * vocals, lyrics and MIDI artist) in a fixed-position form. A caller fills the form with setTkf,
 * shows the dialog, and reads getTkf after it closes. The OK button, or releasing Enter while the
 * dialog has focus, copies each field's text into that object, creating one if needed, and
 * disposes the dialog. The three field action handlers are empty.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.gui.SelsalorKaraokeFormat;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Read-only view of a SelsalorKaraokeFormat. Every text field is non-editable, so OK writes back
 * the values from setTkf, or empty text if none were set.
 */
public class TrackInfoDialog extends JDialog implements KeyListener  {

    /**
     * Holds the object passed to setTkf, which OK updates in place. It stays null until setTkf or
     * OK runs.
     */
    private SelsalorKaraokeFormat tkf ;
    
    /** Creates new form TrackInfoDialog */
    public TrackInfoDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The key listener is attached to the dialog, so Enter reaches keyReleased only while the
        // dialog itself, not a text field, owns the focus. Making the dialog focusable and a focus
        // cycle root lets it hold that focus.
        this.addKeyListener( this );
        this.requestFocus();
        this.setFocusCycleRoot( true );
        this.setFocusable( true );
    }

	private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jtfTitle = new JTextField();
        jtfTitle.setEditable( false );
        jtfAlbum = new JTextField();
        jtfAlbum.setEditable( false );
        jtfYear = new JTextField();
        jtfYear.setEditable( false );
        jtfLanguage = new JTextField();
        jtfLanguage.setEditable( false );
        jtfMusic = new JTextField();
        jtfMusic.setEditable( false );
        jtfLyrics = new JTextField();
        jtfLyrics.setEditable( false );
        jtfVocals = new JTextField();
        jtfVocals.setEditable( false );
        jtfArtist = new JTextField();
        jtfArtist.setEditable( false );
        btnOK = new JButton();

        // A null layout places every component at the absolute bounds given below. Rows are 20
        // pixels apart, from Title at y=80 to MIDI Artist at y=220, so the labels are not added in
        // row order.
        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Track Info Dialog");
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Title");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(0, 80, 70, 15);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Album");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(0, 100, 70, 15);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Language");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(0, 140, 70, 15);

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Music");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(0, 160, 70, 15);

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText("Vocals");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(0, 180, 70, 15);

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText("Lyrics");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(0, 200, 70, 15);

        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel7.setText("MIDI Artist");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(0, 220, 70, 15);

        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel8.setText("Year");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(0, 120, 70, 15);

        getContentPane().add(jtfTitle);
        jtfTitle.setBounds(90, 80, 260, 20);

        jtfAlbum.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jtfAlbumActionPerformed(evt);
            }
        });

        getContentPane().add(jtfAlbum);
        jtfAlbum.setBounds(90, 100, 260, 20);

        getContentPane().add(jtfYear);
        jtfYear.setBounds(90, 120, 260, 20);

        getContentPane().add(jtfLanguage);
        jtfLanguage.setBounds(90, 140, 260, 20);

        getContentPane().add(jtfMusic);
        jtfMusic.setBounds(90, 160, 260, 20);

        jtfLyrics.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jtfLyricsActionPerformed(evt);
            }
        });

        getContentPane().add(jtfLyrics);
        jtfLyrics.setBounds(90, 200, 260, 20);

        jtfVocals.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jtfVocalsActionPerformed(evt);
            }
        });

        getContentPane().add(jtfVocals);
        jtfVocals.setBounds(90, 180, 260, 20);

        getContentPane().add(jtfArtist);
        jtfArtist.setBounds(90, 220, 260, 20);

        btnOK.setText("OK");
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        getContentPane().add(btnOK);
        btnOK.setBounds(180, 250, 60, 23);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        java.awt.Dimension screenSize = toolkit.getScreenSize();
        // Centres a 400 by 350 window. On a 1024 by 768 screen that gives x = (1024-400)/2 = 312
        // and y = (768-350)/2 = 209.
        setBounds((screenSize.width-400)/2, (screenSize.height-350)/2, 400, 350);
	}//GEN-END:initComponents

    private void jtfVocalsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jtfVocalsActionPerformed
    }//GEN-LAST:event_jtfVocalsActionPerformed

    private void jtfLyricsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jtfLyricsActionPerformed
    }//GEN-LAST:event_jtfLyricsActionPerformed

    private void jtfAlbumActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jtfAlbumActionPerformed
    }//GEN-LAST:event_jtfAlbumActionPerformed

    /**
     * A new SelsalorKaraokeFormat is created only if none was set. After OK, getTkf is therefore
     * never null.
     */
    private void btnOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed
    	if( tkf == null )
    		tkf = new SelsalorKaraokeFormat();
    	// Every field is copied, even unchanged ones, so a field empty in the form overwrites the
    	// object's value with empty text.
    	tkf.setAlbum( jtfAlbum.getText() );
    	tkf.setArtist( jtfArtist.getText() );
    	tkf.setLanguage( jtfLanguage.getText() );
    	tkf.setLyrics( jtfLyrics.getText() );
    	tkf.setMusic( jtfMusic.getText() );
    	tkf.setTitle( jtfTitle.getText() );    	
    	tkf.setVocals( jtfVocals.getText() );
    	tkf.setYear( jtfYear.getText() );
        dispose();
        
    }//GEN-LAST:event_btnOKActionPerformed

	/**
	 * @return the tkf
	 */
	public SelsalorKaraokeFormat getTkf() {
		// Before OK this is whatever setTkf received, possibly null. It is the same object the
		// caller passed in, not a copy made here.
		return tkf;
	}

	/**
	 * @param tkf the tkf to set
	 */
	public void setTkf(SelsalorKaraokeFormat tkf) {
		// tkf must be non-null, because its getters are called at once to fill the fields.
		this.tkf = tkf;
		
		jtfAlbum.setText( tkf.getAlbum() );
    	jtfArtist.setText ( tkf.getArtist() );
    	jtfLanguage.setText( tkf.getLanguage() );
    	jtfLyrics.setText( tkf.getLyrics() );
    	jtfMusic.setText( tkf.getMusic() );
    	jtfTitle.setText( tkf.getTitle() );    	
    	jtfVocals.setText( tkf.getVocals() );
    	jtfYear.setText( tkf.getYear() );
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) 
	{
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		// Reacts on release rather than press, and handles only Enter. It runs the same code as
		// the OK button and passes a null event, which that handler does not read.
		int keycode =  e.getKeyCode() ;
		if( keycode == KeyEvent.VK_ENTER)
		{
			btnOKActionPerformed( null );
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {

	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnOK;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JTextField jtfAlbum;
    private JTextField jtfArtist;
    private JTextField jtfLanguage;
    private JTextField jtfLyrics;
    private JTextField jtfMusic;
    private JTextField jtfTitle;
    private JTextField jtfVocals;
    private JTextField jtfYear;
    // End of variables declaration//GEN-END:variables

}
