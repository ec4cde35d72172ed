/*
 * Redirects the ball, or the aim trace during shot simulation, while it is between two lines, and
 * changes its speed while it stays there. update checks whether the current point lies strictly
 * between firstLine and secondLine. On entry, detectHit records which line the path crossed first
 * as state 1 or 2, and computeAngle turns the heading by baseAngle minus angleOffset. On exit the
 * turn is undone and state returns to 0. move reads that state to apply friction and slope pull
 * and to restart a stopped ball on a heading taken from baseAngle.
 */
package unnamed;

public final class RotatingPointer
{
    /**
     * Shared by every instance and cleared by the constructor and by each update. When set, an
     * update that finds the point between the lines with a non-zero state picks state again from
     * the heading.
     */
    public static boolean pending;
    private static int friction;
    /**
     * Fixed-point value parsed in the static block. State 1 subtracts it each step, while state 2
     * adds it twice.
     */
    private static int slopePull;
    Collider firstLine;
    Collider secondLine;
    private Ball ball;
    /**
     * 0 while outside, 1 after the path crossed firstLine first, 2 after it crossed secondLine;
     * the pending check in update and move can also set it.
     */
    public int state;
    private int angleOffset;
    private int baseAngle;
    /**
     * Only 0 and 1 are handled. Any other value leaves headings unturned and makes move restart
     * the ball at firstLine.side.
     */
    private byte direction;

    public RotatingPointer(Collider first, Collider second, final Ball ball, final int angleOffset, final int baseAngle, final byte direction)
    {
        // dispose clears these two Collider objects built here, not the ones passed in.
        firstLine  = new Collider(first);
        secondLine = new Collider(second);

        this.ball        = ball;
        this.angleOffset = angleOffset;
        this.baseAngle   = baseAngle;
        this.direction   = direction;

        // Only one step of 360 is applied, so 400 becomes 40 and -30 becomes 330.
        if (this.baseAngle >= 360)
        {
            this.baseAngle -= 360;
        }
        else if (this.baseAngle < 0)
        {
            this.baseAngle += 360;
        }

        // Sets the starting state from the path as it stands when the pointer is created.
        detectHit();
        pending = false;
    }

    /**
     * Returns whole degrees, turned by baseAngle minus angleOffset on entry and turned back on
     * exit; state 0 gives no turn. For baseAngle 90, angleOffset 30 and heading 10, entering gives
     * 70 and leaving gives -50, which wraps to 310.
     */
    private int computeAngle(final boolean entering)
    {
        int angle;

        if (GolfScreen.simulating)
        {
            angle = FixedMath.toInt(GolfScreen.shotAngle);
        }
        else
        {
            angle = FixedMath.toInt(ball.angle);
        }

        switch (direction)
        {
            case 0x0:
            {
                int delta = 0;

                switch (state)
                {
                    case 0x1:
                    {
                        delta = baseAngle - angleOffset;
                        break;
                    }

                    case 0x2:
                    {
                        delta = baseAngle - angleOffset;
                        break;
                    }
                }

                if (entering)
                {
                    angle = angle + delta;
                }
                else
                {
                    angle = angle - delta;
                }

                break;
            }

            case 0x1:
            {
                int delta = 0;

                switch (state)
                {
                    case 0x1:
                    {
                        delta = baseAngle - angleOffset;
                        break;
                    }

                    case 0x2:
                    {
                        delta = baseAngle - angleOffset;
                        break;
                    }
                }

                if (entering)
                {
                    angle = angle + delta;
                }
                else
                {
                    angle = angle - delta;
                }

                break;
            }
        }

        // A single wrap, so the result lands in 0..360 only when the input is within one turn of
        // that range.
        if (angle < 0)
        {
            angle = angle + 360;
        }
        else if (angle > 360)
        {
            angle = angle - 360;
        }

        return angle;
    }

