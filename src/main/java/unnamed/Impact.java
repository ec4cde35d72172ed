package unnamed;

/**
 * Impact - set by GolfScreen each time the ball bounces off a wall.
 */
public final class Impact
{
    /** True once a wall bounce happened since GolfScreen last cleared it. */
    public static boolean occurred;
}
