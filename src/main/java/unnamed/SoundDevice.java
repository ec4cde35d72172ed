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

    /**
     * Four slots, 0..3; any other slot index throws.
     */
    private final byte[][] sounds = new byte[4][];
    private final Player[] players = new Player[4];
    /** The slot that selectSlot picked for loading. */
    private int loadingSlot;

    /** The canvas is the game's screen; the media API does not need it. */
    public SoundDevice(Canvas owner) {
    }

    /** Picks the slot to load and frees what it held. */
    public void selectSlot(int slot) {
        this.loadingSlot = slot;
        // The old bytes are dropped before loadSound fills the slot again.
        this.sounds[slot] = null;
        if (this.players[slot] != null) {
            // A closed player cannot be started again, so it is dropped from the slot as well.
            this.players[slot].close();
            this.players[slot] = null;
        }
    }

    /** Reads the sound with that resource id into the slot. */
    public void loadSound(int slot, int resourceId) {
        try {
            this.sounds[slot] = SpriteLoader.readBytes(resourceId);
        } catch (Exception e) {
            this.sounds[slot] = null;
        }
    }

    /** Finishes loading the slot selectSlot picked: makes its player ready to start. */
    public void prepareSlot() {
        // If the bytes are missing, this stores null, and play then tries to prepare the slot
        // again.
        this.players[this.loadingSlot] = prepare(this.sounds[this.loadingSlot]);
    }

    /** Plays the slot from its start. */
    public void play(int slot) {
        Player p = this.players[slot];
        // The player is taken out of its slot because it plays only once. The next play of this
        // slot makes a new one.
        this.players[slot] = null;
        if (p == null) {
            p = prepare(this.sounds[slot]);
        }
        if (p == null) {
            return;
        }
        try {
            // current is set before start, so events from start find the sound. If start throws,
            // current is cleared and the player is closed.
            Music.current = new Music(p, slot);
            p.start();
        } catch (Exception e) {
            Music.current = null;
            p.close();
        }
    }

    /** Stops what plays. */
    public void stop() {
        if (Music.current != null) {
            Music.current.stop();
        }
    }

    /** Tells whether the slot is playing. */
    public boolean isPlaying(int slot) {
        Music m = Music.current;
        // Playing means the current sound belongs to this slot and no end event has arrived yet.
        return m != null && m.slot == slot && !m.ended;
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
