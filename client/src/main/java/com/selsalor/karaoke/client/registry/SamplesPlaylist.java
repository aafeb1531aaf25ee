/*
 * Stores sample tracks as a sorted map from track key to track info, serialized to its own file
 * under SELSALOR as a UID, a Long save time and the TreeMap, in that order for both save and load.
 * Unlike Playlist, load does not compare the UID with HostService, but it still drops the map when
 * the save time is more than a day ahead of the clock. Changes made by addTrack and deleteTrack
 * stay in memory until save rewrites the whole file.
 */
package com.selsalor.karaoke.client.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

public class SamplesPlaylist {
	TreeMap tmap;
	UID uid;

	private final static String PLAYLIST = "SELSALOR/samples_playlist_v30";

	public SamplesPlaylist(boolean flagDownloadMode) {
		load(flagDownloadMode);
	}

	private void load(boolean flagDownloadMode) {
		long playlistTStamp;
		long now;

		File playlist = new File(PLAYLIST);
		boolean flagNewPlaylist = false;

		// Without a file the map starts empty, and uid stays null until the first save creates
		// one.
		if (playlist.exists() == false) {
			if ( flagDownloadMode ) {
				try {
					playlist.createNewFile();
					flagNewPlaylist = true;
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Please make sure that the hard disk is writeable and not full.", "Error: Could not create playlist " + playlist.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
			tmap  = new TreeMap();
			return;
		}

		Long tstamp = null;
		if (flagNewPlaylist == false) {
			try {
				FileInputStream fis = new FileInputStream(playlist);
				ObjectInputStream ois = new ObjectInputStream(fis);
				uid = (UID) ois.readObject();
				tstamp = (Long) ois.readObject();
				tmap = (TreeMap) ois.readObject();
				ois.close();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Please download a Sample Track using the Download button", "Sample Tracks Playlist Is Empty" , JOptionPane.ERROR_MESSAGE);
				return;
			}

			if ( tmap == null ) {
				JOptionPane.showMessageDialog(null,"Your playlist is corrupted. You may have to delete the file and download tracks again." , "Error! Could not read playlist "+playlist.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
			}
		}
		playlistTStamp = tstamp;

		now = System.currentTimeMillis();
		// A file saved at time T is rejected when the clock reads earlier than T minus one day,
		// for example T minus 2 days, and the map becomes null.
		if ( (now + TimeUnit.DAYS.toMillis(1))  < playlistTStamp) {
			tmap = null;
			JOptionPane.showMessageDialog(null,"Please set your computer's date and time correctly." , "Error! Incorrect Date & Time", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void addTrack(String track, String trackInfo) {
		if (tmap == null) {
			tmap = new TreeMap();
		}
		tmap.put(track, trackInfo);
	}


	public ArrayList getList() {
		if ( tmap == null ) return null;
		ArrayList list = new ArrayList(tmap.values());
		return list;
	}

	public int getSize()  {
		if ( tmap == null ) return 0;
		return tmap.size();
	}

	public String getTrack(String trackName) {
		if ( tmap == null ) {
			return null;
		}

		// Looks up the exact key; the cast relies on addTrack having stored String values.
		return (String) tmap.get(trackName);
	}

	/**
	 * The file named by filename is deleted only when track is a key in the map. An unknown track
	 * leaves the disk untouched and returns false, and removing the entry from the map lasts only
	 * once save is called.
	 */
	public boolean deleteTrack(String track, String filename) {
		if (tmap == null) {
			return false;
		}
		if ( tmap.containsKey(track) ) {
			File f = new File(filename);
			if ( f.exists() ) {
				f.delete();
			}
			tmap.remove(track);
			return true;
		}
		return false;
	}

	public boolean save() {

		File playlist = new File(PLAYLIST);
		if (playlist.exists() == false) {
			try {
				playlist.createNewFile();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Please make sure that the hard disk is writeable and not full.", "Error: Could not create playlist " + playlist.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				return false;
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(playlist);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			if ( uid == null ) uid = new UID();
			oos.writeObject(uid);
			oos.writeObject(new Long(System.currentTimeMillis()));
			oos.writeObject(tmap);
			oos.close();
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Please make sure that the hard disk is writeable and not full.", "Error: Could not save playlist " + playlist.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		}

	}

	public static void delete() {
		File f = new File(PLAYLIST);
		if ( f.exists() ) f.deleteOnExit();
	}

}
