package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The 12-bit fixed point the game computes with: 4096 is 1.0, angles in fixed degrees counterclockwise from +x. */
public class FixedMathTest {
    /**
     * 4096 is 1 << 12, so a value's whole part is the raw value shifted right by 12, and one raw
     * unit is 1/4096.
     */
    private static final int ONE = 4096;

    @Test
    public void sineAndCosineFollowTheCircleAtEveryAngle() {
        // exact where the ball's directions are straight along the axes
        assertEquals(0, FixedMath.sin(0));
        assertEquals(ONE, FixedMath.sin(90 * ONE));
        assertEquals(-ONE, FixedMath.sin(270 * ONE));
        assertEquals(-ONE, FixedMath.sin(-90 * ONE));
        assertEquals(ONE, FixedMath.cos(0));
        assertEquals(-ONE, FixedMath.cos(180 * ONE));
        assertEquals(ONE, FixedMath.cos(-360 * ONE));
        // sin 30° is exactly half, 2048 raw. The table must hit it exactly, not within the
        // tolerance of the loop below.
        assertEquals(ONE / 2, FixedMath.sin(30 * ONE));
        assertEquals(ONE / 2, FixedMath.cos(-60 * ONE));
        // every eighth of a degree over two turns either way, fractions included: within 2/4096 of the true value
        for (int angle = -720 * ONE; angle <= 720 * ONE; angle += ONE / 8) {
            double radians = Math.toRadians(angle / (double) ONE);
            assertEquals("sin " + angle / (double) ONE, Math.sin(radians) * ONE, FixedMath.sin(angle), 2);
            assertEquals("cos " + angle / (double) ONE, Math.cos(radians) * ONE, FixedMath.cos(angle), 2);
        }
    }

    @Test
    public void arctanTurnsAnySlopeIntoDegreesBetweenMinus90And90() {
        assertEquals(0, FixedMath.arctan(0));
        assertEquals(45 * ONE, FixedMath.arctan(ONE));
        assertEquals(-45 * ONE, FixedMath.arctan(-ONE));
        // a wall 1 pixel across and 1000 down (Collider.angleBetween's slope dy << 12 / dx)
        assertEquals(90 * ONE - Math.toDegrees(Math.atan(1 / 1000.0)) * ONE, FixedMath.arctan(1000L * ONE), 10);
        // The odd step of 97 lands on slopes that are not round fractions. The tolerance of ONE/40
        // is 102 raw units, about 0.025°.
        for (long slope = -300L * ONE; slope <= 300L * ONE; slope += 97) {
            double degrees = Math.toDegrees(Math.atan(slope / (double) ONE));
            assertEquals("atan " + slope / (double) ONE, degrees * ONE, FixedMath.arctan(slope), ONE / 40);
        }
    }

    @Test
    public void productsAndQuotientsKeepTheScaleAndMirrorUnderNegation() {
        assertEquals(3 * ONE, FixedMath.multiply(ONE * 3 / 2, 2 * ONE));
        // 300 x 300 = 90000: past what an int product of the raw values holds
        assertEquals(90000 * ONE, FixedMath.multiply(300 * ONE, 300 * ONE));
        assertEquals(ONE / 3, FixedMath.div(ONE, 3 * ONE));
        assertEquals(6 * ONE, FixedMath.div(-12 * ONE, -2 * ONE));
        // a value and its negation give mirrored results (the ball's moves left and right alike)
        for (int a = -20000; a <= 20000; a += 1237) {
            for (int b = -9000; b <= 9000; b += 811) {
                assertEquals(-FixedMath.multiply(a, b), FixedMath.multiply(-a, b));
                if (b != 0) {
                    assertEquals(-FixedMath.div(a, b), FixedMath.div(-a, b));
                }
            }
            assertEquals(-FixedMath.toInt(a), FixedMath.toInt(-a));
            assertEquals(Math.round(Math.abs(a) / (double) ONE), Math.abs(FixedMath.toInt(a)));
        }
    }

    @Test
    public void decimalTextBecomesTheNearestFixedValue() {
        assertEquals(6144, FixedMath.fromString("1.5"));       // Ball.friction
        assertEquals(32768, FixedMath.fromString("8.0"));      // Ball.maxSpeed
        // 1.8 × 4096 = 7372.8 becomes 7373, so the text is rounded to nearest, not truncated.
        assertEquals(7373, FixedMath.fromString("1.8"));       // 7372.8: the power floor
        assertEquals(9011, FixedMath.fromString("2.2"));       // 9011.2
        // 0.001 × 4096 = 4.096, rounded to 4.
        assertEquals(4, FixedMath.fromString("0.001"));        // FrameTimer: 4.096 a millisecond
        assertEquals(-1024, FixedMath.fromString("-0.25"));
        assertEquals(-2048, FixedMath.fromString("-.5"));
        assertEquals(12 * ONE, FixedMath.fromString(" 12 "));
        // 0.99999 × 4096 = 4095.96, which rounds up to a whole 1.0.
        assertEquals(ONE, FixedMath.fromString("0.99999"));
    }
}
