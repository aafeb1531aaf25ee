/*
 * Stand-in for a sound device on machines that have none: a SourceDataLine that takes PCM and
 * discards it at the real rate of its format, so the time played follows the clock.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public class SilentLine implements SourceDataLine {

    private final Line.Info info;
    private final Control[] controls = {
        new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") { },
        new FloatControl(FloatControl.Type.PAN, -1f, 1f, 0.01f, -1, 0f, "") { }};
    private AudioFormat format;
    private int bufferSize;
    private volatile boolean open;
    private volatile boolean running;
    /** Frames taken since the line was opened. */
    private long framesTaken;
    /** Clock time at which the frames taken so far are due to have been played. */
    private long dueNanos;

    SilentLine(Line.Info info, AudioFormat format) {
        this.info = info;
        this.format = format;
    }

    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        this.bufferSize = bufferSize > 0 ? bufferSize : (int) (format.getFrameRate() / 2) * format.getFrameSize();
        framesTaken = 0;
        open = true;
    }

    public void open(AudioFormat format) {
        open(format, -1);
    }

    public void open() {
        open(format);
    }

    /**
     * Takes whole frames and blocks until they have had the time they last at the format's rate,
     * unless the line is stopped or flushed meanwhile.
     */
    public int write(byte[] b, int off, int len) {
        int frameSize = Math.max(1, format.getFrameSize());
        // A SourceDataLine throws IllegalArgumentException when len is not whole frames, but this
        // stub drops the partial frame instead, so writing 10 bytes in 4-byte frames returns 8.
        int taken = len - len % frameSize;
        long frames = taken / frameSize;
        synchronized (this) {
            long now = System.nanoTime();
            if (dueNanos < now) {
                dueNanos = now;
            }
            framesTaken += frames;
            dueNanos += (long) (frames * 1e9 / format.getFrameRate());
        }
        long wait;
        while (running && (wait = dueNanos - System.nanoTime()) > 0) {
            try {
                Thread.sleep(Math.min(20, wait / 1000000 + 1));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return taken;
    }

    /**
     * Returns at once, unlike a SourceDataLine's drain, which blocks until its queued data has
     * played.
     */
    public void drain() {
    }

    public synchronized void flush() {
        dueNanos = System.nanoTime();
    }

    public void start() {
        if (!running) {
            synchronized (this) {
                dueNanos = System.nanoTime();
            }
            running = true;
        }
    }

    public void stop() {
        running = false;
    }

    public void close() {
        stop();
        open = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public boolean isOpen() {
        return open;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int available() {
        return bufferSize;
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition() {
        return framesTaken;
    }

    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
    }

    public float getLevel() {
        return 0f;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public Control[] getControls() {
        return controls.clone();
    }

    public boolean isControlSupported(Control.Type type) {
        for (Control c : controls) {
            if (c.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    public Control getControl(Control.Type type) {
        for (Control c : controls) {
            if (c.getType().equals(type)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unsupported control type: " + type);
    }

    /**
     * Listeners are ignored, so no OPEN, START, STOP or CLOSE events ever reach them, unlike a
     * Java Sound line.
     */
    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
