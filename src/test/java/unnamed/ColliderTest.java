package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Walls: where the ball's path crosses one, which side of it is the course, and where the ball goes
 * when it bounces. Walls run clockwise on the screen around the course, so the course is on each
 * wall's right (side -1); angles are degrees counterclockwise from +x, y growing down the screen.
 */
public class ColliderTest {
    private static Collider line(int x1, int y1, int x2, int y2) {
        Collider c = new Collider();
        c.setPoints(x1, y1, x2, y2);
        return c;
    }

    /**
     * Within a pixel, because crossings come back as whole pixels.
     */
    private static void assertCrossing(int x, int y, Point p) {
        assertTrue("expected a crossing near " + x + "," + y + ", got " + p.x + "," + p.y,
                Math.abs(p.x - x) <= 1 && Math.abs(p.y - y) <= 1);
    }

    @Test
    public void aPathCrossesAWallOnlyWhereBothSegmentsMeet() {
        Collider wall = line(10, 50, 90, 50);
        assertCrossing(50, 50, Collider.intersect(wall, line(40, 20, 60, 80)));
        assertCrossing(50, 50, Collider.intersect(line(40, 20, 60, 80), wall));
        assertCrossing(50, 50, Collider.intersect(line(0, 0, 100, 100), line(0, 100, 100, 0)));
        // a path that ends on the wall reaches it; one through the wall's end (a corner) crosses it
        assertCrossing(50, 50, Collider.intersect(wall, line(50, 20, 50, 50)));
        assertCrossing(90, 50, Collider.intersect(wall, line(90, 20, 90, 80)));
        assertCrossing(10, 50, Collider.intersect(wall, line(0, 40, 20, 60)));
        // a crossing between pixels: within a pixel of (3.33, 0)
        assertCrossing(3, 0, Collider.intersect(line(0, 0, 10, 0), line(3, -1, 4, 2)));
        // short of the wall, past its end, beside it, along it: no crossing
        assertTrue(Collider.intersect(wall, line(40, 20, 50, 45)).isNone());
        assertTrue(Collider.intersect(line(10, 50, 30, 50), line(40, 20, 60, 80)).isNone());
        assertTrue(Collider.intersect(wall, line(10, 40, 90, 40)).isNone());
        // A path lying along the wall counts as no crossing.
        assertTrue(Collider.intersect(wall, line(20, 50, 40, 50)).isNone());
    }

    @Test
    public void theCourseLiesOnTheRightOfAClockwiseWall() {
        // hole 1's top wall, drawn left to right; the course is below it
        Collider top = line(80, 32, 160, 32);
        assertEquals(-1, top.sideOfCoords(120, 100));
        assertEquals(1, top.sideOfCoords(120, 10));
        // A point on the line itself gives 0.
        assertEquals(0, top.sideOfCoords(120, 32));
        // its right wall, drawn downwards; the course is to its left on the screen
        Collider right = line(160, 32, 160, 288);
        assertEquals(-1, right.sideOfPoint(new Point(100, 100)));
        assertEquals(1, right.sideOfPoint(new Point(200, 100)));
        // a diagonal wall running up to the right: the course below it
        Collider diagonal = line(0, 100, 100, 0);
        assertEquals(-1, diagonal.sideOfCoords(80, 80));
        assertEquals(1, diagonal.sideOfCoords(20, 20));
    }

    /** The direction the ball leaves the wall in, for a ball arriving at the given angle. */
    private static int bounce(Collider wall, double degrees) {
        double r = Math.toRadians(degrees);
        int dx = (int) Math.round(1000 * Math.cos(r));
        // Negated because y grows down the screen: 90 degrees moves up.
        int dy = -(int) Math.round(1000 * Math.sin(r));
        // The path ends at (1100, 1100) and starts 1000 pixels back along the arrival direction.
        return Collider.computeSteerAngle(wall, line(1100 - dx, 1100 - dy, 1100, 1100));
    }

    private static double difference(double a, double b) {
        // The angle between two headings, folded into 0..180: 350 and 10 give 20.
        return Math.abs(((a - b) % 360 + 540) % 360 - 180);
    }

    @Test
    public void aBallLeavesAStraightWallAtTheAngleItArrived() {
        // within the 2 degrees the game rounds to (the reflection is turned to whole pixels at length 50, then whole degrees)
        // the four walls of a rectangle drawn clockwise, each with the headings it is drawn at
        Collider[] walls = {line(0, 100, 200, 100), line(100, 0, 100, 200), line(200, 100, 0, 100), line(100, 200, 100, 0)};
        int[] headings = {0, 270, 180, 90};
        for (int w = 0; w < walls.length; w++) {
            for (int arrive = 0; arrive < 360; arrive++) {
                // from the course side, not grazing along the wall
                double across = difference(arrive, headings[w] - 90);
                if (across < 178 && across > 92) {
                    int leave = bounce(walls[w], arrive);
                    // The reflection in the wall's line: a wall at 0 degrees turns an arrival at
                    // 300 into a leave at 60.
                    double mirror = ((2 * headings[w] - arrive) % 360 + 360) % 360;
                    assertTrue("wall " + headings[w] + ": arrives at " + arrive + ", leaves at " + leave + ", not " + mirror,
                            difference(leave, mirror) <= 2.5);
                }
            }
        }
    }

    @Test
    public void aBallBouncesBackIntoTheCourseOffA45DegreeWall() {
        // the diagonal walls the holes use (holes 3, 9, 12, 13, 17, 18), each way round
        int[] headings = {45, 135, 225, 315};
        for (int heading : headings) {
            double r = Math.toRadians(heading);
            // A wall about 283 pixels long, centred on (100, 100).
            int dx = (int) Math.round(100 * Math.cos(r));
            int dy = -(int) Math.round(100 * Math.sin(r));
            Collider wall = line(100 - dx, 100 - dy, 100 + dx, 100 + dy);
            for (int arrive = 0; arrive < 360; arrive++) {
                double across = difference(arrive, heading - 90);
                // (within 8 degrees of grazing, the tilted normal may turn it along the wall)
                if (across < 175 && across > 98) {
                    int leave = bounce(wall, arrive);
                    assertTrue("wall " + heading + ": arrives at " + arrive + ", leaves at " + leave + " into the wall",
                            difference(leave, heading - 90) < 90);
                }
            }
        }
    }
}
