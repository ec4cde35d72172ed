package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rect - Rectangle/bounding box.
 *
 * <p>Represents a rectangular region defined by position (x, y) and size (width, height).</p>
 */
public final class Rect {
    /** Top-left X coordinate of the rectangle. */
    public int x = 0;

    /** Top-left Y coordinate of the rectangle. */
    public int y = 0;

    /** Width of the rectangle in pixels. */
    public int width = 0;

    /** Height of the rectangle in pixels. */
    public int height = 0;

    /**
     * Default constructor - initializes rectangle at origin (0,0) with zero size.
     */
    public Rect() {
        this.setBounds(0, 0, 0, 0);
    }

    /**
     * Constructor with width and height specified at origin (0,0).
     *
     * @param width rectangle width in pixels
     * @param height rectangle height in pixels
     */
    public Rect(int width, int height) {
        // x and y keep their field default of 0.
        this.width = width;
        this.height = height;
    }

    /**
     * Sets all rectangle dimensions and position at once.
     *
     * @param x top-left X coordinate
     * @param y top-left Y coordinate
     * @param width rectangle width
     * @param height rectangle height
     */
    public final void setBounds(int x, int y, int width, int height) {
        // Values are stored unchecked; with a negative width or height, contains() matches no
        // point on that axis.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the top-left position of the rectangle.
     *
     * @param x top-left X coordinate
     * @param y top-left Y coordinate
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Checks if a point lies within the rectangle bounds.
     *
     * <p>Includes edges (boundary check is inclusive on all sides).</p>
     *
     * @param px point X coordinate to test
     * @param py point Y coordinate to test
     * @return true if (px, py) lies within this rectangle
     */
    public final boolean contains(int px, int py) {
        // Point must be >= rect origin and <= rect far corner
        if (px >= this.x && px <= this.x + this.width) {
            // Both far edges are included, so x 10 with width 5 contains px 10 through 15, six
            // columns. A zero-size rect still contains its own origin.
            if (py >= this.y && py <= this.y + this.height) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws the rectangle outline in the specified color.
     *
     * @param g graphics context to draw with
     * @param color color to use for drawing (0xRRGGBB format)
     */
    public final void drawFrame(Graphics g, int color) {
        g.setColor(color);
        BaseCanvas.drawRect(g, this.x, this.y, this.width, this.height);
    }

    /**
     * Fills the rectangle with the specified color.
     *
     * @param g graphics context to draw with
     * @param color color to use for filling (0xRRGGBB format)
     */
    public final void fillFrame(Graphics g, int color) {
        g.setColor(color);
        // Graphics.fillRect covers width by height pixels, one column and row fewer than
        // contains() accepts.
        g.fillRect(this.x, this.y, this.width, this.height);
    }
}
