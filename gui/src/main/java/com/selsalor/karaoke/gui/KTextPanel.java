/*
 * Shows a karaoke track as a highlighted lyric line, a row of note names with finger marks, and
 * the line that follows, advancing on its own clock. play() or slowStep() loads the model from the
 * format object, resets the indices and starts a loop thread. Each tick adds 50 ms to timeNow,
 * then calls doTextIndexing, which uses findNextIndex to cut out the current and next lines and
 * picks nowIndex by timestamp, and then repaints. paintComponent reads those indices but also
 * changes state: getNowString, getNextString and getNowNote rewrite lastString, waitTime, note and
 * chord, and getNowNote sounds notes on the channel that only slowStep opens. The loop thread and
 * painting share these fields without locking, and stop() clears both modes so a loop ends at its
 * next check.
 */
package com.selsalor.karaoke.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Scrolling lyric and note display driven by its own thread. Model rows hold the word at [0], its
 * start time in ms as a Long at [1], the note(s) at [2], a chord at [3] and the finger(s) at [5].
 * A word ending in SYLLABLE_BREAK joins the next word with no space, and the SYLLABLE_BREAK is
 * never drawn.
 */
public class KTextPanel extends JPanel 
	implements Runnable
{
	/**
	 * Two-pixel stroke for the underlines and for the connector drawn from the current word to its
	 * note.
	 */
	public static final Stroke LINE_STROKE = new BasicStroke( 2.0f );
	private static final Point gradientStartPoint = new Point( 0, 50 );
	private static final Point gradientEndPoint   = new Point( 50, 0 );
	private static final Color gradientStartColor = Color.black;
	private static final Color gradientEndColor   = new Color( 19, 21, 40  );
	/**
	 * Cyclic gradient that repeats every 50 px along the diagonal from (0,50) to (50,0), black to
	 * dark blue.
	 */
	private static final GradientPaint bgWash = new GradientPaint( gradientStartPoint, gradientStartColor, gradientEndPoint, gradientEndColor, true );
	
	private static final String SPACE = " ";
	private static final String BLANK = "";
	private static final String PIANO = "PIANO";
	
	/**
	 * Upper bound on words per line. A line ends earlier at a long gap, and later if its last word
	 * ends in SYLLABLE_BREAK.
	 */
	private static final int WORDS_PER_LINE = 4;
	private static final String SYLLABLE_BREAK = "|";
	/**
	 * Opened only by slowStep, so in play mode channel stays null and getNowNote draws notes
	 * without sounding them.
	 */
	Synthesizer synth;
	MidiChannel channel;
	
	/**
	 * The last row and note name sent to noteOn, so each note sounds once per row, or once per
	 * change within a comma list.
	 */
	int lastNoteIndex = -1;
	String lastNote = "";
	
	/**
	 * Sleep per tick in step mode. Each tick still adds 50 ms of song time, so 50 plays at normal
	 * speed and 100 at half speed.
	 */
	int stepInterval = 0;
	
	private HashMap imageMap;
	
	/**
	 * Wall-clock time taken when play or slowStep starts; setProgress measures against it.
	 */
	long startTime = 0;
	/**
	 * Song position in ms. Ticks and step-mode countdown paints advance it, and setProgress
	 * overwrites it.
	 */
	private long timeNow;
	
	SelsalorKaraokeFormat tkf;
	Object[][] model;
	/**
	 * The current line is rows [firstIndex, nextIndex) and the following line is [nextIndex,
	 * next2Index). nowIndex is the sung row, or -1 before the line's first word.
	 */
	int firstIndex, nowIndex, nextIndex, next2Index, maxIndex=0;
	long firstTime, nextTime, next2Time, timeLineEnd;

	Font kFont = new Font( "Default", Font.PLAIN, 32 );
	Font nFont = new Font( "Default", Font.PLAIN, 16 );
	
	/**
	 * Each flag keeps one of the two loops in run going; clearing it ends that loop at its next
	 * check.
	 */
	boolean playMode;
	boolean stepMode;
	/** The latest started loop thread; an older one that is still asleep ends at its next tick. */
	private volatile Thread kthread;
	
	/**
	 * Written only by pause.
	 */
	long elapsedTime;

	/**
	 * Countdown in whole seconds, recomputed by getNextString on each paint; 0 hides it.
	 */
	int  waitTime;
	/**
	 * Written by getNowString and then getNowNote during a paint. getPastString and getPastNotes
	 * return it while nowIndex is before the line, so what they show depends on the call order in
	 * paintComponent.
	 */
	String lastString = "";
	/**
	 * The note last chosen by getNowNote, which also turns it off at the start of the next call.
	 * chord keeps the last non-empty chord until a later row has one.
	 */
	String note = null; 
	String chord = null;

	public KTextPanel()
	{
		setBackground( Color.black );
		initImages();
	}

	/**
	 * A call while already playing is ignored. timeNow is not reset here; stop() does that.
	 */
	public void play( Object tkf )
	{
		if( playMode )
		{
			return;
		}
		
		this.tkf = (SelsalorKaraokeFormat) tkf;
		
		model = this.tkf.getTrack();
		maxIndex = model.length;
		firstIndex = 0;
		nowIndex  = -1;
		nextIndex  = 0;
		
		lastString = "";
		// A new thread object makes any older loop see kthread as foreign and exit.
		kthread = new Thread(this);

		startTime = System.currentTimeMillis();
		playMode = true;

		kthread.start();
	}

	/**
	 * Indices go back to the start but model is kept, so a later paint still has rows to read.
	 */
	public void stop()
	{
		playMode = false;
		stepMode = false;
		
		firstIndex = 0;
		nowIndex   = -1;
		nextIndex  = 0;
		
		lastString = "";
		lastNote = "";
		lastNoteIndex = -1;
		timeNow = 0;

		if( synth != null )
		{
			synth.close();
		}
	}

	/**
	 * Clearing playMode ends the run loop. resume() keeps startTime, since the players'
	 * setProgress() reports stand still while paused.
	 */
	public void pause()
	{
		playMode = false;
		elapsedTime = System.currentTimeMillis() - startTime;
	}


	/**
	 * Only playMode is restored, so a paused step run carries on in the play loop at 50 ms ticks.
	 * elapsedTime is not read here.
	 */
	public void resume()
	{
		kthread = new Thread(this);

		playMode = true;

		kthread.start();
	}

	/**
	 * The play loop runs first and the step loop after it. A thread started in step mode skips the
	 * play loop because playMode is false.
	 */
	public void run()
	{
		// The identity check lets a newer thread from play, resume or slowStep take over without
		// stopping this one explicitly.
		while( playMode && kthread == Thread.currentThread() )
		{
			try
			{
				Thread.sleep(50);
				timeNow += 50;

				doTextIndexing();

				repaint();
			} 
			catch ( Exception exe )
			{
				exe.printStackTrace();
			}
		}

		// stepInterval sets the wall time between ticks while song time still moves by 50 ms.
		while( stepMode && kthread == Thread.currentThread() )
		{
			try
			{
				Thread.sleep(stepInterval);
				timeNow += 50;

				doTextIndexing();

				repaint();
			} 
			catch ( Exception exe )
			{
				exe.printStackTrace();
			}
		}
	}

	protected void paintComponent( Graphics g )
	{
		super.paintComponent( g );

		// Nothing to draw until play or slowStep has loaded a model.
		if( model == null )
		{
			System.out.println("paintComponent: model is null");
			return;
		}

		Graphics2D g2d = (Graphics2D)g;
		g2d.setFont( kFont );

		// anti-alias the text and lines
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, 
						RenderingHints.VALUE_ANTIALIAS_ON );

		g2d.setStroke( LINE_STROKE );

		String pastString = getPastString();
		String nowString = getNowString();
		String nextString = getNextString();
		
		// notes mode
		String pastNotes = getPastNotes();
		String nowNote = getNowNote();
		String nextNotes = getNextNotes();
		String nowFinger = getNowFinger();

		// The three word pieces are measured in the lyric font so the line is centred as a whole:
		// with width 800 and 500 px of text, dx is 150.
		int swPast = g2d.getFontMetrics().stringWidth( pastString );
		int swNow  = g2d.getFontMetrics().stringWidth( nowString );
		int swNext = g2d.getFontMetrics().stringWidth( nextString );

		// notes mode
		g2d.setFont( nFont );
		// Note names are measured in the smaller font and centred on their own row at y=160,
		// independent of the lyric centring.
		int nPast = g2d.getFontMetrics().stringWidth( pastNotes );
		int nNow  = g2d.getFontMetrics().stringWidth( nowNote );
		int nNext = g2d.getFontMetrics().stringWidth( nextNotes );

		g2d.setFont( kFont );

		int sw  = swPast + swNow + swNext;
		int dx  = ( getWidth() - sw )/2;
		int dy  = getHeight()/2;

		int nsw = nPast + nNow + nNext;
		int ndx = ( getWidth() - nsw )/2;
		int ndy = 160;

		// While the countdown shows, the current word is neither underlined nor coloured yellow.
		if( waitTime > 0 ) 
		{ 
			// In step mode each paint during a countdown moves song time on by 200 ms, shortening
			// the wait.
			if( stepMode ) timeNow += 200;
			g2d.setColor( Color.RED );
			g2d.drawString( ""+waitTime, getWidth()/2 - 20, dy - 60 );
			// PIANO has no entry in getNoteNumber, so the next noteOff goes to note 0.
			note = PIANO;
		}

		g2d.setColor( Color.GREEN );
		g2d.drawString( pastString, dx, dy );

		g2d.setFont( nFont );
		g2d.drawString( pastNotes, ndx, ndy );

		g2d.setFont( kFont );

		// x positions move past the past text so the current word and note start where it ends.
		dx += swPast;
		ndx += nPast;
		
		// check if now index is in range
		if( nowIndex >= firstIndex && nowIndex <= nextIndex )
		{
			if( waitTime <= 0 )
			{
				g2d.setColor( Color.RED );
				// Red underlines go under the word and its note, plus a line from the middle of
				// the word down to the middle of the note.
				g2d.drawLine( dx, dy+5, dx+swNow-10, dy+5 );

				g2d.drawLine( ndx, ndy+5, ndx+nNow-3, ndy+5 );
				g2d.drawLine( dx+swNow/2, dy-25, ndx+nNow/2, ndy+25 );

				g2d.setColor( Color.YELLOW );
				g2d.setFont( nFont );
				// The note is repeated under the word, and the finger is drawn under the note row.
				g2d.drawString( nowNote, dx+(swNow-nNow)/2, dy + 20 );

				g2d.drawString( nowFinger, ndx+(nNow-10)/2, ndy + 20 );

				g2d.setFont( kFont );
			}
				// This uses whatever colour is active: yellow after the highlight, green when the
				// countdown skipped it.
				g2d.drawString( nowString, dx, dy );
				g2d.setFont( nFont );
				g2d.drawString( nowNote, ndx, ndy );
				g2d.setFont( kFont );

			// An empty note becomes PIANO, which getNoteNumber maps to 0.
			if( note == null || note.equals( BLANK ) )
			{
				note = PIANO;
			}

			// The chord stays on screen after its row has passed, until another row sets one.
			if( chord != null )
			{
				g2d.setColor( Color.RED );
				g2d.drawString( "Chord: "+chord, 40, 75 );
			}
		}

		dx += swNow;
		ndx += nNow;
		g2d.setColor( Color.lightGray );
		g2d.drawString( nextString, dx, dy );

		// notes mode
		g2d.setFont( nFont );
		g2d.drawString( nextNotes, ndx, ndy );
		g2d.setFont( kFont );

		//get the next line
		String nxtline = getNextLine();

		// The next line is centred on its own width, 60 px below the current line.
		sw  = g2d.getFontMetrics().stringWidth( nxtline );
		dx  = ( getWidth() - sw )/2;

		g2d.drawString( nxtline, dx, dy + 60 );
	}

	/**
	 * Moves to a new line on the first tick or once timeNow passes nextTime, then sets nowIndex to
	 * the first row in the line whose time is within 100 ms of timeNow. With rows at 1000, 1500
	 * and 2000, timeNow 1450 gives row 1; at 1700 no row matches, so nowIndex stays 1.
	 */
	private void doTextIndexing()
	{
		// find the current timeNow word/char
		if( nextIndex == 0 )
		{
			findNextIndex();
		}
		else if( timeNow > nextTime )
		{
			findNextIndex();
		}

		// Before the line's first word, nowIndex is -1, which makes getNextString show a
		// countdown.
		long t1 = ((Long)model[firstIndex][1]).longValue();
		if( timeNow >= t1 )
		{
			for( int i=firstIndex; i < nextIndex; i++)
			{
				t1 = ((Long)model[i][1]).longValue();

				if( Math.abs( t1 - timeNow ) < 100 )
				{
					nowIndex = i;
					break;
				}
			}
		}
		else nowIndex = -1;

		// When the following line is empty, as at the end of the track, the row at nextIndex is
		// also tried as the current word.
		if( nextIndex == next2Index && nowIndex < nextIndex && model.length > nextIndex )
		{
			t1 = ((Long)model[nextIndex][1]).longValue();
			if( Math.abs( t1 - timeNow ) < 100 )
			{
				nowIndex = nextIndex;
			}
		}

		// If findNextIndex could not move nextTime forward, as at the last row, this pushes
		// nowIndex past the line, so the whole line draws as past and nothing is highlighted.
		if( timeNow > nextTime + 100 ) nowIndex = nextIndex + 1;
	}

	/**
	 * Joins the words before nowIndex; "hap|", "py", "day" with nowIndex after them give "happy
	 * day ".
	 */
	private String getPastString()
	{
		if( nowIndex < firstIndex ) return lastString;

		String ps = "";
        
		for( int i=firstIndex; i < nowIndex; i++ )
		{
			String ts = (String) model[i][0];
			if( ts.endsWith( SYLLABLE_BREAK ) )
			{
			   int n = ts.length();
               ts = ts.substring( 0, n-1 );

			   ps += ts;
			}
			else 
			{
			   ps += ts + SPACE;
			}
		}

		return ps;
	}

	/**
	 * Besides returning the current word, this stores it in lastString for getPastNotes.
	 */
	private String getNowString()
	{
		if(nowIndex >= firstIndex && nowIndex <= nextIndex)
		{

			String ts = (String) model[nowIndex][0];
			if( ts.endsWith( SYLLABLE_BREAK ) )
			{
			   int n = ts.length();
               ts = ts.substring( 0, n-1 );

			   lastString = ts;
			}
			else 
			{
			   lastString = ts + SPACE;
			}
			return lastString;
		}
		else return "";

	}

	/**
	 * Words after nowIndex up to the line end. Before the line starts it also sets the countdown:
	 * firstTime 5000 and timeNow 2300 give 2 seconds, and under 1 s left gives 0, which hides it.
	 */
	private String getNextString()
	{
		String ns = "";

		if( nowIndex < firstIndex )
		{
			firstTime = ((Long)model[firstIndex][1]).longValue();
			waitTime = (int) (firstTime - timeNow )/1000;
		}
		else
		{
			waitTime = 0;
		}

		for( int i=nowIndex+1; i < nextIndex; i++ )
		{
			String ts = (String) model[i][0];
			if( ts.endsWith( SYLLABLE_BREAK ) )
			{
			   int n = ts.length();
               ts = ts.substring( 0, n-1 );

			   ns += ts;
			}
			else 
			{
			   ns += ts + SPACE;
			}
		}

		// The countdown also reappears once more than 2 s have passed after the line's last word,
		// until the next line begins. Before the first line is found (nextIndex 0) there is no
		// last word yet.
		if( nextIndex > 0 ) timeLineEnd = ((Long)model[nextIndex-1][1]).longValue() + 2000;
		// With the last word at 8000, timeLineEnd is 10000; if the next line starts at 14000,
		// timeNow 11000 shows 3.
		if( timeNow > timeLineEnd && timeNow < nextTime )
		{
			waitTime = (int) (nextTime - timeNow ) /1000;
		}

		return ns;
	}

	/**
	 * Comma lists expand to one name per note. A row with no note makes the whole past row empty.
	 */
	private String getPastNotes()
	{
		if( nowIndex < firstIndex ) return lastString;

		String ps = "";
        
		for( int i=firstIndex; i < nowIndex; i++ )
		{
			String s = (String) model[i][2];
			if( s == null ) return "";

			int n = s.indexOf(',');
			if( n > -1 )
			{
				StringTokenizer tokens = new StringTokenizer( s, "," );
				while( tokens.hasMoreTokens() )
				{
					ps += convertNote(tokens.nextToken().trim()) +" ";
				}
			}
			else ps += convertNote( s ) +" ";
		}

		return ps;
	}

	/**
	 * Runs during painting: it stops the previous note, picks the current one, sounds it if it
	 * changed, records the chord, and leaves the note text in lastString.
	 */
	private String getNowNote()
	{
		if( channel != null )
		{
			channel.noteOff(  getNoteNumber(note) );
		}

		if(nowIndex >= firstIndex && nowIndex <= nextIndex)
		{

			// Rows without a note cell give nothing. Rows that pass this check are read at [3]
			// below, so they need at least four cells.
			if( model[nowIndex].length < 3 ) return "";

			String ns = (String) model[nowIndex][2];
			if( ns == null ) return "";

			// check if notes has comma separated value
			if( ns != null && ns.length() > 0 )
			{
				int n = ns.indexOf(',');
				if( n > -1 )
				{
					StringTokenizer tokens = new StringTokenizer( ns, "," );
					ArrayList list = new ArrayList();
					while( tokens.hasMoreTokens() )
					{
						list.add( tokens.nextToken().trim() );
					}

					int size = list.size();

					// Comma-separated notes share the word's duration evenly: t1=1000, t2=2000 and
					// 4 notes give fraction 250, so timeNow 1600 selects index 2. The last word,
					// with no row after it, lasts 2 s, as a line does after its last word.
					long t1 = ((Long)model[nowIndex][1]).longValue();
					long t2 = nowIndex+1 < model.length ? ((Long)model[nowIndex+1][1]).longValue() : t1 + 2000;
					int fraction = (int) (t2 - t1) / size;

					int index = (int)(timeNow - t1) / fraction;

					if( index >= size ) index = size - 1;
					if( index < 0 ) index = 0;

					note = (String) list.get( index );
				}
				else note = ns.trim();


				// Sounds at velocity 127 when a new row is reached or a different note of the
				// comma list becomes current.
				if( lastNoteIndex < nowIndex || !lastNote.equals( note ) )
				{
					if( channel != null )
					{
						channel.noteOn( getNoteNumber(note), 127);
					}
					lastNoteIndex = nowIndex;
					lastNote = note;
				}
			}
			else 
			{
				note = null;
			}
	
			String ch = (String) model[nowIndex][3];
			if( ch != null && ch.length() > 0 )
			{
				chord = ch;
			}
	
		    // Overwrites the word stored by getNowString, so a later getPastNotes with nowIndex
		    // before the line returns this note text.
		    lastString = convertNote( note ) +" ";
	
			return lastString;
		}
		else return "";
	}


	/**
	 * Note names for the rows after the current one, expanded like getPastNotes; a missing note
	 * empties the row.
	 */
	private String getNextNotes()
	{
		String ns = "";
		for( int i=nowIndex+1; i < nextIndex; i++ )
		{
			String s = (String) model[i][2];
			if( s == null ) 
			{
				return "";
			}

			int n = s.indexOf(',');
			if( n > -1 )
			{
				StringTokenizer tokens = new StringTokenizer( s, "," );
				while( tokens.hasMoreTokens() )
				{
					ns += convertNote( tokens.nextToken().trim()) +" ";
				}
			}
			else ns += convertNote( s ) +" ";
		}

		return ns;
	}

	/**
	 * Chooses the finger for the current moment the same way getNowNote splits a word's time among
	 * comma-separated notes. It needs six cells per row.
	 */
	private String getNowFinger()
	{
		// check the range again for edge condition
		if(nowIndex >= firstIndex && nowIndex <= nextIndex)
		{

			if( model[nowIndex].length < 6 ) return "";

			String nf = (String) model[nowIndex][5];
			if( nf == null ) return "";

			
			// check if fingers has comma separated value
			String finger = "";
			if( nf != null && nf.length() > 0 )
			{
				int n = nf.indexOf(',');
				if( n > -1 )
				{
					StringTokenizer tokens = new StringTokenizer( nf, "," );
					ArrayList list = new ArrayList();
					while( tokens.hasMoreTokens() )
					{
						list.add( tokens.nextToken().trim() );
					}

					int size = list.size();

					long t1 = ((Long)model[nowIndex][1]).longValue();
					long t2 = nowIndex+1 < model.length ? ((Long)model[nowIndex+1][1]).longValue() : t1 + 2000;
					int fraction = (int) (t2 - t1) / size;

					int index = (int)(timeNow - t1) / fraction;

					if( index >= size ) index = size - 1;
					if( index < 0 ) index = 0;

					finger = (String) list.get( index );
				}
				else finger = nf.trim();

			}

			return finger;
		}
		else return "";
	}

	/**
	 * Words of the following line. At the end of the track findNextIndex leaves next2Index on the
	 * last row, so that row is added here. Once the current line is past, the following line is
	 * hidden.
	 */
	private String getNextLine()
	{
		String nxtline = "";

		for( int i=nextIndex; i < next2Index; i++ )
		{
			String ts = (String) model[i][0];
			if( ts.endsWith( SYLLABLE_BREAK ) )
			{
			   int n = ts.length();
               ts = ts.substring( 0, n-1 );

			   nxtline += ts;
			}
			else 
			{
			   nxtline += ts + SPACE;
			}
		}

		if( nowIndex < nextIndex && next2Index + 1 ==  maxIndex ) 
		{
			String ts = (String) model[next2Index][0];
			if( ts.endsWith( SYLLABLE_BREAK ) )
			{
			   int n = ts.length();
               ts = ts.substring( 0, n-1 );

			   nxtline += ts;
			}
			else 
			{
			   nxtline += ts + SPACE;
			}
		}
		else if( nowIndex >= nextIndex ) return "";

		return nxtline;
	}

	/**
	 * Makes the following line current, then takes up to WORDS_PER_LINE words, stopping at a gap
	 * over 1600 ms. With times 0, 500, 1000 and 3000 starting at row 0, the line is rows 0 to 2
	 * and nextTime is 3000. The line then extends through syllable breaks, and the following line
	 * is found the same way with a 2000 ms gap.
	 */
	private void findNextIndex()
	{
		long t1 = 0;
		long t2 = 0;

		firstIndex = nextIndex;
		firstTime = nextTime;

        String lastWord;

		for( int i=0; i < WORDS_PER_LINE; i++ )
		{
			// Stopping on the last row keeps the ++nextIndex read in range; nextTime then stays
			// where it was.
			if( nextIndex + 1 ==  maxIndex ) break;
			if( nextIndex >= model.length ) break;

			t1 = ((Long)model[nextIndex][1]).longValue();
			nextTime = ((Long)model[++nextIndex][1]).longValue();

			//check the gap between each Index
			if( nextTime - t1 > 1600 ) 
			{
				break;
			}
		}

        // If a run of syllable breaks reaches past the end, nextTime keeps the last in-range time.
        lastWord = (String) model[nextIndex-1][0];
		// words ending with SYLLABLE_BREAK continue on the same line
		while( lastWord.endsWith( SYLLABLE_BREAK ) )
		{
			nextIndex++;
			if( model.length > nextIndex )
			{
				nextTime = ((Long)model[nextIndex][1]).longValue();
			}

            lastWord = (String) model[nextIndex-1][0];
		}

		//find the index of the next line
		next2Index = nextIndex;
		next2Time = nextTime;

		for( int i=0; i < WORDS_PER_LINE; i++ )
		{
			// Returning here leaves next2Index on the last row, which getNextLine appends itself.
			if( next2Index + 1 ==  maxIndex ) return;
			if( model.length > next2Index )
			{
				t1 = ((Long)model[next2Index][1]).longValue();
				next2Time = ((Long)model[++next2Index][1]).longValue();
			}

			if( next2Time - t1 > 2000 ) 
			{
				return;
			}
		}

        lastWord = (String) model[next2Index-1][0];
		while( lastWord.endsWith( SYLLABLE_BREAK ) )
		{
			next2Index++;
			if( model.length > next2Index )
			{
				next2Time = ((Long)model[next2Index][1]).longValue();
			}

            lastWord = (String) model[next2Index-1][0];
		}
	}

	/**
	 * Replaces the tick clock with the given time less startTime, so a value equal to the
	 * wall-clock time of play() gives 0.
	 */
	public void setProgress( long milliseconds )
	{
		timeNow = milliseconds - startTime;
	}

	private void initImages()
	{
		imageMap = new HashMap();
	}

	/**
	 * Loads a classpath resource as an icon; any exception is printed and gives null.
	 */
	private ImageIcon getIconImage( String img )
	{
		try
		{
		   return new ImageIcon( this.getClass().getClassLoader().getResource(img) );
		}
		catch( Exception exe )
		{
			exe.printStackTrace();
			System.out.println("Could not load image : " + img);
		}

		return null;
	}

	/**
	 * Splits on whitespace and converts each token, with a trailing space after each.
	 */
	private String convertNoteString( String s )
	{
		StringTokenizer tokens = new StringTokenizer( s );
		String result = "";
		while( tokens.hasMoreTokens() )
		{
			String token = tokens.nextToken();
			result += convertNote(token) + " ";
		}
		return result;
	}

	/**
	 * Drops the octave digit and names flats as listed: "D3b" gives "C#" and "E2b" gives "Eb".
	 * Names outside the table, such as "F4", are printed and returned unchanged.
	 */
	private String convertNote( String s )
	{
		if( s == null ) return "";

	   	if( s.equals("C2") )		return "C";
	   	if( s.equals("D2b") )	return "C#";
	   	if( s.equals("D2") )		return "D";
	   	if( s.equals("E2b") )	return "Eb";
	   	if( s.equals("E2") )		return "E";
	   	if( s.equals("F2") )		return "F";
	   	if( s.equals("G2b") )	return "F#";
	   	if( s.equals("G2") )		return "G";
	   	if( s.equals("A2b") )	return "Ab";
	   	if( s.equals("A2") )		return "A";
	   	if( s.equals("B2b") )	return "Bb";
	   	if( s.equals("B2") )		return "B";

	   	if( s.equals("C3") )		return "C";
	   	if( s.equals("D3b") )	return "C#";
	   	if( s.equals("D3") )		return "D";
	   	if( s.equals("E3b") )	return "Eb";
	   	if( s.equals("E3") )		return "E";
	   	if( s.equals("F3") )		return "F";
	   	if( s.equals("G3b") )	return "F#";
	   	if( s.equals("G3") )		return "G";
	   	if( s.equals("A3b") )	return "Ab";
	   	if( s.equals("A3") )		return "A";
	   	if( s.equals("B3b") )	return "Bb";
	   	if( s.equals("B3") )		return "B";

	   	if( s.equals("C1") )		return "C";
	   	if( s.equals("D1b") )	return "C#";
	   	if( s.equals("D1") )		return "D";
	   	if( s.equals("E1b") )	return "Eb";
	   	if( s.equals("E1") )		return "E";
	   	if( s.equals("F1") )		return "F";
	   	if( s.equals("G1b") )	return "F#";
	   	if( s.equals("G1") )		return "G";
	   	if( s.equals("A1b") )	return "Ab";
	   	if( s.equals("A1") )		return "A";
	   	if( s.equals("B1b") )	return "Bb";
	   	if( s.equals("B1") )		return "B";

	   	if( s.equals("C4") )		return "C";
	   	if( s.equals("D4b") )	return "C#";
	   	if( s.equals("D4") )		return "D";
	   	if( s.equals("E4b") )	return "Eb";
	   	if( s.equals("E4") )		return "E";
		
		System.out.println("returning : "+s);
		return s;
	}

	/**
	 * 50 ms sleeps per 50 ms of song time play at normal speed; slowStep2's 100 ms plays at half
	 * speed.
	 */
	public void slowStep1( Object tkf )
	{
		stepInterval = 50;
		slowStep( tkf );
	}


	public void slowStep2( Object tkf )
	{
		stepInterval = 100;
		slowStep( tkf );
	}

	/**
	 * Sets up the same way as play, but first opens the default synthesizer and uses its first
	 * non-null channel for getNowNote. A call while already stepping is ignored.
	 */
	public void slowStep( Object tkf )
	{
		if( stepMode ) return;

		try
		{
			synth = MidiSystem.getSynthesizer();
			synth.open();
		} 
		catch (MidiUnavailableException mue)
		{
			mue.printStackTrace();
		}

		MidiChannel[] channels = synth.getChannels();
		for (int i = 0; i < channels.length; i++)
		{
			if( channels[i] != null )
			{
				channel = channels[i];
				System.out.println("channel found : " + i );
				break;
			}
			else
			{
				System.out.println("all channels are null" );
			}
		}

		System.out.println("The synth has " + channels.length + " channels");
		
		this.tkf = (SelsalorKaraokeFormat) tkf;
		
		model = this.tkf.getTrack();
		maxIndex = model.length;
		firstIndex = 0;
		nowIndex  = -1;
		nextIndex  = 0;
		
		lastString = "";
		kthread = new Thread(this);

		startTime = System.currentTimeMillis();
		stepMode = true;

		kthread.start();
	}

	/**
	 * Standard MIDI note numbers, with C3 as 60 and A3 as 69. Null, PIANO and unlisted names give
	 * 0.
	 */
	private int getNoteNumber( String note )
	{
		if( note == null ) return 0;

	   	if( note.equals("C1") )		return 36;
	   	if( note.equals("D1b") )		return 37;
	   	if( note.equals("D1") )		return 38;
	   	if( note.equals("E1b") )		return 39;
	   	if( note.equals("E1") )		return 40;
	   	if( note.equals("F1") )		return 41;
	   	if( note.equals("G1b") )		return 42;
	   	if( note.equals("G1") )		return 43;
	   	if( note.equals("A1b") )		return 44;
	   	if( note.equals("A1") )		return 45;
	   	if( note.equals("B1b") )		return 46;
	   	if( note.equals("B1") )		return 47;

	   	if( note.equals("C2") )		return 48;
	   	if( note.equals("D2b") )		return 49;
	   	if( note.equals("D2") )		return 50;
	   	if( note.equals("E2b") )		return 51;
	   	if( note.equals("E2") )		return 52;
	   	if( note.equals("F2") )		return 53;
	   	if( note.equals("G2b") )		return 54;
	   	if( note.equals("G2") )		return 55;
	   	if( note.equals("A2b") )		return 56;
	   	if( note.equals("A2") )		return 57;
	   	if( note.equals("B2b") )		return 58;
	   	if( note.equals("B2") )		return 59;

	   	if( note.equals("C3") )		return 60;
	   	if( note.equals("D3b") )		return 61;
	   	if( note.equals("D3") )		return 62;
	   	if( note.equals("E3b") )		return 63;
	   	if( note.equals("E3") )		return 64;
	   	if( note.equals("F3") )		return 65;
	   	if( note.equals("G3b") )		return 66;
	   	if( note.equals("G3") )		return 67;
	   	if( note.equals("A3b") )		return 68;
	   	if( note.equals("A3") )		return 69;
	   	if( note.equals("B3b") )		return 70;
	   	if( note.equals("B3") )		return 71;

	   	if( note.equals("C4") )		return 72;
	   	if( note.equals("D4b") )		return 73;
	   	if( note.equals("D4") )		return 74;
	   	if( note.equals("E4b") )		return 75;
	   	if( note.equals("E4") )		return 76;

		return 0;
	}
}
