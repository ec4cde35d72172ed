/*
 * Holds a mutable fixed point direction; normalize rescales it to length 4096 with a bitwise
 * integer square root over 64-bit sums.
 */
package unnamed;

/**
 * Vector2 - direction in 12-bit fixed point (4096 is 1.0).
 */
public final class Vector2 {
    public int x;
    public int y;

    public Vector2() {
    }

    public Vector2(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public Vector2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void reset() {
        this.x = 0;
        this.y = 0;
    }

    public final void set(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    /**
     * Scales the vector to unit length (4096); a zero vector stays zero.
     */
    public final void normalize() {
        // Squares are summed as long so int components cannot overflow; for example (3, 4) gives
        // length 5, then (2457, 3276) after truncating division.
        long length = sqrt((long) this.x * this.x + (long) this.y * this.y);
        if (length != 0) {
            this.x = (int) (((long) this.x << 12) / length);
            this.y = (int) (((long) this.y << 12) / length);
        }
    }

    /** Integer square root, rounded down. */
    private static long sqrt(long value) {
        long root = 0;
        // Starts at the highest power of four a long holds, then drops to the largest not above
        // value.
        long bit = 1L << 62;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }
}
