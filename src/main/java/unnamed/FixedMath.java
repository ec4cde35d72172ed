package unnamed;

/**
 * FixedMath - 12-bit fixed point arithmetic.
 *
 * <p>4096 is 1.0. Angles are fixed point degrees: 0 points along +x, 90
 * (0x5a000) points up the screen, a full turn is 360 (0x168000).</p>
 *
 * <p>Conversions back to int round to the nearest whole number (so a ball
 * stepped two pixels along a 30 degree line moves 2 across and 1 up), and
 * products truncate toward zero; a value and its negation give mirrored
 * results.</p>
 */
public final class FixedMath {
    /** 1.0 in fixed point. */
    private static final int ONE = 4096;

    /**
     * The same angles in fixed point: 90 << 12 is 0x5a000.
     */
    private static final int QUARTER = 90 << 12;
    private static final int HALF = 180 << 12;
    private static final int FULL = 360 << 12;

    /** sin of 0..90 whole degrees, fixed point. */
    private static final short[] SIN = {
        0, 71, 143, 214, 286, 357, 428, 499, 570, 641,
        711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334,
        1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986,
        2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578,
        2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091,
        3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511,
        3547, 3582, 3617, 3650, 3681, 3712, 3742, 3770, 3798, 3824,
        3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021,
        4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095,
        4096
    };

    private FixedMath() {
    }

    /**
     * Whole number to fixed point.
     */
    public static int fromInt(int value) {
        return value << 12;
    }

    /**
     * Fixed point to the nearest whole number, halves away from zero.
     */
    public static int toInt(int value) {
        // The negative branch rounds the magnitude and then negates it, so values round the same
        // way on both sides of zero. 6144 (1.5) gives 2, and -6144 gives -((2048 + 6144) / 4096) =
        // -2.
        return value < 0 ? -((ONE / 2 - value) / ONE) : (value + ONE / 2) / ONE;
    }

    /**
     * Decimal text such as "1.5" or "-0.25" to fixed point, rounded to
     * the nearest step.
     */
    public static int fromString(String text) {
        text = text.trim();
        boolean negative = text.startsWith("-");
        if (negative) {
            text = text.substring(1);
        }
        int dot = text.indexOf('.');
        String whole = dot < 0 ? text : text.substring(0, dot);
        // A text with no whole part, such as ".5", counts its whole part as 0.
        int value = whole.length() == 0 ? 0 : Integer.parseInt(whole) << 12;
        if (dot >= 0) {
            long fraction = 0;
            long scale = 1;
            // At most nine fraction digits are read, so fraction << 12 stays well inside a long.
            for (int i = dot + 1; i < text.length() && scale <= 100000000L; i++) {
                fraction = fraction * 10 + Character.digit(text.charAt(i), 10);
                scale *= 10;
            }
            // Rounds half up: "0.001" gives (4096 + 500) / 1000 = 4, and "0.5" gives (20480 + 5) /
            // 10 = 2048.
            value += (int) (( ( fraction << 12 ) + ( scale >> 1 ) ) / scale);
        }
        // The sign is put on last, so "-0.25" is exactly -1024, the negation of "0.25".
        return negative ? -value : value;
    }

    /**
     * Product of two fixed point values.
     */
    public static int multiply(int a, int b) {
        // The product is taken in a long so that it cannot overflow before the shift back. For
        // example 6144 * 6144 / 4096 = 9216, that is 1.5 * 1.5 = 2.25.
        return (int) ((long) a * b / ONE);
    }

    /**
     * Quotient of two fixed point values.
     */
    public static int div(int a, int b) {
        // b must not be 0, or the long division throws ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    /**
     * Sine of a fixed point angle in degrees, fixed point.
     */
    public static int sin(int angle) {
        // Java's % keeps the sign of the dividend, so negative angles need the extra full turn.
        angle %= FULL;
        if (angle < 0) {
            angle += FULL;
        }
        if (angle >= HALF) {
            // Folds 180..360 into 0..90 and negates the result: 270 degrees gives -quarterSin(90),
            // which is -4096.
            return -quarterSin(angle - HALF > QUARTER ? FULL - angle : angle - HALF);
        }
        return quarterSin(angle > QUARTER ? HALF - angle : angle);
    }

    /**
     * Cosine of a fixed point angle in degrees, fixed point.
     */
    public static int cos(int angle) {
        // The angle is reduced first so that adding 90 degrees cannot overflow.
        return sin(angle % FULL + QUARTER);
    }

    /**
     * Arctangent of a fixed point slope, in fixed point degrees between
     * -90 and 90.
     */
    public static int arctan(long slope) {
        boolean negative = slope < 0;
        if (negative) {
            slope = -slope;
        }
        int angle;
        if (slope > ONE) {
            // atan(s) = 90 - atan(1 / s)
            angle = QUARTER - octantArctan((int) (((long) ONE << 12) / slope));
        } else {
            angle = octantArctan((int) slope);
        }
        return negative ? -angle : angle;
    }

    /** sin of an angle in 0..90 degrees, interpolated between whole degrees. */
    private static int quarterSin(int angle) {
        int degree = angle >> 12;
        // The table has no entry past 90, so exactly 90 degrees returns 1.0 here instead of
        // interpolating.
        if (degree >= 90) {
            return ONE;
        }
        int low = SIN[degree];
        // Example: 30.5 degrees gives 2048 + (62 * 2048 >> 12) = 2079.
        return low + ((SIN[degree + 1] - low) * (angle & 4095) >> 12);
    }

    /** tan of a whole degree in 0..45, fixed point. */
    private static int tan(int degree) {
        // tan(45) = (2896 << 12) / 2896 = 4096, and tan(0) = 0.
        return (SIN[degree] << 12) / SIN[90 - degree];
    }

    /** arctan of a slope in 0..1.0, interpolated between whole degrees. */
    private static int octantArctan(int slope) {
        int low = 0;
        int high = 45;
        // Finds the largest whole degree whose tangent is not above slope. mid rounds up, so
        // setting low = mid always moves the search on.
        while (low < high) {
            int mid = (low + high + 1) >> 1;
            if (tan(mid) <= slope) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        // Degree 45 has no next degree to interpolate toward.
        if (low == 45) {
            return 45 << 12;
        }
        int from = tan(low);
        // Example: slope 2048 (0.5) lies between tan(26) = 1998 and tan(27) = 2087. The result is
        // 106496 + 204800 / 89 = 108797, about 26.56 degrees.
        return (low << 12) + ((slope - from) << 12) / (tan(low + 1) - from);
    }
}
