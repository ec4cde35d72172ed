/*
 * Moves a ball in fixed-point steps. setPower turns a percentage into a speed, and update advances
 * the integer pixel position along angle and lowers speed by friction. update also rebuilds three
 * short collision segments that run from the old position to just past the new one. When motion
 * stops, the ball zeroes its motion and counts the stop, and a timer that runs while it moves can
 * flag a restart at minimum speed for the next update. Positions are pixels, while speed,
 * friction, minSpeed and maxSpeed are FixedMath values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball
{
    private static int maxSpeed;
    /**
     * Both friction and minSpeed start at the fixed-point value of 1.5; minSpeed's own declaration
     * below has no initializer, so this chained assignment is what sets it.
     */
    public static int friction = Ball.minSpeed = FixedMath.fromString("1.5");
    public static int minSpeed;
    public Image image;
    public Collider pathMain;
    public Collider pathLeft;
    public Collider pathBelow;
    private Vector2 origin;
    private Vector2 velocity;
    int offsetX;
    int offsetY;
    public Rect bounds;
    public int posX;
    public int posY;
    public int radius;
    public int cameraX;
    public int cameraY;
    public int speed;
    public int angle;
    /**
     * Accumulates the update argument while moving and restarts from zero each time it reaches
     * 2048.
     */
    private int frameTimer;
    /**
     * Counts stops, capped at 10, and is compared against 5 only when frameTimer wraps.
     */
    private int bounceCount;
    boolean paused;
    public boolean stopped;
    public boolean visible;
    private boolean resetPending;
    
    static {
        // maxSpeed of 8.0 is the upper clamp for both setPower and update.
        Ball.maxSpeed = FixedMath.fromString("8.0");
    }
    
    Ball() {
        this.image = null;
        this.pathMain = new Collider();
        this.pathLeft = new Collider();
        this.pathBelow = new Collider();
        new Collider();
        this.origin = new Vector2();
        this.velocity = new Vector2();
        this.bounds = new Rect();
        this.reset();
    }
    
    /**
     * Keeps posX and posY but returns the ball to radius 1, at rest, visible and unpaused with no
     * stop history.
     */
    public final void reset() {
        this.radius = 1;
        this.origin.x = 0;
        this.origin.y = 0;
        this.velocity.x = 0;
        this.velocity.y = 0;
        this.paused = false;
        this.stopped = false;
        this.visible = true;
        this.pathMain.reset();
        this.pathLeft.reset();
        this.pathBelow.reset();
        this.cameraX = this.posX - GameScreen.tileX;
        this.cameraY = this.posY - GameScreen.tileY;
        // radius - 1 << 1 parses as (radius - 1) << 1; with radius 1 the bounds are a zero-sized
        // box at the position.
        this.bounds.setBounds(this.posX - (this.radius - 1), this.posY - (this.radius - 1), this.radius - 1 << 1, this.radius - 1 << 1);
        // 8.0 * 5 / 100 is 0.4, below the 1.8 floor, so a reset ball always starts at speed 1.8.
        this.setPower(5);
        this.frameTimer = 0;
        this.bounceCount = 0;
        this.resetPending = false;
    }
    
    public final void pause() {
        this.paused = true;
        // Refreshes width and height too, since update only moves bounds.x and bounds.y.
        this.bounds.setBounds(this.posX - (this.radius - 1), this.posY - (this.radius - 1), this.radius - 1 << 1, this.radius - 1 << 1);
    }
    
    public final void resume() {
        this.paused = false;
    }
    
    /**
     * Treats the argument as a percentage of maxSpeed clamped to 1.8 through maxSpeed: 50 gives
     * 4.0, 100 gives 8.0, 5 gives 0.4 raised to 1.8, and anything over 100 is capped at 8.0.
     */
    public final void setPower(final int speed) {
        this.speed = Ball.maxSpeed * speed / 100;
        final int floor = FixedMath.fromString("1.8");
        if (this.speed < floor) {
            this.speed = floor;
        }
        else if (this.speed > Ball.maxSpeed) {
            this.speed = Ball.maxSpeed;
        }
    }
    
    /**
     * n is added to frameTimer and scaled by friction as the speed loss; nothing moves while
     * paused or stopped, and reset() is what clears stopped here.
     */
    public final void update(final int n) {
        // Applied before moving, so the ball takes at most one step at minSpeed before friction
        // drops it below and it stops.
        if (resetPending) {
            resetPending = false;
            speed = minSpeed;
            frameTimer = 0;
            bounceCount = 0;
        }
        if (!paused && !stopped) {
            // after repeated stops within the time window, the next update restarts the ball at minimum speed
            frameTimer += n;
            if (frameTimer >= 2048) {
                frameTimer = 0;
                if (bounceCount > 5) {
                    bounceCount = 0;
                    resetPending = true;
                }
            }
            // speed is public, so it is clamped here as well as in setPower.
            if (speed > Ball.maxSpeed) {
                speed = Ball.maxSpeed;
            }
            if (speed >= minSpeed) {
                final int cos = FixedMath.cos(angle);
                final int sin = FixedMath.sin(angle);
                pathMain.start.set(posX, posY);
                velocity.x = FixedMath.multiply(speed, cos);
                // Screen y grows downward, so sine is negated to make positive sine move the ball
                // up.
                velocity.y = -FixedMath.multiply(speed, sin);
                // Truncating to whole pixels means a speed too small to move one pixel on either
                // axis yields zero velocity, which stops the ball below.
                velocity.x = FixedMath.toInt(velocity.x);
                velocity.y = FixedMath.toInt(velocity.y);
                posX += velocity.x;
                posY += velocity.y;
                // The segment ends radius + 1 pixels beyond the new position along the heading;
                // for radius 1 that is 2 pixels.
                final int tipX = FixedMath.toInt((radius + 1) * cos);
                final int tipY = -FixedMath.toInt((radius + 1) * sin);
                pathMain.end.set(posX + tipX, posY + tipY);
                // pathLeft becomes the main segment shifted one pixel left and pathBelow the same
                // segment shifted one pixel down.
                pathLeft.copyFrom(pathMain);
                pathBelow.copyFrom(pathMain);
                final Point start = pathLeft.start;
                --start.x;
                final Point end = pathLeft.end;
                --end.x;
                final Point start2 = pathBelow.start;
                ++start2.y;
                final Point end2 = pathBelow.end;
                ++end2.y;
                speed -= FixedMath.multiply(friction, n);
                if (velocity.x == 0 && velocity.y == 0) {
                    stopped = true;
                }
            }
            else {
                stopped = true;
            }
            // Runs in the same call that set stopped, and later calls skip this block, so each
            // stop is counted once.
            if (stopped) {
                speed = 0;
                origin.x = 0;
                origin.y = 0;
                velocity.x = 0;
                velocity.y = 0;
                pathMain.setPoints(posX, posY, posX, posY);
                // The first stop after the count was cleared starts the timer window from that
                // moment.
                if (bounceCount == 0) {
                    frameTimer = 0;
                    resetPending = false;
                }
                if (bounceCount < 10) {
                    ++bounceCount;
                }
            }
            // Width and height are not touched here; they stay as set by reset or pause.
            bounds.x = posX - (radius - 1);
            bounds.y = posY - (radius - 1);
            cameraX = posX - GameScreen.tileX;
            cameraY = posY - GameScreen.tileY;
        }
    }
    
    public final void render(final Graphics g, final int n, final int n2) {
        if (this.visible) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT; n and n2 are the view offset subtracted
            // from the world position.
            g.drawImage(this.image, this.posX - this.radius - n, this.posY - this.radius - n2, 20);
        }
    }
}