    /**
     * Returns whether the tracked point is between the lines; the state it leaves is what move
     * reads.
     */
    public final boolean update()
    {
        int x = ball.posX;
        int y = ball.posY;
        int angle;

        if (GolfScreen.simulating)
        {
            angle = GolfScreen.shotAngle;
        }
        else
        {
            angle = ball.angle;
        }

        // In simulation the point tested is the end of the aim trace, not the ball's position.
        if (GolfScreen.simulating)
        {
            x = GolfScreen.aimCollider.end.x;
            y = GolfScreen.aimCollider.end.y;
        }

        final int firstSide = firstLine.sideOfCoords(x, y);
        final int secondSide = secondLine.sideOfCoords(x, y);
        // A point lying on either line (side 0) counts as outside, so touching a line resets
        // state.
        final boolean between = firstSide != secondSide && firstSide != 0 && secondSide != 0;

        if (between)
        {
            // The turn is applied once on entry; while state stays non-zero it is not applied
            // again.
            if (state == 0x0)
            {
                detectHit();
                // detectHit leaves state at 0 when the path crosses neither line, and then no turn
                // is made.
                if (state != 0)
                {
                    angle = FixedMath.fromInt(computeAngle(true));
                    if (GolfScreen.simulating)
                    {
                        // The ball trace resumes from the crossing for radius + 6 units along the
                        // new heading, with y subtracted because screen y grows downward. For
                        // heading 0 the end lies radius + 6 to the right of the start.
                        GolfScreen.ballCollider.end.x = GolfScreen.ballCollider.start.x + FixedMath.toInt(FixedMath.cos(angle) * (ball.radius + 1 + 5));
                        GolfScreen.ballCollider.end.y = GolfScreen.ballCollider.start.y - FixedMath.toInt(FixedMath.sin(angle) * (ball.radius + 1 + 5));
                    }
                }
            }

            // For direction 0, heading + angleOffset strictly between 0 and 180 gives state 1 and
            // anything else gives 2; direction 1 swaps them. Heading 100 with offset 30 gives 130,
            // so direction 0 sets 1.
            if (pending && state != 0x0)
            {
                pending = false;
                int heading;

                if (GolfScreen.simulating)
                {
                    heading = FixedMath.toInt(GolfScreen.shotAngle) + angleOffset;
                }
                else
                {
                    heading = FixedMath.toInt(ball.angle) + angleOffset;
                }

                if (heading >= 360)
                {
                    heading -= 360;
                }

                switch (direction)
                {
                    case 0x0:
                    {
                        if (heading <= 0 || heading >= 180)
                        {
                            state = 0x2;
                            break;
                        }

                        state = 0x1;
                        break;
                    }

                    case 0x1:
                    {
                        if (heading <= 0 || heading >= 180)
                        {
                            state = 0x1;
                            break;
                        }

                        state = 0x2;
                        break;
                    }
                }
            }
        }
        else
        {
            if (state != 0)
            {
                // computeAngle reads state, so the exit turn must be computed before state is
                // reset below.
                angle = FixedMath.fromInt(computeAngle(false));
                if (GolfScreen.simulating)
                {
                    GolfScreen.ballCollider.end.x = GolfScreen.ballCollider.start.x + FixedMath.toInt(FixedMath.cos(angle) * (ball.radius + 1 + 5));
                    GolfScreen.ballCollider.end.y = GolfScreen.ballCollider.start.y - FixedMath.toInt(FixedMath.sin(angle) * (ball.radius + 1 + 5));
                }
            }

            state = 0x0;
        }

        // Cleared on every call, so pending has an effect only on the first update after it is
        // set.
        pending = false;
        if (!GolfScreen.simulating)
        {
            // The real ball is left untouched during simulation; otherwise it keeps its heading
            // unless a turn was computed above.
            ball.angle = angle;
        }

        return between;
    }

