/*
 * Stores subscription tracks as a sorted map from track key to track info, serialized under
 * SELSALOR as a UID, a Long save time and the TreeMap, written and read in that order. The map
 * field is static, so all instances share one map. Constructing a new instance reloads that map
 * for every instance, and save writes the shared map with the saving instance's own UID. getTrack
 * matches a prefix against the values, while hasKey and deleteTrack match keys exactly.
 */
package com.selsalor.karaoke.client.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

public class SubscriptionPlaylist {
	/**
	 * A failed read returns before tmap is reassigned, so a construction whose file cannot be read
	 * keeps the map an earlier instance loaded.
	 */
	private static TreeMap tmap;
	UID uid;

	private final static String PLAYLIST = "SELSALOR/subscription_playlist_v30";

	public SubscriptionPlaylist(boolean flagDownloadMode) {
		load(flagDownloadMode);
	}

	private void load(boolean flagDownloadMode) {
		long playlistTStamp;
		long now;

		File playlist = new File(PLAYLIST);
		boolean flagNewPlaylist = false;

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
			// Without a file, the shared map is replaced by an empty one, discarding whatever
			// another instance held in memory.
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
				JOptionPane.showMessageDialog(null, "Please download a Subscription Track using the Download button", "Subscription Tracks Playlist Is Empty" , JOptionPane.ERROR_MESSAGE);
				return;
			}

			if ( tmap == null ) {
				JOptionPane.showMessageDialog(null,"Your playlist is corrupted. You may have to delete the file and download tracks again." , "Error! Could not read playlist "+playlist.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
			}
		}
		playlistTStamp = tstamp;

		now = System.currentTimeMillis();
		// Same clock rule as the other playlists: a save time more than one day later than now,
		// such as now plus 2 days, nulls the shared map.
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
		System.out.println("added track "+track+" === "+trackInfo);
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

	/**
	 * Scans the entries in ascending key order and returns the first value that starts with
	 * trackName. With values "song1.mp3" and "song10.mp3", the name "song1" matches whichever of
	 * them has the smaller key.
	 */
	public String getTrack(String trackName) {
		if ( tmap == null ) {
			System.out.println("tmap is null");
			return null;
		}

		Set keySet = tmap.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value = (String) tmap.get(key);
			System.out.println("comparing "+trackName+" === "+value);
			if ( value.startsWith(trackName) ) {
				return value;
			}
		}
		System.out.println("found no match for "+trackName);
		return null;
	}



	/**
	 * Walks every key and reports exact equality with trackFilename; it returns false while the
	 * map is null.
	 */
	public boolean hasKey(String trackFilename) {
		if ( tmap == null ) {
			return false;
		}

		Set keySet = tmap.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if ( key.equals(trackFilename) ) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Deletes the file at filename only when track is an existing key, then drops the entry from
	 * the shared map. The file deletion takes effect at once, but the map change persists only
	 * after save.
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
			// The UID belongs to the instance, not to the shared map, so an instance that never
			// read a file writes a newly created UID.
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
