/*
 * Keeps a sorted map from track key to track info and persists it by Java serialization to a
 * relative file under SELSALOR. The file holds a UID, a Long save time in milliseconds and the
 * TreeMap, and load reads them in the order save writes them. Load sets the map to null when the
 * UID is missing, when its host name or volume differs from what HostService returns, or when the
 * save time is more than a day ahead of the clock. While the map is null, getList returns null
 * until addTrack creates a new map.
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

public class Playlist {
	TreeMap tmap;
	UID uid;

	private final static String PLAYLIST = "SELSALOR/playlist_v20";

	public Playlist(boolean flagDownloadMode) {
		load(flagDownloadMode);
	}

	private void load(boolean flagDownloadMode) {
		long playlistTStamp;
		long now;

		File playlist = new File(PLAYLIST);
		boolean flagNewPlaylist = false;

		// A missing file gives an empty map and no UID. In download mode an empty file is also
		// created, and a later load fails to deserialize it and shows the empty-playlist dialog.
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
				JOptionPane.showMessageDialog(null, "Please download and add some tracks to your playlist.", "Playlist is empty" , JOptionPane.ERROR_MESSAGE);
				return;
			}

			if ( uid == null ) {
				tmap = null ;
			} else if ( ! uid.getHostname().equals(HostService.getHostName())) {
				tmap = null ;
			} else if ( ! uid.getVolume().equals(HostService.getDiskSerialNumber())) {
				tmap = null ;
			}
			if ( tmap == null ) {
				JOptionPane.showMessageDialog(null,"Your playlist is corrupted. You may have to delete the file and download tracks again." , "Error! Could not read playlist "+playlist.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
			}
		}
		playlistTStamp = tstamp;

		now = System.currentTimeMillis();
		// If the file was saved at time T and the clock now reads T minus 2 days, now plus 1 day
		// is still below T, so the map is dropped. A clock up to one day behind T is accepted.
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
			// The UID is created only on the first save that finds none. The stored time is
			// refreshed on every save, and it is that time the next load checks against the clock.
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
		// deleteOnExit only schedules removal for JVM shutdown, so the file stays readable until
		// then.
		if ( f.exists() ) f.deleteOnExit();
	}

}
