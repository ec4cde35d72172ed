/*
 * Supplies javax.sound with one mixer whose clips make no sound but record, when started, the byte
 * length of their sound in a static list shared by every clip in the JVM, which tests read through
 * soundsStarted and lastSoundBytes. The provider answers every lookup with the same SpeakerMixer,
 * which accepts only Clip requests and returns a fresh SilentClip for each. A clip copies its
 * bytes on open, adds one entry on start, and reports OPEN, START, STOP and CLOSE events to its
 * listeners. The clip keeps no playback position, so it never ends by itself.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The phone's speaker in the headless tests: a javax.sound mixer (found through META-INF/services) whose clips play
 * silently and are counted, so a test can tell a sound was played. MicroEmulator plays a MIDlet's WAV sounds
 * through such clips; without any mixer the phone would stay mute.
 */
public final class PhoneSpeaker extends MixerProvider {
    /**
     * Mixer.Info's constructor is protected, hence the empty anonymous subclass.
     */
    private static final Mixer.Info INFO = new Mixer.Info("Phone speaker", "tests", "silent, counts its sounds", "1") {
    };
    /**
     * A Clip info with no formats and a zero buffer size, used both as the mixer's only source
     * line and as every clip's own line info.
     */
    private static final Line.Info CLIP = new DataLine.Info(Clip.class, null, 0, AudioSystem.NOT_SPECIFIED);
    /**
     * One mixer for the whole JVM, so every clip it creates counts into the same list.
     */
    private static final SpeakerMixer MIXER = new SpeakerMixer();
    /** Bytes of each sound started so far, in order. */
    private static final List<Integer> started = new ArrayList<Integer>();

    /** How many sounds were started so far (all games of this JVM). */
    static synchronized int soundsStarted() {
        return started.size();
    }

    /** The audio bytes of the last sound started, or -1. */
    static synchronized int lastSoundBytes() {
        return started.isEmpty() ? -1 : started.get(started.size() - 1);
    }

    /**
     * Synchronized on the class, like the two readers, so a count taken by the test matches the
     * clips started on other threads.
     */
    private static synchronized void played(int bytes) {
        started.add(bytes);
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // A null info and this provider's own info both yield the shared mixer; any other info
        // throws.
        if (info == null || info == INFO) {
            return MIXER;
        }
        throw new IllegalArgumentException(String.valueOf(info));
    }

    /** A line with no controls. */
    private abstract static class SilentLine implements Line {
        private final List<LineListener> listeners = new ArrayList<LineListener>();
        boolean open;

        /**
         * Listeners are copied under the lock and called outside it, so a listener may add or
         * remove listeners during update without a ConcurrentModificationException.
         */
        void tell(LineEvent.Type type, long position) {
            List<LineListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<LineListener>(listeners);
            }
            for (LineListener l : copy) {
                l.update(new LineEvent(this, type, position));
            }
        }

        public void open() throws LineUnavailableException {
            open = true;
        }

        /**
         * CLOSE is sent only when the line was open, so a repeated close sends one event.
         */
        public void close() {
            if (open) {
                open = false;
                tell(LineEvent.Type.CLOSE, 0);
            }
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no " + control);
        }

        public void addLineListener(LineListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        public void removeLineListener(LineListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    private static final class SpeakerMixer extends SilentLine implements Mixer {
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {CLIP};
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
            // The second test accepts any request for the Clip class, whatever format or buffer
            // size it names.
            return CLIP.matches(info) || info.getLineClass() == Clip.class;
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("no " + info);
            }
            // Each request gets a new clip; getMaxLines reports no limit to match.
            return new SilentClip();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        /**
         * Fails because isSynchronizationSupported always says no.
         */
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** A clip that holds its sound's bytes and, started, counts it as played; it plays until stopped. */
    private static final class SilentClip extends SilentLine implements Clip {
        private AudioFormat format;
        private byte[] data = new byte[0];
        private boolean running;

        public Line.Info getLineInfo() {
            return CLIP;
        }

        /**
         * The slice is copied, so later changes to the caller's array do not alter the sound; the
         * counted length is length, not data.length.
         */
        public void open(AudioFormat format, byte[] data, int offset, int length) throws LineUnavailableException {
            this.format = format;
            this.data = new byte[length];
            System.arraycopy(data, offset, this.data, 0, length);
            open = true;
            tell(LineEvent.Type.OPEN, 0);
        }

        /**
         * Reads until read returns 0 or -1, buffering the whole stream before opening with its
         * format.
         */
        public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            open(stream.getFormat(), bytes, 0, bytes.length);
        }

        /**
         * Counts only on a start while stopped: start, start, stop, start records two sounds, not
         * three.
         */
        public void start() {
            if (!running) {
                running = true;
                played(data.length);
                tell(LineEvent.Type.START, 0);
            }
        }

        public void stop() {
            if (running) {
                running = false;
                tell(LineEvent.Type.STOP, 0);
            }
        }

        /**
         * Stopping first means listeners of a running clip get STOP before CLOSE.
         */
        public void close() {
            stop();
            super.close();
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public void drain() {
        }

        public void flush() {
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return data.length;
        }

        public int available() {
            return 0;
        }

        public int getFramePosition() {
            return 0;
        }

        public long getLongFramePosition() {
            return 0;
        }

        public long getMicrosecondPosition() {
            return 0;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public int getFrameLength() {
            // Whole frames, rounded down; Math.max keeps a zero or negative frame size from
            // dividing by it. E.g. 8000 bytes of 2-byte frames give 4000 frames.
            return format == null ? 0 : data.length / Math.max(1, format.getFrameSize());
        }

        public long getMicrosecondLength() {
            // E.g. 4000 frames at 8000 frames a second give 500000 microseconds.
            return format == null ? 0 : (long) (getFrameLength() * 1000000L / format.getFrameRate());
        }

        public void setFramePosition(int frames) {
        }

        public void setMicrosecondPosition(long microseconds) {
        }

        public void setLoopPoints(int start, int end) {
        }

        /**
         * The loop count is ignored: looping counts as one start, and it plays until stopped like
         * any start.
         */
        public void loop(int count) {
            start();
        }
    }
}
