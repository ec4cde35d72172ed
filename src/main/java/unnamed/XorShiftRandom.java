/*
 * Replaces java.util.Random's generator with a 64-bit xorshift (shifts 21, 35, 4) seeded from the
 * clock; the other methods draw from nextLong.
 */
package unnamed;

import java.util.Random;

public final class XorShiftRandom extends Random {
    private long seed;

    public XorShiftRandom() {
        setSeed(System.currentTimeMillis());
    }

    protected final int next(int bits) {
        if (bits <= 0) {
            throw new IllegalArgumentException(
                    "XorShiftRandom.next() bits must be positive");
        }

        // Returns the low bits of the next state; a bit count of 0 or less throws.
        return (int) (nextLong() & ((1L << bits) - 1L));
    }

    public final int nextInt() {
        return (int) nextLong();
    }

    public final long nextLong() {
        this.seed ^= (this.seed << 21);
        this.seed ^= (this.seed >>> 35);
        this.seed ^= (this.seed << 4);
        return this.seed;
    }

    public final void setSeed(long seed) {
        this.seed = seed;
    }

    public final int nextInt(int upperExclusive) {
        // Gives 0 to n-1 for positive n; n of 0 throws ArithmeticException.
        return Math.abs(nextInt() % upperExclusive);
    }

    public final double nextDouble() {
        // 26 plus 27 bits form a 53-bit value, which is divided by 2^53 to give [0, 1).
        long i1 = ((long) (next(26))) << 27;
        long i2 = next(27);
        double i = (double) (i1 + i2) / 0x20000000000000L;
        return i;
    }

    public final float nextFloat() {
        return (float) next(24) / (float) (1 << 24);
    }
}
