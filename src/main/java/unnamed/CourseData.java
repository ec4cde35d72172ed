package unnamed;

/**
 * CourseData - the walls of one hole, read from resource 47104 + hole (bank 46).
 *
 * <p>The resource is text: the numbers in it are read in order and whatever is
 * not a digit separates them (see BaseCanvas.nextNumber), so words may label
 * them. In order: the angle in degrees the ball faces when it is put back on
 * the tee; the out-of-bounds line (x1 y1 x2 y2; the ball that stops on its
 * side 1 goes back to the tee; 0 0 0 0 for none); the number of wall
 * polygons, then for each its point count and points (x y), clockwise on the
 * screen around the play area (the ball bounces off a wall it crosses from
 * its side -1); the number of gates, then for each its first and second line
 * (x1 y1 x2 y2 twice), angle offset, base angle and direction (see
 * RotatingPointer).</p>
 */
public final class CourseData {
    /** Most wall segments a hole may have. */
    private static final int MAX_SEGMENTS = 45;

    /** Most gates a hole may have. */
    private static final int MAX_HAZARDS = 4;

    /** The wall segments, polygon after polygon, each point to the next. */
    public Collider[] segments;

    /** Number of wall segments in use. */
    public int segmentCount;

    /** Number of wall polygons. */
    public int polygonCount;

    /** First segment of each polygon. */
    public int[] polyStart;

    /** Last segment of each polygon. */
    public int[] polyEnd;

    /** The out-of-bounds line. */
    public Collider boundary;

    /** Fixed point angle the ball faces when it is put back on the tee. */
    public int resetAngle;

    /** The gates. */
    public RotatingPointer[] hazards;

    /** Number of gates in use. */
    public int hazardCount;

    /**
     * Reads the walls of a hole.
     *
     * @param ball the ball that the gates act on
     * @param hole hole number
     */
    public final void load(Ball ball, byte hole) {
        byte[] text = SpriteLoader.readBytes(47104 + hole);
        SpriteLoader.reset();
        // A one-element array, so each nextNumber call can move the shared read position on to the
        // next number.
        int[] at = new int[1];
        // The text gives whole degrees; fromInt turns 90 into 0x5a000.
        resetAngle = FixedMath.fromInt(BaseCanvas.nextNumber(text, at));
        boundary = readLine(text, at);
        // Holds 45 segments. The point counts of all polygons together must not be more than 45,
        // or a store past the end throws.
        segments = new Collider[MAX_SEGMENTS];
        segmentCount = 0;
        polygonCount = BaseCanvas.nextNumber(text, at);
        polyStart = new int[polygonCount];
        polyEnd = new int[polygonCount];
        for (int i = 0; i < polygonCount; i++) {
            int count = BaseCanvas.nextNumber(text, at);
            int firstX = BaseCanvas.nextNumber(text, at);
            int firstY = BaseCanvas.nextNumber(text, at);
            int x = firstX;
            int y = firstY;
            polyStart[i] = segmentCount;
            // A polygon of count points gives count segments. After the first point, only count -
            // 1 more points are read. For example, count 4 reads the first point and 3 more, and
            // makes 4 segments.
            for (int j = 1; j <= count; j++) {
                int nextX = firstX;
                int nextY = firstY;
                // On the last segment the next point stays the first point, which closes the
                // polygon.
                if (j < count) {
                    nextX = BaseCanvas.nextNumber(text, at);
                    nextY = BaseCanvas.nextNumber(text, at);
                }
                segments[segmentCount] = new Collider();
                segments[segmentCount++].setPoints(x, y, nextX, nextY);
                x = nextX;
                y = nextY;
            }
            // With count 0 no segment is made, but a first point is still read, and polyEnd
            // becomes polyStart - 1, an empty range.
            polyEnd[i] = segmentCount - 1;
        }
        // Holds 4 gates; a hazardCount above 4 throws on the store.
        hazards = new RotatingPointer[MAX_HAZARDS];
        hazardCount = BaseCanvas.nextNumber(text, at);
        for (int i = 0; i < hazardCount; i++) {
            Collider first = readLine(text, at);
            Collider second = readLine(text, at);
            int angleOffset = BaseCanvas.nextNumber(text, at);
            int baseAngle = BaseCanvas.nextNumber(text, at);
            // Only the low 8 bits of the number are kept.
            byte direction = (byte) BaseCanvas.nextNumber(text, at);
            hazards[i] = new RotatingPointer(first, second, ball, angleOffset, baseAngle, direction);
        }
    }

    /**
     * Reads the next four numbers as x1 y1 x2 y2.
     */
    private static Collider readLine(byte[] text, int[] at) {
        Collider line = new Collider();
        int x1 = BaseCanvas.nextNumber(text, at);
        int y1 = BaseCanvas.nextNumber(text, at);
        int x2 = BaseCanvas.nextNumber(text, at);
        int y2 = BaseCanvas.nextNumber(text, at);
        line.setPoints(x1, y1, x2, y2);
        return line;
    }

    /**
     * Puts every gate back to rest: after the aim preview has run the gates
     * along the aim line, and when the ball comes out of a tunnel.
     */
    public final void resetHazards() {
        for (int i = 0; i < hazardCount; i++) {
            if (hazards[i] != null) {
                hazards[i].reset();
            }
        }
    }
}
