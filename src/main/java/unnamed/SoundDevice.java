package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * SoundDevice - plays SoundManager's slots through javax.microedition.media.
 *
 * <p>Each slot keeps its sound's bytes (a WAV of bank 40) and a prefetched player. A
 * player plays once: MicroEmulator closes it when it stops, so the next play of a slot
 * makes a new player from the bytes. Where the phone has no audio line, making or
 * starting a player fails; the failure is caught and that sound stays silent.</p>
 */
public final class SoundDevice implements Controller
{
    private static final String TYPE = "audio/x-wav";

    private final byte[][] sounds = new byte[4][];
    private final Player[] players = new Player[4];
    /** The slot that setMode picked for loading. */
    private int slot;

    /** The canvas is the game's screen; the media API does not need it. */
    public SoundDevice(Canvas owner) {
    }

    /** Picks the slot to load and frees what it held. */
    public void setMode(int mode) {
        this.slot = mode;
        this.sounds[mode] = null;
        if (this.players[mode] != null) {
            this.players[mode].close();
            this.players[mode] = null;
        }
    }

    /** Reads the sound with resource id y into slot x. */
    public void setPosition(int x, int y) {
        try {
            this.sounds[x] = SpriteLoader.readBytes(y);
        } catch (Exception e) {
            this.sounds[x] = null;
        }
    }

    /** Finishes loading the slot setMode picked: makes its player ready to start. */
    public void clear() {
        this.players[this.slot] = prepare(this.sounds[this.slot]);
    }

    /** Plays slot level from its start. */
    public void setLevel(int level) {
        Player p = this.players[level];
        this.players[level] = null;
        if (p == null) {
            p = prepare(this.sounds[level]);
        }
        if (p == null) {
            return;
        }
        try {
            Music.current = new Music(p, level);
            p.start();
        } catch (Exception e) {
            Music.current = null;
            p.close();
        }
    }

    /** Stops what plays. */
    public void advance() {
        if (Music.current != null) {
            Music.current.stop();
        }
    }

    /** Tells whether slot key is playing. */
    public boolean hasKey(int key) {
        Music m = Music.current;
        return m != null && m.slot == key && !m.ended;
    }

    private static Player prepare(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        Player p = null;
        try {
            p = Manager.createPlayer(new ByteArrayInputStream(data), TYPE);
            if (p != null) {
                p.realize();
                p.prefetch();
            }
            return p;
        } catch (Throwable t) {
            if (p != null) {
                p.close();
            }
            return null;
        }
    }
}
