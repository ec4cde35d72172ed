/*
 * Abstract base for screens that holds shared flags, a cursor and a timestamp, and declares the
 * key, activation, visibility, init, update and paint hooks that subclasses implement.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
    boolean active;
    public long lastTime;
    public boolean selected;
    public boolean dirty;
    public boolean finished;
    public boolean loaded;
    public boolean pressed;
    public int cursorX;
    public int cursorY;
    
    /**
     * Sets only lastTime and three flags explicitly; selected, dirty, pressed and the cursor keep
     * Java's defaults of false and 0.
     */
    public Screen() {
        this.lastTime = 0L;
        this.active = false;
        this.loaded = false;
        this.finished = false;
    }
    
    protected abstract void handleKey(final int key);
    
    protected abstract void setActive(final boolean active);
    
    protected abstract void setVisible(final boolean visible);
    
    protected abstract void init();
    
    protected abstract void update();
    
    protected abstract void paint(final Graphics g);
}
