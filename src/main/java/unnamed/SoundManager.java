package unnamed;

public final class SoundManager
{
    private static Controller player;
    public static boolean enabled;
    public static boolean error;
    
    static {
        SoundManager.enabled = false;
        SoundManager.error = false;
    }
    
    public SoundManager() {
        SoundManager.player = new SoundDevice(GameScreen.getInstance);
    }
    
    public final synchronized void setLevel(final int n) {
        SoundManager.error = false;
        if (n <= 4 && n < 4) {
            this.applyLevel(n);
            GameScreen.frameCounter = n;
        }
        else {
            SoundManager.error = true;
            SpriteLoader.reset();
        }
    }
    
    private synchronized void applyLevel(final int n) {
        SoundManager.player.setMode(n);
        switch (n) {
            case 0: {
                SoundManager.player.setPosition(n, 40961);
                break;
            }
            case 1: {
                SoundManager.player.setPosition(n, 40962);
                break;
            }
            case 2: {
                SoundManager.player.setPosition(n, 40963);
                break;
            }
            case 3: {
                SoundManager.player.setPosition(n, 40960);
                break;
            }
        }
        SoundManager.player.clear();
    }
    
    public final synchronized void playEffect(final int n) {
        if (!SoundManager.player.hasKey(n)) {
            SoundManager.player.advance();
            if (SoundManager.enabled) {
                SoundManager.player.setLevel(n);
            }
        }
    }
    
    public static void stopAll() {
        SoundManager.player.advance();
    }
}
