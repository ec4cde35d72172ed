package unnamed;

/**
 * TaskRunner - Runnable that opens the "more games" address for the owner's game.
 */
final class TaskRunner implements Runnable {
    /** Reference to the game screen whose game opens the address. */
    private GolfGameScreen owner;

    /**
     * Constructor that binds the TaskRunner to a specific game screen.
     *
     * @param owner the GolfGameScreen whose game opens the address
     */
    TaskRunner(GolfGameScreen owner) {
        this.owner = owner;
    }

    /**
     * Opens the "more games" address.
     *
     * <p>Calls openCatalog() on the owner's BaseCanvas.
     * Exceptions are caught and printed.</p>
     */
    public final void run() {
        // Any Exception from openCatalog() is printed and dropped, so run() returns normally to
        // the thread running it.
        try {
            this.owner.game.openCatalog();
        } catch (Exception ex) {
            // Log exceptions but don't propagate
            ex.printStackTrace();
        }
    }
}
