package com.selsalor.karaoke.gui;

import java.io.Serializable;

/**
 * A karaoke track: its info and the rows of the table. Each row holds the word, its Long time tag
 * in ms, the note, the chord, its Integer byte position and the fingering. A .trk file is this
 * object serialized, followed by the raw mp3 bytes.
 */
public class SelsalorKaraokeFormat implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String album;
    private String year;
    private String language;
    private String music;
    private String vocals;
    private String lyrics;
    private String artist;
    private Object[][] track;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getVocals() {
        return vocals;
    }

    public void setVocals(String vocals) {
        this.vocals = vocals;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Object[][] getTrack() {
        return track;
    }

    public void setTrack(Object[][] track) {
        this.track = track;
    }
}
