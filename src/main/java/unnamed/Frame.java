/*
 * Describes one frame of a sprite bank by offset and size, gives offsets adjusted for mirroring,
 * and draws by passing its frame index to the owning SpriteBank.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Frame extends SpriteBase
{
    private final SpriteBank renderer;
    private final short frameIndex;
    public final short offsetX;
    public final short offsetY;
    public final short width;
    public final short height;
    
    /**
     * array supplies offsetX, offsetY, width and height in that order, each narrowed to short.
     */
    Frame(final SpriteBank renderer, final int n, final int[] array) {
        this.renderer = renderer;
        this.frameIndex = (short)n;
        this.offsetX = (short)array[0];
        this.offsetY = (short)array[1];
        this.width = (short)array[2];
        this.height = (short)array[3];
    }
    
    /**
     * Bit 0x2 of n mirrors horizontally: the offset becomes the negated far edge, e.g. offsetX 3
     * and width 10 give -13.
     */
    public final int getOffsetX(final int n) {
        if ((n & 0x2) == 0x0) {
            return this.offsetX;
        }
        return -(this.offsetX + this.width);
    }
    
    /**
     * Bit 0x1 mirrors vertically in the same way using offsetY and height.
     */
    public final int getOffsetY(final int n) {
        if ((n & 0x1) == 0x0) {
            return this.offsetY;
        }
        return -(this.offsetY + this.height);
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getHeight() {
        return this.height;
    }
    
    /**
     * n3 reaches the bank unchanged, together with the position n and n2.
     */
    public final void drawAt(final Graphics g, final int n, final int n2, final int n3) {
        this.renderer.draw(g, this.frameIndex, n, n2, n3);
    }
}
