/*
 * Stand-in for a sound device on machines that have none: one mixer offering SourceDataLines
 * (SilentLine) for any PCM format.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SilentMixer implements Mixer {

    private static final int ANY = AudioSystem.NOT_SPECIFIED;
    private static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs",
            "Takes PCM and discards it at the real rate of its format", "1.0") { };
    private static final Line.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true)}, ANY, ANY);

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {LINE_INFO};
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.matches(LINE_INFO);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("Line not supported: " + info);
        }
        AudioFormat format = null;
        if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
            format = ((DataLine.Info) info).getFormats()[0];
        }
        return new SilentLine(LINE_INFO, format);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? ANY : 0;
    }

    /**
     * Always empty here, even while lines from getLine are open, whereas a Java Sound mixer lists
     * its open source lines.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
    }

    public void close() {
    }

    /**
     * Open and close do nothing and this always reports open, unlike a Java Sound mixer, whose
     * state follows open and close.
     */
    public boolean isOpen() {
        return true;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
