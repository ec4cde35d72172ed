/*
 * Defines the sprite drawing contract. draw by default calls drawAt with no offset and no flip,
 * and subclasses supply the offsets, size and drawAt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteBase {
    protected SpriteBase() {}
    public void draw(Graphics graphics) {
        drawAt(graphics, 0, 0, 0);
    }

    public abstract int getOffsetX(int flip);
    public abstract int getOffsetY(int flip);
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract void drawAt(Graphics graphics, int x, int y, int flip);
}
