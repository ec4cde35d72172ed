/*
 * Wraps one shared static sound player. loadSlot reads slots 0 to 3, one per call, and treats any
 * slot from 4 upward as the end of loading. playEffect starts an effect only when that effect is
 * not already playing, and enabled gates playback but not stopping.
 */
package unnamed;

public final class SoundManager
{
    /**
     * Static, so all instances and stopAll share it; stopAll needs a SoundManager to have been
     * constructed first.
     */
    private static Controller player;
    public static boolean enabled;
    public static boolean allLoaded;
    
    static {
        SoundManager.enabled = false;
        SoundManager.allLoaded = false;
    }
    
    public SoundManager() {
        SoundManager.player = new SoundDevice(GameScreen.getInstance);
    }
    
    public final synchronized void loadSlot(final int n) {
        SoundManager.allLoaded = false;
        // n <= 4 && n < 4 equals n < 4; for n of 4 or more nothing is read, allLoaded is set and
        // SpriteLoader.reset() runs.
        if (n <= 4 && n < 4) {
            this.readSlot(n);
            GameScreen.soundSlot = n;
        }
        else {
            SoundManager.allLoaded = true;
            SpriteLoader.reset();
        }
    }
    
    /**
     * Selects, loads and prepares the slot on the player; slots 0 to 3 each pass their own fixed
     * id, and any other n still selects and prepares but skips loadSound.
     */
    private synchronized void readSlot(final int n) {
        SoundManager.player.selectSlot(n);
        switch (n) {
            case 0: {
                SoundManager.player.loadSound(n, 40961);
                break;
            }
            case 1: {
                SoundManager.player.loadSound(n, 40962);
                break;
            }
            case 2: {
                SoundManager.player.loadSound(n, 40963);
                break;
            }
            case 3: {
                SoundManager.player.loadSound(n, 40960);
                break;
            }
        }
        SoundManager.player.prepareSlot();
    }
    
    /**
     * Leaves effect n running if it is already playing; otherwise stops the current sound even
     * when disabled, and plays n only when enabled is true.
     */
    public final synchronized void playEffect(final int n) {
        if (!SoundManager.player.isPlaying(n)) {
            SoundManager.player.stop();
            if (SoundManager.enabled) {
                SoundManager.player.play(n);
            }
        }
    }
    
    public static void stopAll() {
        SoundManager.player.stop();
    }
}
