package com.selsalor.karaoke.client.gui;

/**
 * One track of a track list or playlist, made from a line
 * Title:Album:Year:Vocals:Music:Lyrics:Language:Performed by:Track file:Size(MB).
 * A field may be empty; an empty Year or Size reads as 0. toString gives the line back.
 */
public class KTrackInfo {

    private static final String SEPARATOR = ":";
    private static final int FIELD_COUNT = 10;

    private final String[] fields;
    private final Integer year;
    private final Integer fileSize;

    /**
     * @throws IllegalArgumentException when the line does not hold ten fields or its Year or
     *         Size is not a number
     */
    public KTrackInfo(String line) {
        fields = line.split(SEPARATOR, -1);
        if (fields.length != FIELD_COUNT) {
            throw new IllegalArgumentException("Not a track line: " + line);
        }
        year = toInteger(fields[2]);
        fileSize = toInteger(fields[9]);
    }

    private static Integer toInteger(String field) {
        String s = field.trim();
        return s.length() == 0 ? Integer.valueOf(0) : Integer.valueOf(s);
    }

    public String getTitle() {
        return fields[0];
    }

    public String getAlbum() {
        return fields[1];
    }

    public Integer getYear() {
        return year;
    }

    public String getVocals() {
        return fields[3];
    }

    public String getMusic() {
        return fields[4];
    }

    public String getLyrics() {
        return fields[5];
    }

    public String getLanguage() {
        return fields[6];
    }

    public String getPerformedBy() {
        return fields[7];
    }

    public String getFilename() {
        return fields[8];
    }

    /** Size in MB. */
    public Integer getFileSize() {
        return fileSize;
    }

    public String toString() {
        return String.join(SEPARATOR, fields);
    }
}
