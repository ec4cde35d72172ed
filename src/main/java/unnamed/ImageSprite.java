/*
 * Holds a single image frame cut from a shared sheet and draws it at an offset from an anchor
 * point with an optional flip. load fills the fields from ten shorts, setSheet attaches one image
 * to every frame of a set, and drawAt draws the region.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends SpriteBase {
    public short x;
    public short y;
    public short width;
    public short height;
    public short tileX;
    public short tileY;
    public short extraFlags;
    public short anchor;

    private short srcX;
    private short srcY;
    private Image sheet;

    /**
     * Bit 1 mirrors horizontally, so the left edge becomes -(x + width). Example: x -5 and width
     * 20 give -15, covering -15..5 instead of -5..15.
     */
    public final int getOffsetX(int flip) {
        if ((flip & 0x2) == 0)
            return x;
        return -(x + width);
    }

    public final int getOffsetY(int flip) {
        if ((flip & 0x1) == 0)
            return y;
        return -(y + height);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void drawAt(Graphics graphics, int x, int y, int flip) {
        int destX = x + (((flip & 0x2) == 0) ? this.x : (-(this.x + width)));
        int destY = y + (((flip & 0x1) == 0) ? this.y : (-(this.y + height)));

        short width = this.width;
        short height = this.height;
        short src_x = this.srcX;
        short src_y = this.srcY;
        // flip is passed straight as the drawRegion transform, so 1, 2 and 3 are the vertical
        // flip, mirror and 180-degree turn that the offsets match.
        if ((width > 0) && (height > 0)) {
            graphics.drawRegion(sheet, src_x, src_y, width, height, flip, destX, destY, 20);
        }
    }

    static void setSheet(ImageSprite[] frames, int imageIndex) {
        Image image = SpriteLoader.loadImageResource(imageIndex);
        for (int sprite_index = 0; sprite_index < frames.length; ++sprite_index) {
            frames[sprite_index].sheet = image;
        }
    }

    final void load(short[] data) {
        x = data[0];
        y = data[1];
        srcX = data[2];
        srcY = data[3];
        width = data[4];
        height = data[5];
        tileX = data[6];
        tileY = data[7];
        extraFlags = (short) (data[8] & 0x7fff);
        anchor = data[9];
    }

    ImageSprite() {}
}
