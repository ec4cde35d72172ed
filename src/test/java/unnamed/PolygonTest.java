package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Whether a point is inside a wall polygon (GolfScreen.isOffCourse, the aim point on the course, obstacle outlines). */
public class PolygonTest {
    /** A polygon through the points, as the game builds one from a hole's wall segments. */
    private static Polygon polygon(int... xy) {
        // One segment per point, each to the next. The modulo closes the outline: with 4 points (8
        // ints), segment 3 ends at ints 8 % 8 = 0 and 9 % 8 = 1.
        int n = xy.length / 2;
        Collider[] segments = new Collider[n];
        for (int i = 0; i < n; i++) {
            segments[i] = new Collider();
            segments[i].setPoints(xy[2 * i], xy[2 * i + 1], xy[(2 * i + 2) % xy.length], xy[(2 * i + 3) % xy.length]);
        }
        Polygon p = new Polygon(n);
        p.setFromPoints(segments);
        return p;
    }

    private static void assertInside(Polygon p, String expected, int[][] points) {
        StringBuilder got = new StringBuilder();
        for (int[] q : points) {
            // One letter per point, so a failure shows the result for every point at once.
            got.append(p.containsPoint(new Point(q[0], q[1])) ? 'I' : 'o');
        }
        assertEquals(expected, got.toString());
    }

    @Test
    public void pointsInsideAreFoundWhicheverWayTheOutlineRuns() {
        // The first three points are inside, near two corners; the rest lie just outside each
        // side, or far off.
        int[][] points = {{120, 100}, {81, 33}, {159, 287}, {79, 100}, {161, 100}, {120, 31}, {120, 289}, {0, 0}};
        // hole 1's course, clockwise on the screen, and the same drawn the other way round
        assertInside(polygon(80, 32, 160, 32, 160, 288, 80, 288), "IIIooooo", points);
        assertInside(polygon(80, 288, 160, 288, 160, 32, 80, 32), "IIIooooo", points);
    }

    @Test
    public void aConcaveOrSlantedOutlineHoldsOnlyWhatItEncloses() {
        // an L: the notch at its top right is outside
        Polygon l = polygon(0, 0, 40, 0, 40, 60, 100, 60, 100, 100, 0, 100);
        // 39,59 is just inside the inner corner at 40,60; 60,40 and 80,20 lie in the notch.
        assertInside(l, "IIoooI", new int[][] {{20, 20}, {80, 80}, {80, 20}, {60, 40}, {110, 80}, {39, 59}});
        // a diamond (the island of holes 12 and 18): its bounding box corners are outside
        Polygon diamond = polygon(100, 50, 150, 100, 100, 150, 50, 100);
        // 125,70 is outside: the edge from 100,50 to 150,100 has y = x - 50, which is 75 at x 125,
        // below the point.
        assertInside(diamond, "IIIoooo", new int[][] {{100, 100}, {100, 55}, {140, 100}, {60, 60}, {140, 140}, {125, 70}, {100, 160}});
    }
}
