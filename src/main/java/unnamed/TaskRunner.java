package unnamed;

/**
 * TaskRunner - Runnable that invokes the owner's game logic step.
 */
final class TaskRunner implements Runnable {
    /** Reference to the game screen whose game logic should be executed. */
    private GolfGameScreen owner;

    /**
     * Constructor that binds the TaskRunner to a specific game screen.
     *
     * @param owner the GolfGameScreen instance to execute game logic for
     */
    TaskRunner(GolfGameScreen owner) {
        this.owner = owner;
    }

    /**
     * Executes the owner's game logic.
     *
     * <p>Calls runFrame() on the owner's BaseCanvas.
     * Exceptions are caught and printed.</p>
     */
    public final void run() {
        try {
            this.owner.game.runFrame();
        } catch (Exception ex) {
            // Log exceptions but don't propagate
            ex.printStackTrace();
        }
    }
}
