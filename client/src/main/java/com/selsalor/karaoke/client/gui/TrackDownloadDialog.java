/*
 * Shows two tabs of tracks, each in a TrackSelectPanel: subscription tracks at index 0 and free
 * samples at index 1. The caller passes in the playlists and an optional list of tracks to
 * download, shows the dialog, and after it closes reads getTrackSelection. That returns a track
 * only if OK or Enter ended the dialog. Search filters the subscription tab, the toggle button
 * switches between all tracks and those absent from the subscription playlist, and Delete removes
 * a track from the current tab's playlist and saves it. Each action and each tab change rewrites
 * the summary label.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.registry.SamplesPlaylist;
import com.selsalor.karaoke.client.registry.SubscriptionPlaylist;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TrackDownloadDialog extends JDialog implements ChangeListener, KeyListener{
	
	/**
	 * Folder prefixes for the two track types. getTrackType returns the sample prefix only for tab
	 * index 1 and the subscription prefix for any other index. Delete then builds the file path
	 * from that prefix.
	 */
	private static final String TYPE_SAMPLE_TRACKS =  "SELSALOR/sampleTracks";
	private static final String TYPE_SUBSCRIPTION_TRACKS = "SELSALOR/subscriptionTracks";
	
	/** List of all subscription tracks */
	private SubscriptionPlaylist subscriptionPlaylist = null ;
	/** List of all sample tracks */
	private SamplesPlaylist samplesPlaylist = null ;
	
	/**
	 * getTrackSelection returns null while this is false. OK sets it, Delete sets it only while
	 * reading its track, and Cancel clears it.
	 */
	private boolean selectFlag = false ;
	/**
	 * True while the toggle button reads "New Tracks", so its next click shows only new tracks. A
	 * successful search sets it false, so the next click restores the full list instead.
	 */
	private boolean showAllTracks = true ;
	TrackSelectPanel tspSamples ;
	TrackSelectPanel tspSubscription ;
	/**
	 * Tracks offered for download, set by setSubscriptionTracks and read as KTrackInfo entries by
	 * showNewTracks. While null, search and showAllTracks use the subscription playlist as the
	 * full list.
	 */
	ArrayList tracksToDownload = null ;
    /** Creates new form TrackDownloadDialog */
    public TrackDownloadDialog( Frame parent, boolean modal ) {
        super( parent, modal );
        initComponents();
        
        // The order of the adds fixes the tab indices that every index check here relies on:
        // subscription is 0, samples is 1.
        tspSubscription = new TrackSelectPanel();
        tabs.add( "Subscription Tracks", tspSubscription );
        tspSubscription.setParent(this);
        
        tspSamples = new TrackSelectPanel() ;
        tabs.add( "Free Sample Tracks", tspSamples );
        tspSamples.setParent(this);
        
        // Tab changes go to stateChanged, which swaps the summary text and shows Search only on
        // the subscription tab. Key presses on the tab strip go to keyPressed, which hands focus
        // to the current panel.
        tabs.addChangeListener(this);
        this.tabs.addKeyListener( this );
        tspSubscription.requestFocus();
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {//GEN-BEGIN:initComponents
        tabs = new javax.swing.JTabbedPane();
        pnlButtons = new javax.swing.JPanel();
        lblSearchText = new javax.swing.JLabel();
        btnDownload = new javax.swing.JButton();
        btnCancal = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();
        btnShow = new javax.swing.JButton();
        btnSearch = new javax.swing.JButton();
        lblSummary = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("");
        getContentPane().add(tabs, java.awt.BorderLayout.CENTER);

        lblSearchText.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnlButtons.add(lblSearchText);

        btnDownload.setText("OK");
        btnDownload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDownloadActionPerformed(evt);
            }
        });

        pnlButtons.add(btnDownload);

        btnCancal.setText("Cancel");
        btnCancal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancalActionPerformed(evt);
            }
        });

        pnlButtons.add(btnCancal);

        btnDelete.setText("Delete");
        btnDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        pnlButtons.add(btnDelete);

        btnShow.setText("New Tracks");
        btnShow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnShowActionPerformed(evt);
            }
        });

        pnlButtons.add(btnShow);

        btnSearch.setText("Search");
        btnSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSearchActionPerformed(evt);
            }
        });

        pnlButtons.add(btnSearch);

        lblSummary.setText("track count");
        pnlButtons.add(lblSummary);

        getContentPane().add(pnlButtons, java.awt.BorderLayout.SOUTH);

        java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
        java.awt.Dimension screenSize = toolkit.getScreenSize();
        // Centres a 640 by 440 window. On a 1024 by 768 screen that gives x = (1024-640)/2 = 192
        // and y = (768-440)/2 = 164.
        setBounds((screenSize.width-640)/2, (screenSize.height-440)/2, 640, 440);
    }//GEN-END:initComponents

	private void btnSearchActionPerformed(ActionEvent evt) {
		//pop up a search dialog	
		TrackSearchDialog dlgSearch = new TrackSearchDialog( (Frame)getParent(), true );		
		// The search dialog is created modal, so show blocks until it closes and the parameters
		// are read only afterwards. Results always go to the subscription table, whichever tab is
		// showing.
		dlgSearch.show();		
		String [] params = dlgSearch.getSearchParams();
		tspSubscription.setTableData( getFilteredList( params ));
	}

	/**
	 * Filters the full list on one column. params[0] names the column (Title, Singer, Album or
	 * Music, in any case) and params[1] holds the keywords, which are lower-cased and trimmed.
	 * Returns the matching KTrackInfo entries. If nothing matches, or the keyword is empty, it
	 * returns the full list. The summary label is set in every case.
	 */
	private ArrayList getFilteredList( String [] params )
	{
		String searchColumn = params[0] ;
		String keyword = params[1].toLowerCase().trim();
		ArrayList filteredList = new ArrayList() ;
		
		ArrayList fullList = null ;
		
		if( tracksToDownload  == null )
			fullList = subscriptionPlaylist.getList();
		else
			fullList = tracksToDownload ;
		
		//main logic - iterate the list and search for the data in appropriate column	
		if( keyword == null || keyword.length() < 1 )
		{
			// An empty keyword returns the unfiltered list and leaves the toggle button and
			// showAllTracks unchanged.
			lblSummary.setText( fullList.size() + " total tracks" );
			return fullList;
		}
		
		// ',' separates alternatives, '&' or '+' requires all keywords
		boolean searchOR = false;
		boolean searchAND = false;		
		// '+' and '&' both mean AND. For example "love + rain" becomes "love & rain", which splits
		// into "love " and " rain". Each part is trimmed when compared, so a title "rain of love"
		// matches.
		keyword = keyword.replace( '+', '&' );
		
		ArrayList keywordList = new ArrayList() ; 
		// A comma wins over '&': "a,b&c" gives OR over "a" and "b&c". The separator must come
		// after the first character, so ",rock" stays one literal keyword.
		if( keyword.indexOf( ',' ) > 0 )
		{			
			String [] keys = keyword.split(",");			
			for( int i=0;i< keys.length ; i++ )
			{
				keywordList.add( keys[i] );		
			}			
			searchOR = true;
		}
		else if( keyword.indexOf( '&' ) > 0  )
		{
			String [] keys = keyword.split("&");			
			for( int i=0;i< keys.length ; i++ )
			{
				keywordList.add( keys[i] );		
			}			
			searchAND = true;
		}
		
		// Entries may be KTrackInfo objects or Strings. A String is parsed through the KTrackInfo
		// constructor, and that new object is what goes into the result.
		Iterator iter = fullList.iterator(); 
		while( iter.hasNext()  )
		{
			Object data = iter.next();
			
			KTrackInfo info = null ;
			
			if( data instanceof KTrackInfo )
			{
				info = (KTrackInfo)data ;
			}
			else if( data instanceof String )
			{
				info = new KTrackInfo( (String) data );
			}
			
			String rawdata = null ;
						
			// A column name other than the four below leaves rawdata null, so every entry is
			// skipped and the no-results path follows.
			if( "Title".equalsIgnoreCase( searchColumn ) )
			{
				rawdata = info.getTitle().toLowerCase() ;				
			}
			else if( "Singer".equalsIgnoreCase( searchColumn ) )
			{
				rawdata = info.getVocals().toLowerCase() ;
			}
			else if( "Album".equalsIgnoreCase( searchColumn ) )
			{
				rawdata = info.getAlbum().toLowerCase() ;				
			}
			else if( "Music".equalsIgnoreCase( searchColumn ) )
			{
				rawdata = info.getMusic().toLowerCase() ;				
			}
			if( rawdata == null )
				continue;
			
			// OR mode adds the track once, at the first keyword found anywhere in the column text.
			if( searchOR ) {
				for( int i=0;i< keywordList.size() ; i++ )
				{						
					String k = ((String)keywordList.get( i )).trim();
					if( rawdata.indexOf( k ) >= 0 )
					{						
						filteredList.add( info );
						break ;
					}
				}
			}else if( searchAND){
				// AND mode needs every trimmed keyword to occur as a substring, in any order.
				boolean foundALL = true;
				for( int i=0;i< keywordList.size() ; i++ )
				{						
					String k = ((String)keywordList.get( i )).trim();
					if( rawdata.indexOf( k ) < 0 )
					{						
						foundALL = false;
						break;
					}
				}	
				if( foundALL )
					filteredList.add( info );
			}else 
			{
				// Without separators the whole keyword is a substring test, so "lo" matches "love
				// song".
				if( rawdata.indexOf( keyword ) >= 0 )
				{
					filteredList.add( info );
				}
				else if( rawdata.equalsIgnoreCase( keyword ) )
				{
					filteredList.add( info );
				}
			}			
		}	
		
		//if no match show a message
		if( filteredList.size() ==  0 )
		{
			// With no match the user is warned and the full list is returned, so the table shows
			// all tracks again.
			JOptionPane.showMessageDialog( this, "Please search using another keyword or column.", "No Results Found" , JOptionPane.WARNING_MESSAGE );
			lblSummary.setText( fullList.size() + " total tracks" );
			return fullList ;
		}
		else
		{
			lblSummary.setText( "Found " + filteredList.size() + " matching tracks" );			
			// After a successful filter the toggle offers "All Tracks", so the next click restores
			// the unfiltered list.
			btnShow.setText( "All Tracks" );
			showAllTracks = false ;
			return filteredList;
		}

	}
	
	/**
	 * Flips showAllTracks and the button label first, then shows the matching view. showNewTracks
	 * sets both back if it fails.
	 */
	private void btnShowActionPerformed(ActionEvent evt) {
		if( showAllTracks )
		{
			showAllTracks = false ;
			btnShow.setText( "All Tracks" );
			showNewTracks();
		}
		else if( !showAllTracks )
		{
			showAllTracks = true ;
			btnShow.setText( "New Tracks" );
			showAllTracks();
		}
		
	}

	/**
	 * The flag is set first because getTrackSelection returns null while it is false. It is
	 * cleared again at once, so closing the dialog afterwards selects nothing.
	 */
	private void btnDeleteActionPerformed(ActionEvent evt) {
		selectFlag = true;
		KTrackInfo tinfo = getTrackSelection();
		selectFlag = false;
		if( tinfo  == null )
			return ;
		boolean result = false ;
		String title = tinfo.getTitle();
		// Tab 0 deletes from the subscription playlist and tab 1 from the samples playlist. Any
		// other index does nothing.
		int index = tabs.getSelectedIndex();
		if( index == 0 ) {
			if ( subscriptionPlaylist == null )
				return ;
			String filename = tinfo.getFilename();
			// The file lies in the folder of the tab's track type, where it was stored.
			String filepath = getTrackType() + "/" + filename ;
			result = subscriptionPlaylist.deleteTrack( filename, filepath );
			if( result )
			{
				// The playlist is saved only after a successful delete. The table is then reloaded
				// from the playlist itself, not from tracksToDownload.
				subscriptionPlaylist.save();
				tspSubscription.setTableData( subscriptionPlaylist.getList() );
				JOptionPane.showMessageDialog(this, "Deleted track " + title , "Track Deleted", JOptionPane.INFORMATION_MESSAGE );
				lblSummary.setText( subscriptionPlaylist.getSize() + " Subscription Tracks" );
				repaint();
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Track not found : " + title , "Track Not Deleted", JOptionPane.WARNING_MESSAGE );	
			}			
		}
		else if( index == 1 ){			
			String filename = tinfo.getFilename();
			String filepath = getTrackType() + "/" + filename ;
			result = samplesPlaylist.deleteTrack( filename, filepath );			
			if( result )
			{
				samplesPlaylist.save();				
				tspSamples.setTableData( samplesPlaylist.getList() );
				JOptionPane.showMessageDialog(this, "Deleted track " + title , "Track Deleted", JOptionPane.INFORMATION_MESSAGE );
				lblSummary.setText( samplesPlaylist.getSize() + " Sample Tracks" );
				repaint();
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Track not found : " + title, "Track Not Deleted", JOptionPane.WARNING_MESSAGE );	
			}
			
		}
	}

	/**
	 * Clearing the flag makes getTrackSelection return null once the dialog has closed.
	 */
	private void btnCancalActionPerformed(ActionEvent evt) {
		selectFlag = false ;
		dispose();
	}

	private void btnDownloadActionPerformed(ActionEvent evt) {
		// The flag must be set before dispose, so a caller reading getTrackSelection after the
		// modal dialog returns gets the highlighted track.
		selectFlag = true ;		
		dispose();		
	}
	
	/**
	 * Lets a panel treat Enter the same as OK. The event argument is not used, so null is passed.
	 */
	public void EnterKeyPressed()
	{
		btnDownloadActionPerformed( null );
	}
	
	public void displaySearchText( String text )
    {
    	lblSearchText.setText( text );    	
    }
    
    public void disableDeleteButton()
    {
    	// With Delete hidden, stateChanged takes the subscription count from tracksToDownload
    	// instead of the playlist.
    	btnDelete.setEnabled( false );
    	btnDelete.setVisible(false);
    }
    public void setSampleTracks( ArrayList sampleTracks )
    {
    	tspSamples.setTableData( sampleTracks );
    }        
    public void setSubscriptionTracks( ArrayList subscriptionTracks )
    {
    	// This list becomes the full list for search, "All Tracks" and "New Tracks".
    	tracksToDownload = subscriptionTracks ;
    	tspSubscription.setTableData( subscriptionTracks );
    	lblSummary.setText( subscriptionTracks.size() + " Subscription Tracks" );
    }
    
    public void setSubscriptionPlaylist( SubscriptionPlaylist list )
    {
    	subscriptionPlaylist = list ;
    }
    public void setSamplesPlaylist( SamplesPlaylist list )
    {
    	samplesPlaylist = list ;
    }
    
    public String getTrackType()
    {
    	int index = tabs.getSelectedIndex();
    	if( index == 1 ){
    		return TYPE_SAMPLE_TRACKS ;
    	}
    	else {
    		return TYPE_SUBSCRIPTION_TRACKS ;
    	}
    }
    
    /**
     * Returns null unless selectFlag is set, so Cancel or closing the window yields no track.
     * Otherwise the track comes from the panel of the current tab.
     */
    public KTrackInfo getTrackSelection()
    {
    	if( !selectFlag )
    		return null ;
    	
    	int index = tabs.getSelectedIndex();
    	if( index == 1 ){
    		return tspSamples.getTrackSelection();
    	}
    	else if( index == 0 ){
    		return tspSubscription.getTrackSelection();
    	}
    	else
    		return null;
    }
    
    private void showAllTracks()    {
    	// Always switches to the subscription tab first, because the list shown belongs there.
    	tabs.setSelectedIndex( 0 );
    	// Without a list of tracks to download, the subscription playlist is the full list, as in
    	// getFilteredList.
    	ArrayList fullList = tracksToDownload == null ? subscriptionPlaylist.getList() : tracksToDownload ;
    	tspSubscription.setTableData( fullList );
    	lblSummary.setText( fullList.size() + " Subscription Tracks" );
    }
    /**
     * Shows the tracks from tracksToDownload whose filename does not occur in any downloaded
     * playlist entry. The filename must appear after the first character, e.g. "a.mid" inside
     * "subscriptionTracks/a.mid" at index 19. Any exception leaves the table and summary as they
     * were, and the toggle button offers "New Tracks" again.
     */
    private void showNewTracks()
    {
    	tabs.setSelectedIndex( 0 );
    	try
		{
			ArrayList difflist = new ArrayList();
			
			ArrayList downloadedTracks = subscriptionPlaylist.getList();
			
			for( int i=0;i< tracksToDownload.size() ; i++ )
			{
				KTrackInfo tinfo = (KTrackInfo) tracksToDownload.get(i);
				String track = tinfo.getFilename();
				
				boolean found = false;
				for( int j=0;j< downloadedTracks.size() ; j++ )
				{
					// Playlist entries are cast to String and compared with KTrackInfo filenames.
					// The loop is quadratic in the two list sizes.
					String downloadedTrack = (String)downloadedTracks.get(j);
					if( downloadedTrack.indexOf(track ) > 0 )
					{
						found = true;
						break ;
					}
				}
				if( !found )
					difflist.add( tinfo );				
			}	
			tspSubscription.setTableData( difflist );
	    	lblSummary.setText( difflist.size() + " New Tracks" );
		}
		catch( Exception e )
		{
			showAllTracks = true ;
			btnShow.setText( "New Tracks" );
		}
		    	
    }
    
    public void hideShowbutton()
    {
    	// Hiding the toggle leaves the subscription tab showing the full or searched list only.
    	btnShow.setVisible( false );
    	btnShow.setEnabled( false );
    }
    public static void main( String args[] ) {
        // Runs the dialog without playlists, so Search, Delete and tab changes that read them
        // cannot complete here.
        new TrackDownloadDialog( new javax.swing.JFrame(), true ).show();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancal;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnDownload;
    private javax.swing.JButton btnSearch;
    private javax.swing.JButton btnShow;
    private javax.swing.JLabel lblSearchText;
    private javax.swing.JLabel lblSummary;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JTabbedPane tabs;
    // End of variables declaration//GEN-END:variables

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) 
	{	
		// On the subscription tab the count comes from the playlist while Delete is visible,
		// otherwise from tracksToDownload. The samples tab hides Search because getFilteredList
		// only fills the subscription table.
		int index = tabs.getSelectedIndex() ;
		if( index == 0 )
		{			
			btnSearch.setVisible( true );
			if( btnDelete.isVisible() )
				lblSummary.setText( subscriptionPlaylist.getSize() + " Subscription Tracks" );
			else
				lblSummary.setText( tracksToDownload.size() + " Subscription Tracks" );
		}
		
		if( index == 1 )
		{			
			lblSummary.setText( samplesPlaylist.getSize() + " Sample Tracks" );
			btnSearch.setVisible( false );
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) 
	{
		// Moves focus from the tab strip into the current tab's panel, so keys act on the track
		// table.
		int index = tabs.getSelectedIndex() ;
		if( index == 0 )
		{			
			tspSubscription.setFocus();
		}
		
		if( index == 1 )
		{			
			tspSamples.setFocus();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {

	}

}
