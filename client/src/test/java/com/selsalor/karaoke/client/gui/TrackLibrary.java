/*
 * Builds one track library for the whole test run and starts a StandInServer on it. The static
 * initializer runs once. It writes two track lists, three .trk files made from the bundled
 * test.mp3, and one plain mp3 into a temporary folder, then serves that folder. freshSelsalor is
 * called per test. It rebuilds the working SELSALOR directory with a proxy.properties that names
 * the server's loopback address and port, and nulls URLConnectionManager.instance afterwards.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.gui.SelsalorKaraokeFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import stubs.server.StandInServer;

/**
 * Test helper: one track library folder served by the stand-in server for the whole test run, and
 * a fresh SELSALOR/ whose proxy setting points at it.
 */
final class TrackLibrary {

    /**
     * Colon-separated list lines; the ninth field is the file name that writeTrack creates under
     * subscriptionTracks or sampleTracks.
     */
    static final String HELLO = "Hello Song:First Album:1975:Ann:Bob:Cy:English:Dee:hello.trk:1";
    static final String OTHER = "Other Song:Second:1982:Eve:Fay:Gus:English:Hal:other.trk:1";
    /** Listed, but its file is not in the library. */
    static final String MISSING = "Missing Song:Lost:1990:Ann:Bob:Cy:English:Dee:missing.trk:1";
    static final String SAMPLE = "Sample Song:Free:2001:Ian:Jo:Kim:English:Lu:sample.trk:1";

    /**
     * Set only in the static block. If any step there throws, the ExceptionInInitializerError
     * leaves the class unusable, and each later use fails with NoClassDefFoundError.
     */
    static final Path FOLDER;
    static final StandInServer SERVER;

    static {
        try {
            FOLDER = Files.createTempDirectory("track-lib");
            byte[] mp3;
            // The test.mp3 resource must be on the test classpath; if it is absent, in is null and
            // the NullPointerException surfaces as the initializer error.
            try (InputStream in = TrackLibrary.class.getResourceAsStream("/test.mp3")) {
                mp3 = in.readAllBytes();
            }
            // Every line ends with a newline, the last one included; MISSING is listed here but
            // writeTrack is never called for it.
            Files.writeString(FOLDER.resolve("tracks.list"), HELLO + "\n" + OTHER + "\n" + MISSING + "\n");
            Files.writeString(FOLDER.resolve("samples.list"), SAMPLE + "\n");
            writeTrack("subscriptionTracks/hello.trk", "Hello Song", mp3);
            writeTrack("subscriptionTracks/other.trk", "Other Song", mp3);
            writeTrack("sampleTracks/sample.trk", "Sample Song", mp3);
            // Only hello gets a plain mp3 copy under mp3-2.
            Files.createDirectories(FOLDER.resolve("mp3-2"));
            Files.write(FOLDER.resolve("mp3-2/hello.mp3"), mp3);
            // Port 0 is passed, and freshSelsalor reads the real port back through getPort rather
            // than assuming a number.
            SERVER = new StandInServer(0, FOLDER);
            SERVER.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TrackLibrary() {
    }

    /** A track as the Recorder saves it: rows tagged 300, 700, 1100 and 1500 ms, then the mp3. */
    private static void writeTrack(String name, String title, byte[] mp3) throws Exception {
        SelsalorKaraokeFormat tkf = new SelsalorKaraokeFormat();
        tkf.setTitle(title);
        tkf.setYear("1975");
        tkf.setVocals("Ann");
        tkf.setLyrics("Cy");
        // Tags are written as long literals (300L) and positions as ints, matching the
        // Long/Integer row types; a bare 300 in the tag column would be boxed as Integer.
        tkf.setTrack(new Object[][] {
            {"hel|", 300L, "C3", "", 8192, "1"},
            {"lo", 700L, "D3", "", 8192, "2"},
            {"sing", 1100L, "E3", "", 8192, "3"},
            {"along", 1500L, "F3", "", 8192, "4"}});
        File file = FOLDER.resolve(name).toFile();
        // Creates subscriptionTracks or sampleTracks on first use; the return value is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The serialized object goes first, and the mp3 bytes follow on the same file stream.
            new ObjectOutputStream(fos).writeObject(tkf);
            fos.write(mp3);
        }
    }

    /** Empties SELSALOR/ and writes the proxy setting that points at the stand-in server. */
    static void freshSelsalor() throws Exception {
        // A relative path, so it resolves against the test process's working directory.
        Path selsalor = Path.of("SELSALOR");
        if (Files.exists(selsalor)) {
            try (Stream<Path> paths = Files.walk(selsalor)) {
                // Reverse order puts every child before its parent, so each directory is already
                // empty when deleted; failed deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(selsalor);
        Properties props = new Properties();
        props.put("UseProxy", "true");
        props.put("ProxyServer", "127.0.0.1");
        props.put("ProxyPort", String.valueOf(SERVER.getPort()));
        try (FileOutputStream out = new FileOutputStream("SELSALOR/proxy.properties")) {
            props.store(out, null);
        }
        // Runs after the properties are written, leaving the static instance null for the code
        // under test.
        URLConnectionManager.instance = null;
    }
}