    /**
     * Tests firstLine before secondLine, so when the path crosses both, state becomes 1. With no
     * crossing, state is left unchanged.
     */
    private void detectHit()
    {
        final Collider collider = new Collider();

        if (GolfScreen.simulating)
        {
            collider.copyFrom(GolfScreen.aimCollider);
        }
        else
        {
            collider.copyFrom(ball.pathMain);
        }

        // the first line that the path crosses decides the state
        for (int i = 0; i < 2; i++)
        {
            if (i == 0)
            {
                final Point intersect;
                if (!(intersect = Collider.intersect(firstLine, collider)).isNone())
                {
                    state = 0x1;

                    if (GolfScreen.simulating)
                    {
                        // Cuts the aim trace at the line and starts the ball trace there, so the
                        // redirected segment continues from the crossing.
                        GolfScreen.aimCollider.end.copyFrom(intersect);
                        GolfScreen.ballCollider.start.copyFrom(intersect);
                    }

                    break;
                }
            }
            else
            {
                final Point intersect2 = Collider.intersect(secondLine, collider);
                if (!intersect2.isNone())
                {
                    state = 0x2;

                    if (GolfScreen.simulating)
                    {
                        GolfScreen.aimCollider.end.copyFrom(intersect2);
                        GolfScreen.ballCollider.start.copyFrom(intersect2);
                    }

                    break;
                }
            }
        }

        collider.clear();
    }

    public final void reset()
    {
        state = 0;
    }

    public final void dispose()
    {
        if (firstLine != null)
        {
            firstLine.clear();
            firstLine = null;
        }

        if (secondLine != null)
        {
            secondLine.clear();
            secondLine = null;
        }
    }

    /**
     * Scales speed changes by frameTime according to state; while simulating, it only resets state
     * to 0.
     */
    public final void move(final int frameTime)
    {
        if (!GolfScreen.simulating)
        {
            switch (state)
            {
                case 0x1:
                {
                    // A ball that stops in state 1 restarts at Ball.minSpeed on a fixed heading
                    // and moves to state 2.
                    if (ball.stopped)
                    {
                        ball.pathMain.update();
                        ball.stopped = false;
                        ball.paused = false;
                        ball.speed = Ball.minSpeed;

                        // Direction 0 sends the ball along baseAngle + 180 and direction 1 along
                        // baseAngle, so baseAngle 45 gives 225 or 45.
                        int newAngle = firstLine.side;

                        switch (direction)
                        {
                            case 0x0:
                            {
                                newAngle = baseAngle + 180;
                                break;
                            }

                            case 0x1:
                            {
                                newAngle = baseAngle;
                                break;
                            }
                        }

                        int wrapped = newAngle;

                        if (newAngle < 0)
                        {
                            wrapped += 360;
                        }
                        else if (wrapped > 360)
                        {
                            wrapped -= 360;
                        }

                        ball.angle = FixedMath.fromInt(wrapped);
                        state = 0x2;
                        return;
                    }

                    ball.speed -= FixedMath.multiply(friction, frameTime);
                    ball.speed -= FixedMath.multiply(slopePull, frameTime);
                    return;
                }

                case 0x2:
                {
                    if (ball.stopped)
                    {
                        // A stopped ball in state 2 keeps that state; it regains speed from twice
                        // the slope pull and gets the fixed heading again.
                        ball.stopped = false;
                        ball.paused = false;
                        ball.speed += FixedMath.multiply(slopePull << 1, frameTime);

                        int newAngle = firstLine.side;

                        switch (direction)
                        {
                            case 0x0:
                            {
                                newAngle = baseAngle + 180;
                                break;
                            }

                            case 0x1:
                            {
                                newAngle = baseAngle;
                                break;
                            }
                        }

                        int wrapped = newAngle;

                        if (newAngle < 0)
                        {
                            wrapped += 360;
                        }
                        else if (wrapped > 360)
                        {
                            wrapped -= 360;
                        }

                        ball.angle = FixedMath.fromInt(wrapped);
                        return;
                    }

                    ball.speed -= FixedMath.multiply(friction, frameTime);
                    // Here the doubled slope pull speeds the ball up while friction still slows
                    // it.
                    ball.speed += FixedMath.multiply(slopePull << 1, frameTime);
                    break;
                }
            }

            return;
        }

        state = 0;
    }

    static
    {
        // Read once at class initialisation, so later changes to Ball.friction are not picked up.
        RotatingPointer.friction = Ball.friction;
        RotatingPointer.slopePull  = FixedMath.fromString("2.3");
    }
}
