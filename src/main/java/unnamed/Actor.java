package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actor - Represents a placeable game object.
 *
 * <p>Actors of the same kind share one loaded sprite model, so the same model
 * is not loaded multiple times.</p>
 *
 * <p>Static access:</p>
 * <ul>
 *   <li>all - shared array of all actors</li>
 *   <li>sharedPool - shared random number generator</li>
 * </ul>
 */
public final class Actor {
    /** Local texture frame set. */
    private ImageSprite[] frames;

    /** Animation model template (from SpriteLoader or shared with another actor). */
    private SpriteBank model;

    /**
     * Shared array of actors.
     * spawn() checks this to find previously loaded models for reuse.
     */
    public static Actor[] all;

    /** Sprite instance that gets positioned/animated for rendering. */
    public AnimatedSprite sprite;

    /** Position of the actor. */
    public int posX;
    public int posY;

    /** Bounding box around the sprite shape. */
    private Rect bounds;

    /** State value (0 after construction). */
    public byte state;

    /**
     * Actor type identifier, used for model matching.
     */
    public byte kind;

    /** Whether this actor is active. */
    public boolean active;

    /** Shared random number generator. */
    public static XorShiftRandom sharedPool;

    /**
     * Constructs an uninitialized Actor.
     */
    public Actor() {
        // The first actor built creates the shared generator, and later actors reuse it.
        if (sharedPool == null) {
            sharedPool = new XorShiftRandom();
        }

        this.frames = null;
        this.model = null;
        this.sprite = null;
        this.posX = -1;
        this.posY = -1;
        this.state = 0;
        this.kind = 35;
        this.bounds = new Rect();
        this.active = true;
    }

    /**
     * Constructs an Actor with initial position and type.
     *
     * @param posX X coordinate
     * @param posY Y coordinate
     * @param kind actor type
     */
    public Actor(int posX, int posY, byte kind) {
        if (sharedPool == null) {
            sharedPool = new XorShiftRandom();
        }

        this.frames = null;
        this.model = null;
        this.sprite = null;
        this.posX = posX;
        this.posY = posY;
        this.state = 0;
        this.kind = kind;
        this.bounds = new Rect();
        this.active = true;
    }

    /**
     * Initializes the actor's visual representation.
     *
     * <p>Loads frames and model if not already loaded (creates new AnimatedSprite).
     * Positions sprite relative to the GameScreen offsets.</p>
     *
     * @param frameSet id to pass to SpriteLoader.loadSprites()
     * @param modelID id to pass to SpriteLoader.getEntry()
     * @param kind actor type (used to find in shared pool)
     */
    public final void spawn(int frameSet, int modelID, byte kind) {
        // A spawned actor keeps its sprite, and later calls do nothing even with different ids.
        if (this.sprite == null) {
            // Check shared pool for previous spawn with same type
            SpriteBank foundModel = null;
            if (all != null) {
                for (int i = 0; i < all.length; i++) {
                    // Only the first actor whose kind matches is consulted. If that actor has no
                    // model yet, which can be this actor itself, foundModel stays null and a fresh
                    // model is loaded.
                    if (all[i].kind == kind) {
                        foundModel = all[i].model;
                        break;
                    }
                }
            }
            this.model = foundModel;

            // If model not found, load it fresh
            if (this.model == null) {
                this.frames = SpriteLoader.loadSprites(frameSet);
                this.model = SpriteLoader.getEntry(modelID);
                // Frames are attached only when loaded here; an actor that reuses a model keeps
                // frames null and draws through the shared model.
                SpriteLoader.reset();

                // Associate texture frames with model
                this.model.setParts(this.frames);
            }

            // Create new AnimatedSprite instance
            this.sprite = new AnimatedSprite();
            this.sprite.template = this.model;
            this.sprite.flipMode = 0;
            this.sprite.setSequence(0);
            this.sprite.resetFrame();
            this.sprite.flipMode = 0;

            // Position sprite relative to GameScreen offsets
            this.sprite.posX = (short)(this.posX - GameScreen.tileX);
            this.sprite.posY = (short)(this.posY - GameScreen.tileY);

            // Calculate bounds from sprite shape
            Frame shape = this.sprite.getShape();
            // Bounds pad the sprite shape by 10 pixels on every side, in world coordinates: posX
            // 100, offsetX -8 and width 16 give x 82 and width 36.
            this.bounds.setBounds(this.posX - 10 + shape.offsetX,
                                 this.posY - 10 + shape.offsetY,
                                 shape.width + 20,
                                 shape.height + 20);
        }
    }

    /**
     * Releases all actor resources and clears the shared pool.
     *
     * <p>Sets all references to null for garbage collection.</p>
     */
    public static void releaseAll() {
        if (all != null) {
            // Every slot of all must hold an actor, or this throws NullPointerException. Actors
            // without a sprite still lose their bounds.
            for (int i = all.length - 1; i >= 0; i--) {
                if (all[i].sprite != null) {
                    if (all[i].frames != null) {
                        if (all[i].frames[0] != null) {
                            all[i].frames[0] = null;
                        }
                        all[i].frames = null;
                    }
                    if (all[i].model != null) {
                        all[i].model = null;
                    }
                    all[i].sprite = null;
                }
                if (all[i].bounds != null) {
                    all[i].bounds = null;
                }
                all[i] = null;
            }
            // With all null, spawn() finds no shared model and the static methods here do nothing.
            all = null;
        }
    }

    /**
     * Resets all sprites to their initial state.
     *
     * <p>Resets animation to sequence 0, makes visible, and updates position from the GameScreen offsets.</p>
     */
    public static void refreshAll() {
        if (all != null) {
            for (int i = all.length - 1; i >= 0; i--) {
                if (all[i].sprite != null) {
                    all[i].sprite.setSequence(0);
                    all[i].sprite.resetFrame();
                    all[i].sprite.visible = true;
                    all[i].active = true;

                    // Update sprite position with current offsets
                    all[i].sprite.posX = (short)(all[i].posX - GameScreen.tileX);
                    all[i].sprite.posY = (short)(all[i].posY - GameScreen.tileY);
                }
            }
        }
    }

    /**
     * Renders a single actor's sprite.
     *
     * @param g graphics context
     * @param kind index of the actor to render
     */
    public static void drawOne(Graphics g, byte kind) {
        // The byte is an index into all and is not matched against kind. An out-of-range index, an
        // unspawned actor or an invisible one draws nothing.
        if (all != null && kind >= 0 && kind < all.length &&
            all[kind].sprite != null && all[kind].sprite.visible) {
            all[kind].sprite.draw(g);
        }
    }
}
