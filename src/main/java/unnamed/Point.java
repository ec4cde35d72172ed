/*
 * Holds a mutable integer pixel position that set, copyFrom and reset overwrite in place.
 */
package unnamed;

/**
 * Point - integer pixel position.
 */
public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    /**
     * Copies the coordinates, so later changes to other do not move this point.
     */
    public Point(Point other) {
        this.x = other.x;
        this.y = other.y;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void copyFrom(Point other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final void reset() {
        this.x = 0;
        this.y = 0;
    }

    /**
     * True for (-1, -1), which Collider.intersect returns when the segments
     * do not cross.
     */
    public final boolean isNone() {
        return this.x == -1 && this.y == -1;
    }

    /**
     * Compares values, not identity, so two separate points at one pixel match.
     */
    public final boolean sameAs(Point other) {
        return this.x == other.x && this.y == other.y;
    }
}
