package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Music - the sound that plays now: its media player and its SoundManager slot.
 *
 * <p>SoundDevice sets {@link #current} when it starts a slot; GolfScreen stops it on each
 * state change. The player's events mark it ended (MicroEmulator's players report no
 * state, so getState() cannot tell).</p>
 */
public final class Music implements PlayerListener
{
    /** The playing sound, or null. Set and cleared on the game's thread only. */
    public static Music current;

    final Player player;
    final int slot;
    /** Set from the player's thread when it ends, stops or fails. */
    volatile boolean ended;

    Music(Player player, int slot) {
        this.player = player;
        this.slot = slot;
        // Registering here lets playerUpdate mark this sound ended.
        player.addPlayerListener(this);
    }

    /** Stops the sound and frees its player; a stopped player is never started again. */
    public void stop() {
        // current is cleared only when it is this sound, so stopping an older sound leaves a newer
        // one current.
        if (current == this) {
            current = null;
        }
        // ended is set before close, so isPlaying reports false at once.
        this.ended = true;
        this.player.close();
    }

    public void playerUpdate(Player p, String event, Object data) {
        // Any of these four events means the sound will not go on playing.
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event)
                || PlayerListener.ERROR.equals(event) || PlayerListener.CLOSED.equals(event)) {
            this.ended = true;
        }
    }
}
