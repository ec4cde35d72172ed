package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rolling ball: each frame it moves its speed in whole pixels along its angle, then slows by
 * friction (1.5 a second) times the frame's time; below 1.5 pixels a frame it stops. The power meter
 * sets the speed: power% of 8 pixels a frame, never below 1.8.
 */
public class BallTest {
    /** A 50 ms frame as the game's timer gives it: 50 x fromString("0.001") = 50 x 4. */
    private static final int FRAME = 200;
    /**
     * The slowing per frame in pixels: 1.5 * 200 / 4096, about 0.073.
     */
    private static final double SLOWING = 1.5 * FRAME / 4096;

    private static Ball shot(int degrees, int power) {
        Ball ball = new Ball();
        ball.posX = 500;
        ball.posY = 500;
        ball.reset();
        ball.angle = degrees << 12;
        ball.setPower(power);
        return ball;
    }

    /** Pixels the ball rolls from speed, a frame at a time, till it stops. */
    private static int distance(double speed) {
        int pixels = 0;
        // Matches the ball's rule: move by the rounded speed, then slow down, and stop once the
        // speed is below 1.5.
        for (double s = speed; s >= 1.5; s -= SLOWING) {
            pixels += (int) Math.round(s);
        }
        return pixels;
    }

    private static int roll(Ball ball) {
        int frames = 0;
        while (!ball.stopped) {
            ball.update(FRAME);
            // Fails the test rather than looping forever if the ball never stops.
            assertTrue("still rolling after " + frames + " frames", ++frames < 1000);
        }
        return frames;
    }

    @Test
    public void aFullShotRollsStraightAlongItsAimAndSlowsToAStop() {
        int full = distance(8.0);
        // Each entry is the aim, then the sign of the x and y movement; y grows down the screen,
        // so aim 90 lowers posY.
        int[][] ways = {{0, 1, 0}, {180, -1, 0}, {90, 0, -1}, {270, 0, 1}};
        for (int[] way : ways) {
            Ball ball = shot(way[0], 100);
            assertEquals(8 << 12, ball.speed);
            roll(ball);
            assertEquals("aim " + way[0], 500 + way[1] * full, ball.posX);
            assertEquals("aim " + way[0], 500 + way[2] * full, ball.posY);
            assertEquals(0, ball.speed);
        }
    }

    @Test
    public void thePowerMeterSetsTheSpeedBetweenItsFloorAndTheTop() {
        Ball half = shot(0, 50);
        assertEquals(4 << 12, half.speed);
        half.update(FRAME);
        assertEquals(504, half.posX);
        // the weakest shot still rolls: 1.8 slowing to 1.5 moves two pixels (its speed rounded) a frame for five frames
        Ball weakest = shot(0, 0);
        // 1.8 * 4096 = 7372.8, rounded to 7373.
        assertEquals(7373, weakest.speed);
        // The speeds 1.8, 1.727, 1.654, 1.580 and 1.507 each move 2 pixels, 10 pixels in all. The
        // sixth frame starts at 1.434 and stops the ball, so there are 6 frames.
        assertEquals(6, roll(weakest));
        assertEquals(510, weakest.posX);
        Ball over = shot(0, 150);
        assertEquals(8 << 12, over.speed);
        // The speed is forced above the top to check that a frame still moves only 8 pixels.
        over.speed = 20 << 12;
        over.update(FRAME);
        assertEquals("never faster than 8 a frame", 508, over.posX);
    }

    @Test
    public void theBallsPathReachesPastItSoNoWallInItsStepIsMissed() {
        for (int degrees = 0; degrees < 360; degrees += 5) {
            Ball ball = shot(degrees, 100);
            ball.update(FRAME);
            assertFalse(ball.stopped);
            assertEquals(500, ball.pathMain.start.x);
            assertEquals(500, ball.pathMain.start.y);
            // a wall across its way: just short of where it now is, and a pixel beyond (the ball's radius)
            double r = Math.toRadians(degrees);
            // Two walls: one half a pixel behind the ball's new position and one a pixel beyond
            // it.
            for (double ahead = -0.5; ahead <= 1; ahead += 1.5) {
                double cx = ball.posX + ahead * Math.cos(r);
                double cy = ball.posY - ahead * Math.sin(r);
                // (sin, cos) is at right angles to the aim (cos, -sin), so the wall is 20 pixels
                // long and lies across the path.
                int wx = (int) Math.round(10 * Math.sin(r));
                int wy = (int) Math.round(10 * Math.cos(r));
                Collider wall = new Collider();
                wall.setPoints((int) Math.round(cx - wx), (int) Math.round(cy - wy), (int) Math.round(cx + wx), (int) Math.round(cy + wy));
                assertFalse("aim " + degrees + ": the step to " + ball.posX + "," + ball.posY + " misses the wall " + ahead,
                        Collider.intersect(wall, ball.pathMain).isNone());
            }
        }
    }
}
