/*
 * Runs the game canvas: render first walks a staged boot sequence one step per frame behind an
 * animated bar display, then hands frames to a three-slot scene manager, while processInput turns
 * raw key codes into one action code per frame for the current scene. Level building goes through
 * handleLevelCommand and its helpers: command 1 allocates staging arrays that addObject fills,
 * setTileSet and readTileType fill the tile type table that setTile reads, setMapSize creates the
 * tile map that setTile and addObject write into, commands 9 and 11 turn staged entries into Actor
 * and Sprite instances, and command 12 drops the staging arrays. Most shared state lives in static
 * fields: key flags cleared after every frame, the nine-hole selection window kept by updateRange
 * and updateArrows, and the save and player data written on state 3. Static helpers scale
 * colliders, draw frames and arrows, and fill a '%' placeholder in text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.PuttPuttGolfMIDlet;

public final class GameScreen extends BaseCanvas {

    /**
     * True while the pause message is shown; handleStateChange(1) sets it, key code 21 or 8 in
     * processInput clears it, and while it holds render draws only the message.
     */
    private boolean paused;
    /**
     * Holds up to three screens, one per sceneState value 0 to 2; updateScene fills a slot only
     * when it is empty, so a screen is reused on later visits.
     */
    private AnimationPlayer sceneManager;
    /**
     * Created and loaded in boot step 8, and saved by handleStateChange(3) together with the
     * current Player.
     */
    public static SaveData saveData;
    /**
     * Sprite capacity handed to tileMap.allocateSprites by the first addObject after level command
     * 1.
     */
    private static int mapSpriteLimit = 50;
    /**
     * Capacity of the actor staging arrays sized by level command 1; one more type 0 or 1 entry
     * than this makes addObject throw ArrayIndexOutOfBoundsException.
     */
    private static int tileSlots = 50;
    /**
     * Capacity of the object staging arrays (positions, sizes, types) sized by level command 1,
     * with the same limit on entries.
     */
    private static int strokeLimit = 50;
    /**
     * Width of the hole selection window that updateRange and updateArrows keep in rangeBase and
     * rangeCount.
     */
    public static byte maxRange = 9;
    public static byte levelrangeL = 0;
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    /**
     * Replaced by the hole count read from the level table in boot step 4.
     */
    public static byte NUM_LEVELS = 36;
    public static GameScreen getInstance = null;
    public static SoundManager sound;
    public static int soundSlot;
    /**
     * Refreshed from getFrameTime on every processInput; drawTransition holds each boot or
     * transition frame for four times this value in milliseconds.
     */
    public static int frameTime;
    private Image tileImage;
    public TileMap tileMap;
    private Actor[] sprites;
    public Sprite[] objects;
    private int[] spriteX;
    private int[] spriteY;
    private int[] objectX;
    private int[] objectY;
    private int[] objectWidth;
    private int[] objectHeight;
    private byte[] spriteType;
    private byte[] objectType;
    private int spriteCount;
    private int objectCount;
    /**
     * Frames for the object type chosen by loadObjectFrames; addObject draws frame 0 and records
     * its size.
     */
    private ImageSprite[] tileFrames;
    /**
     * Four-edge outline rebuilt by setTile whenever a tile of type 9, 11, 13 or 15 is placed, so
     * only the last such tile placed remains in it.
     */
    public Polygon world;
    /**
     * Fixed-point headings of two outline edges, set by setTile; hitX starts at 90 in boot step 3.
     */
    public int hitX;
    public int hitY;
    /**
     * Position of the type 23 object, copied in level command 11.
     */
    public int cupX;
    public int cupY;
    /**
     * Area set from a type 23 object in command 11 and from a type 50 tile in setTile, whichever
     * runs last.
     */
    public Rect bounds;
    public static Point stateStore;
    public static Player[] holes;
    /**
     * One byte per hole from the level table, in table order.
     */
    public static byte levelData[];
    public static byte currentLevel;
    public static byte selectedHole;
    /**
     * Type of the last outline tile placed by setTile.
     */
    public static byte tileCode;
    /**
     * -1 means no ball index; handleStateChange(3) saves the Player frame only when it is not -1.
     */
    public static byte ballIndex;
    public static int currentHole;
    /**
     * Even font height from loadFontHeight, used to place text lines.
     */
    public static int textHeight;
    public static int panelTextHeight;
    public static int tileX;
    public static int tileY;
    public static int prevTileX;
    public static int prevTileY;
    /**
     * First hole of the visible selection window; rangeCount counts holes from it, up to maxRange,
     * and rangeEnd is one past the last hole the round allows.
     */
    public static byte rangeBase;
    public static byte rangeCount;
    public static byte maxHole;
    public static byte rangeEnd;
    public static boolean showLeftArrow;
    public static boolean showRightArrow;
    public static boolean loadComplete;
    public static boolean vibrationOn;
    public static boolean pending;
    public static boolean effectsOn;
    public static boolean ready;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean firePressed;
    public static boolean upPressed;
    public static int rangeOffset;
    public static boolean cheatEnabled;
    public static boolean effectsEnabled;
    public static boolean vibrateEnabled;
    public static boolean resultFlag;
    public static boolean levelLoaded;
    public ImageSprite[] scratchBuffer;
    public int teeX;
    public int teeY;
    /**
     * Highest plain tile index of the current set; larger tile values carry flag bits that setTile
     * and readTileType strip.
     */
    private int lastIndex;
    public int tileWidth;
    public int tileHeight;
    private int mapWidth;
    private int mapHeight;
    public int mapPixelWidth;
    public int mapPixelHeight;
    /**
     * Tile set whose image tileImage holds; setTileSet reloads the image only when the requested
     * set differs from it.
     */
    private int currentTileSet;
    private int loadedSet;
    /**
     * Maps a plain tile index (0 to lastIndex) to its tile type; filled by readTileType and read
     * by setTile.
     */
    private int[] tileIndexMap;
    /**
     * Sprite capacity still to be allocated on the tile map; command 1 sets it and the first
     * addObject consumes it, so allocation happens once per hole and only after the map exists.
     */
    private int pendingFlush;
    /**
     * Tile type for each map cell, indexed [column][row].
     */
    private int tileTypes[][];
    public FrameTimer frameTimer;
    public ImageSprite[] fontBuffer;
    public byte sceneState;
    private long frameTimeTotal;
    /**
     * False until boot step 9 finishes; while false render runs boot steps and processInput
     * dispatches nothing.
     */
    private boolean booted;
    public static boolean initialized;
    public static boolean started;
    private boolean sizeChanged;
    /**
     * Current boot step; it starts at -1, and steps without a case (-1, 0, 6) only advance, so
     * boot work begins on the third frame.
     */
    private static int loadStep;
    /**
     * Number of highlighted bars in the boot and transition display, cycling from 0 to barCount.
     */
    private int animFrame = 0;
    private int barX;
    private long lastFrameTime = 0;
    private long frameEnd = 0;
    private int barCount = 5;
    /**
     * Bar side length, computed once as 4 percent of canvasWidth on first use.
     */
    private int barUnit;
    /**
     * Resource base that level command 8 adds the hole number to; commands 2 and 5 set it.
     */
    private int tileBase;
    public static boolean scrolling = false;
    private static ImageSprite[] arrowImages;

    /**
     * Registers the single instance and resets boot state; canvasWidth and canvasHeight hold 128
     * by 160 until handleStateChange(0) reads the real canvas size, and loadStep -1 makes render
     * start the boot sequence.
     */
    public GameScreen(MIDlet midlet) {
        super(midlet);
        getInstance = this;
        booted = false;
        initialized = false;
        frameTime = 0;
        loadStep = -1;
        currentLevel = 0;
        selectedHole = 0;
        sprites = null;
        objects = null;
        canvasWidth = 128;
        canvasHeight = 160;
        stateStore = new Point();
        frameTimer = new FrameTimer();
        sceneManager = new AnimationPlayer();
        scratchBuffer = null;
        started = false;
    }

    public static GameScreen getInstance() {
        return getInstance;
    }

    /**
     * Ensures a screen exists for sceneState and marks it pending in the scene manager. Slot 0 is
     * marked pending only on the call that creates it, while slots 1 and 2 are marked on every
     * call.
     */
    public final void updateScene() {
        switch (sceneState) {
            case 0:
                if (!sceneManager.hasSprite(0)) {
                    sceneManager.setSprite(0, new GameScene(this), 0, true);
                    sceneManager.setPending(0);
                    break;
                } else {
                    break;
                }

            case 1:
                if (!sceneManager.hasSprite(1)) {
                    sceneManager.setSprite(1, new GolfGameScreen(this), 0, false);
                }
                sceneManager.setPending(1);
                break;

            case 2:
                if (!sceneManager.hasSprite(2)) {
                    sceneManager.setSprite(2, new GolfScreen(this), 50, false);
                }
                sceneManager.setPending(2);
                break;
        }
    }

    /**
     * Reacts to state codes before passing them to the base class. State 0 loads strings for the
     * chosen language or the first listed one, the font and its height, and the canvas size; state
     * 1 stops sounds, restarts the current scene and may enter pause mode; state 2 pauses the
     * current scene unless the pause message is already up; state 3 saves settings and the current
     * hole.
     */
    public final void handleStateChange(int state) {
        switch (state) {
            case 0:
                if (PuttPuttGolfMIDlet.language == null) {
                    loadStrings(PuttPuttGolfMIDlet.getStringTableFor((String) PuttPuttGolfMIDlet.languages.elementAt(0)));
                } else {
                    loadStrings(PuttPuttGolfMIDlet.getStringTableFor(PuttPuttGolfMIDlet.language));
                }
                if (fontBuffer == null) {
                    fontBuffer = SpriteLoader.loadSprites(1024);
                }
                textHeight = loadFontHeight(fontBuffer);
                canvasWidth = getCanvasWidth();
                canvasHeight = getCanvasHeight();
                // Width and height are swapped when the canvas is wider than tall, so layout
                // always uses the shorter side as width; 220 by 176 becomes 176 by 220.
                if (canvasWidth > canvasHeight) {
                    canvasWidth = getCanvasHeight();
                    canvasHeight = getCanvasWidth();
                }
                booted = false;
                break;

            case 1:
                if (sound != null) {
                    SoundManager.stopAll();
                }
                if (sceneManager != null) {
                    sceneManager.startCurrent();
                }
                // Pause mode applies only once boot has run a step or the scene manager reports
                // finished, and never while scene slot 2 is current.
                if (initialized || sceneManager.isFinished()) {
                    paused = true;
                    if ((sceneManager != null && sceneManager.current == 2)) {
                        paused = false;
                    }
                }
                break;

            case 2:
                if (!paused && sceneManager != null) {
                    sceneManager.pauseCurrent();
                }
                break;

            case 3:
                if (saveData != null) {
                    saveData.save();
                    // The Player record is written only while both indices are valid, since -1
                    // marks no hole or no ball.
                    if (currentHole != -1 && ballIndex != -1) {
                        holes[currentHole].save();
                        holes[currentHole].saveFrame(ballIndex);
                    }
                }
                break;
        }
        super.handleStateChange(state);
    }

    /**
     * Reads keys once per frame. A width different from canvasWidth switches the layout state to 1
     * on entering that condition and to 2 on leaving it, and all input is discarded meanwhile.
     * Otherwise at most one action code is picked from the pressed keys and dispatched to the
     * scene manager, but only after boot has finished.
     */
    public final void processInput() {
        frameTime = getFrameTime();

        int i = getWidth();
        // sizeChanged makes setLayoutState fire only on the frame the condition changes, not on
        // every frame.
        if (canvasWidth != i) {
            if (!sizeChanged) {
                setLayoutState(1);
            }
            sizeChanged = true;
        } else {
            if (sizeChanged) {
                setLayoutState(2);
            }
            sizeChanged = false;
        }

        pollKeys();

        if (sizeChanged || canvasWidth != getWidth()) {
            resetInput();
        } else {
            // While the pause message shows, only key code 21 or 8 leaves it and resumes the
            // scene; any other key is thrown away.
            if (paused) {
                if (wasPressed((byte) 21) || wasPressed((byte) 8)) {
                    paused = false;
                    resetInput();
                    sceneManager.pauseCurrent();
                } else {
                    resetInput();
                }
            }

            // Keys are discarded whenever the block below will not read them, so they do not carry
            // into a later frame.
            if (!paused && (initialized || sceneManager.isFinished())) {
                resetInput();
            }

            // The direction flags are cleared, then key codes are checked in a fixed order and the
            // first pressed one becomes the action code; if code 27 or 29 itself is pressed,
            // nothing is chosen and 0 is dispatched.
            if (paused || (!initialized && !sceneManager.isFinished())) {
                int i2 = 0;

                leftPressed = false;
                rightPressed = false;
                firePressed = false;
                upPressed = false;

                if (!wasPressed((byte) 27) && !wasPressed((byte) 29)) {
                    if (wasPressed((byte) 8)) {
                        i2 = 8;
                        firePressed = true;
                    } else if (wasPressed((byte) 10)) {
                        i2 = 27;

                        leftPressed = true;
                        rightPressed = false;
                        // motoKeys swaps the left and right keys
                        if (PuttPuttGolfMIDlet.motoKeys) {
                            leftPressed = false;
                            rightPressed = true;

                            i2 = 29;
                        }
                    } else if (wasPressed((byte) 3)) {
                        i2 = 29;

                        rightPressed = true;
                        if (PuttPuttGolfMIDlet.motoKeys) {
                            leftPressed = true;
                            rightPressed = false;

                            i2 = 27;
                        }
                    } else if (wasPressed((byte) 1)) {
                        i2 = 1;
                    } else if (wasPressed((byte) 6)) {
                        i2 = 6;
                    } else if (wasPressed((byte) 4)) {
                        i2 = 4;
                    } else if (wasPressed((byte) 2)) {
                        i2 = 2;
                    } else if (wasPressed((byte) 5)) {
                        i2 = 5;
                    } else if (wasPressed((byte) 16)) {
                        i2 = 16;
                    } else if (wasPressed((byte) 17)) {
                        i2 = 17;
                    } else if (wasPressed((byte) 18)) {
                        i2 = 18;
                    } else if (wasPressed((byte) 19)) {
                        i2 = 19;
                    } else if (wasPressed((byte) 20)) {
                        i2 = 20;
                    } else if (wasPressed((byte) 21)) {
                        i2 = 21;
                        upPressed = true;
                    } else if (wasPressed((byte) 22)) {
                        i2 = 22;
                    } else if (wasPressed((byte) 23)) {
                        i2 = 23;
                    } else if (wasPressed((byte) 24)) {
                        i2 = 24;
                    } else if (wasPressed((byte) 25)) {
                        i2 = 25;
                    }
                }

                // Nothing is dispatched until boot step 9 has created the scenes.
                if (booted) {
                    sceneManager.dispatch(i2);
                }
            }
        }
    }

    /**
     * Draws one of three things: a two-line message (strings 120 and 121) while the canvas width
     * differs from canvasWidth, the pause message (string 28) while paused, or otherwise the
     * frame. Before boot completes, each frame draws the bar display and runs one boot step;
     * afterwards the current screen is updated, stepped or advanced. The direction flags are
     * cleared at the end of every call, so each press lasts one frame.
     */
    public final void render(Graphics g2) {
        if (sizeChanged || canvasWidth != getWidth()) {
            int i = getWidth();
            int i2 = getHeight();
            g2.setColor(0);
            g2.fillRect(0, 0, i, i2);
            g2.setColor(16777215);
            if (fontBuffer != null) {
                setFont(fontBuffer);
                // Text is centred by halving the leftover width, the subtraction binding before
                // the shift: width 176 and text width 60 give x 58. The first line sits one text
                // height above the vertical centre.
                int i3 = stringWidth(getString(120));
                drawText(g2, getString(120), i - i3 >> 1, (i2 >> 1) - textHeight, 20);
                int i4 = stringWidth(getString(121));
                drawText(g2, getString(121), i - i4 >> 1, i2 >> 1, 20);
            } else {
                // Anchor 17 is TOP | HCENTER, so here x is the text centre, while the bitmap-font
                // path passes a left edge with anchor 20, TOP | LEFT.
                g2.drawString(getString(120), i >> 1, (i2 >> 1) - g2.getFont().getHeight(), 17);
                g2.drawString(getString(121), i >> 1, i2 >> 1, 17);
            }
        } else if (paused) {
            g2.setColor(255, 255, 255);
            g2.fillRect(0, 0, canvasWidth, canvasHeight);
            int i5 = stringWidth(getString(28));
            setFont(fontBuffer);
            drawText(g2, getString(28), canvasWidth - i5 >> 1, canvasHeight - textHeight >> 1, 20);
        } else {
            // frameTimer.tick supplies the elapsed time passed to the scene update and the delta
            // summed into frameTimeTotal.
            frameTimer.tick();
            int i6 = frameTimer.elapsed;
            frameTimeTotal += frameTimer.delta;
            if (!booted) {
                drawTransition(g2);
                lastFrameTime = System.currentTimeMillis();
                // One boot step runs per frame so the bar display keeps moving between steps;
                // every case advances loadStep except step 7 while sounds are still loading.
                switch (loadStep) {
                    // Step 1 clears input and resets the session fields; soundSlot -1 makes step 7
                    // load slot 0 first.
                    case 1:
                        resetInput();
                        paused = false;

                        soundSlot = -1;

                        pending = true;

                        ballIndex = -1;
                        booted = false;
                        initialized = false;
                        frameTime = 0;
                        currentLevel = 0;
                        selectedHole = 0;
                        frameTimeTotal = 0L;
                        loadStep++;
                        break;
                    case 2:
                        textHeight = loadFontHeight(fontBuffer);
                        loadStep++;
                        break;
                    case 3:
                        // Step 3 creates the four-point outline and the area that setTile and
                        // level command 11 later fill.
                        world = new Polygon(4);
                        hitX = 90;
                        hitY = 0;
                        bounds = new Rect();
                        loadStep++;
                        break;
                    // Step 4 reads the level table only while levelData is still null; a read
                    // error leaves the table as far as it got, and the step advances either way.
                    case 4:
                        if (levelData == null) {
                            try {
                                DataInputStream input = SpriteLoader.openStream(47140);
                                SpriteLoader.reset();
                                if (input != null) {
                                    byte levelIndex = 0;
                                    byte intKey = 0;
                                    StringBuffer buffer = new StringBuffer();
                                    if (input != null) {
                                        char ch;
                                        // Characters up to '#' are collected line by line. The
                                        // first line gives the hole count, which sizes levelData
                                        // and sets maxHole and NUM_LEVELS; each later line is one
                                        // entry. After each line end one more byte is read and
                                        // dropped, so lines must end in two characters such as CR
                                        // LF. Example: "3", "1", "2", "4" on CR LF lines then '#'
                                        // give levelData {1, 2, 4} and maxHole 3.
                                        while ((ch = (char) input.read()) != '#') {
                                            if (intKey > levelIndex) {
                                                break;
                                            }
                                            if (ch != '\n' && ch != '\r') {
                                                buffer.append(ch);
                                            } else {
                                                // the first line holds the number of holes, each further line one value
                                                if (levelIndex == 0) {
                                                    levelIndex = (byte) BaseCanvas.parseNumber(buffer.toString().trim());
                                                    buffer.delete(0, buffer.length());
                                                    levelData = new byte[levelIndex];
                                                    maxHole = levelIndex;
                                                    NUM_LEVELS = levelIndex;
                                                    intKey = 0;
                                                    input.read();
                                                } else if (intKey < levelIndex) {
                                                    levelData[intKey++] = (byte) BaseCanvas.parseNumber(buffer.toString().trim());
                                                    buffer.delete(0, buffer.length());
                                                    input.read();
                                                }
                                            }
                                        }
                                    }
                                }
                                if (input != null) {
                                    input.close();
                                }
                            } catch (IOException ex) {
                            }
                        }
                        loadStep++;
                        break;
                    case 5:
                        // Step 5 creates the single Player record, so holes has length 1 and
                        // currentHole is 0.
                        currentHole = 0;
                        holes = new Player[1];
                        holes[currentHole] = new Player((byte) currentHole);
                        loadStep++;
                        break;
                    case 7:
                        // Step 7 repeats each frame, loading the next sound slot, until
                        // SoundManager reports all loaded; the sprite set and the sound manager
                        // are created only once.
                        if (scratchBuffer == null) {
                            scratchBuffer = SpriteLoader.loadSprites(2048);
                        }
                        if (sound == null) {
                            sound = new SoundManager();
                        }
                        sound.loadSlot(++soundSlot);
                        if (!SoundManager.allLoaded) {
                            break;
                        }
                        loadStep++;
                        break;
                    case 8:
                        // Step 8 loads saved settings. When ready is set and no hole was current,
                        // hole 0 is reset to phase 0 and saved; when nothing was loaded, the
                        // Player records are deleted, the Player is recreated and vibration is
                        // switched on.
                        saveData = new SaveData();
                        saveData.load();
                        if (ready) {
                            if (currentHole == -1) {
                                currentHole = 0;
                                ballIndex = -1;
                                currentLevel = -1;
                                holes[currentHole].phase = 0;
                                holes[currentHole].save();
                            }
                            loadStep++;
                            break;
                        }
                        if (!SaveData.loaded) {
                            currentHole = 0;
                            if (holes[currentHole] != null) {
                                holes[currentHole].deleteRecords();
                                holes[currentHole] = null;
                            }
                            holes[currentHole] = new Player((byte) currentHole);
                            vibrationOn = true;
                        }
                        loadStep++;
                        break;
                    case 9:
                        // Step 9 creates the three scene slots if needed, starts scene 0 and marks
                        // boot complete; processInput dispatches keys from then on.
                        if (sceneManager.sprites == null) {
                            sceneManager.sprites = new Screen[3];
                        }
                        sceneState = 0;
                        updateScene();
                        booted = true;
                        loadComplete = true;
                        initialized = false;
                        loadStep++;
                        break;
                    default:
                        loadStep++;
                        break;
                }
                // Set after every boot frame, including the one in which step 9 clears it, so the
                // first frame after boot reads it as true.
                initialized = true;
            } else {
                // After boot, a current screen whose dirty flag is set, or a missing one, stops
                // sounds, shows a transition frame and advances the scene manager; otherwise the
                // screen is stepped behind a transition frame while initialized is set, or updated
                // with the elapsed time when it is not.
                sceneManager.animating = true;
                boolean isScreenDirty = true;
                if (sceneManager.current >= 0 && sceneManager.sprites[sceneManager.current] != null) {
                    isScreenDirty = sceneManager.sprites[sceneManager.current].dirty;
                }
                if (!isScreenDirty) {
                    if (initialized) {
                        drawTransition(g2);
                        lastFrameTime = System.currentTimeMillis();

                        sceneManager.stepCurrent();

                    } else {
                        sceneManager.update(g2, i6);
                        frameTimeTotal = 0L;
                    }
                } else {
                    if (sound != null) {
                        SoundManager.stopAll();
                    }
                    drawTransition(g2);
                    initialized = true;
                    lastFrameTime = System.currentTimeMillis();

                    sceneManager.advance();
                }
            }
        }
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
        upPressed = false;
    }

    /**
     * Draws one frame of the bar display and then waits. barCount squares of side barUnit, one
     * barUnit apart, are centred on the canvas in one colour, then the first animFrame are redrawn
     * in a second colour. Example: canvasWidth 128 gives barUnit 512 / 100 = 5 and barX (128 - 50)
     * >> 1 = 39, so squares start at x 44, 54, 64, 74 and 84.
     */
    private void drawTransition(Graphics g2) {
        frameEnd = System.currentTimeMillis();

        if (barUnit == 0) {
            barUnit = (canvasWidth << 2) / 100;
        }

        g2.fillRect(0, 0, canvasWidth, canvasHeight);

        barX = (canvasWidth - (barUnit << 1) * barCount) >> 1;

        for (int i = 0; i < barCount; i++) {
            g2.setColor(113151);
            g2.fillRect(barX + barUnit + ((barUnit << 1) * i), (canvasHeight >> 1) - barUnit, barUnit, barUnit);
        }

        for (int i = 0; i < animFrame; i++) {
            g2.setColor(16580352);
            g2.fillRect(barX + barUnit + ((barUnit << 1) * i), (canvasHeight >> 1) - barUnit, barUnit, barUnit);
        }

        // Busy-waits until four frame times have passed since lastFrameTime, which callers set
        // after the previous transition frame; with frameTime 0 it returns at once.
        while (frameEnd - lastFrameTime < (frameTime << 2)) {
            frameEnd = System.currentTimeMillis();
        }

        // animFrame runs from 0 to barCount and then wraps to 0, so a cycle shows barCount + 1
        // states, from no square highlighted to all.
        animFrame++;

        if (animFrame == barCount + 1) {
            animFrame = 0;
        }
    }

    /**
     * Clears both the base-class key state and the four direction flags this class sets.
     */
    public final void resetInput() {
        clearKeys();
        resetKeyState();
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
        upPressed = false;
    }

    /**
     * Selects the given font as a side effect and returns its height rounded up to an even number,
     * so 11 becomes 12 and 12 stays 12.
     */
    public final int loadFontHeight(ImageSprite[] fonts) {
        this.setFont(fonts);
        int height = this.getFontHeight();
        // keep the height even
        if (height % 2 != 0) {
            ++height;
        }
        return height;
    }

    /**
     * Draws the two soft-key labels along the bottom edge: string n on the left with "(*)"
     * appended and string n2 on the right with "(#)", the two swapped when motoKeys is set. String
     * id 30 or a missing string leaves that side empty. The box height comes from the font passed
     * in, while the text is drawn with fontBuffer.
     */
    public final void drawButtonHints(final int n, final int n2, final Graphics graphics, final ImageSprite[] array) {
        final int n3;
        final int n4;
        if (PuttPuttGolfMIDlet.motoKeys) {
            n3 = n2;
            n4 = n;
        } else {
            n3 = n;
            n4 = n2;
        }
        final Rect rect = new Rect();
        rect.setBounds(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
        final Rect rect2 = new Rect();
        final Rect rect3 = new Rect();
        final int loadFontHeight = this.loadFontHeight(array);
        // Example: canvasHeight 160 and a font height of 12 give n5 = 148, so each box starts at y
        // 145 with height 14.
        final int n5 = rect.height + rect.y - loadFontHeight;
        this.setFont(fontBuffer);
        if (n3 != 30 && this.getString(n3) != null) {
            final String string = String.valueOf(this.getString(n3)) + "(*)";
            final int textWidth = this.stringWidth(string);
            // Each box is outlined, filled, then outlined again in a second colour; the text is
            // centred inside it with a one-pixel offset.
            rect2.setBounds(rect.x, n5 - 2 - 1, textWidth + 4, loadFontHeight + 2);
            rect2.drawFrame(graphics, -6513508);
            rect2.setBounds(rect.x, n5 - 2 - 1, textWidth + 4, loadFontHeight + 2);
            rect2.fillFrame(graphics, 16580352);

            rect2.drawFrame(graphics, 113151);
            this.drawText(graphics, string, rect2.x + (rect2.width - textWidth >> 1) + 1, rect2.y + (rect2.height - loadFontHeight >> 1) + 1, 20);
        }
        if (n4 != 30 && this.getString(n4) != null) {
            final String string2 = String.valueOf(this.getString(n4)) + "(#)";
            final int textWidth2 = this.stringWidth(string2);
            // The right box ends one pixel inside the canvas: canvasWidth 128 and text width 30
            // give n6 = 128 - 30 - 4 - 1 = 93 and a box 34 wide, ending at 127.
            final int n6 = rect.width + rect.x - textWidth2 - 4 - 1;
            rect3.setBounds(n6, n5 - 2 - 1, textWidth2 + 4, loadFontHeight + 2);
            rect3.drawFrame(graphics, -6513508);
            rect3.setBounds(n6, n5 - 2 - 1, textWidth2 + 4, loadFontHeight + 2);
            rect3.fillFrame(graphics, 16580352);
            rect3.drawFrame(graphics, 113151);
            this.drawText(graphics, string2, rect3.x + (rect3.width - textWidth2 >> 1) + 1, rect3.y + (rect3.height - loadFontHeight >> 1) + 1, 20);
        }
    }

    /**
     * Drops the tile image, tile map, actors and objects. With currentTileSet 0, the next
     * setTileSet reloads its image for any set id other than 0; for set 0 tileImage stays null and
     * setMapSize loads the image itself.
     */
    public final void release() {
        currentTileSet = 0;
        loadedSet = -1;
        if (tileImage != null) {
            tileImage = null;
        }
        if (tileMap != null) {
            tileMap.clearTiles();
            tileMap = null;
        }
        if (sprites != null) {
            Actor.releaseAll();
            sprites = null;
        }
        if (objects != null) {
            for (int i2 = objects.length, i3 = 0; i3 < i2; ++i3) {
                objects[i3].release();
                objects[i3] = null;
            }
            objects = null;
            Sprite.instances = null;
        }
    }

    /**
     * Runs one level-building command n, using b only as the hole number for command 8, and
     * returns true only for command 12. addObject writes into the arrays command 1 allocates and
     * commands 9 and 11 read them, so command 12 must come after those.
     */
    public final boolean handleLevelCommand(byte b, int n) {
        boolean cleared = false;
        switch (n) {
            case 1:
                stateStore.reset();
                // Staging arrays for one hole: actors (types 0 and 1) get tileSlots entries,
                // objects get strokeLimit entries, all zeroed.
                spriteX = new int[tileSlots];
                spriteY = new int[tileSlots];
                objectX = new int[strokeLimit];
                objectY = new int[strokeLimit];
                objectWidth = new int[strokeLimit];
                objectHeight = new int[strokeLimit];
                spriteType = new byte[tileSlots];
                objectType = new byte[strokeLimit];
                spriteCount = 0;
                objectCount = 0;
                pendingFlush = mapSpriteLimit;
                break;
            // Command 2 discards the tile map and resets tileBase.
            case 2:
                if (tileMap != null) {
                    tileMap.clearTiles();
                    tileMap = null;
                }
                loadedSet = -1;
                tileBase = 46080;
                break;
            case 5:
                currentLevel = 0;
                tileBase = 46080;
                break;
            case 6:
                if (sprites != null) {
                    Actor.releaseAll();
                    sprites = null;
                }
                if (objects != null) {
                    for (int i2 = objects.length, i3 = 0; i3 < i2; ++i3) {
                        objects[i3].release();
                        objects[i3] = null;
                    }
                    objects = null;
                    break;
                }
                break;
            // Command 8 loads hole b from resource tileBase + b, resets the map position and
            // releases per-hole text and loader state. Scrolling turns on when the map exceeds the
            // canvas by more than one tile in either direction: a 10-tile-wide map of 16-pixel
            // tiles is 160 pixels, and 128 < 160 - 16.
            case 8:
                selectedHole = b;
                loadHole(tileBase + b);
                tileIndexMap = null;
                tileMap.setPosition(0, 0);
                tileFrames = null;
                releaseHoleText();
                SpriteLoader.reset();
                scrolling = false;
                if (canvasWidth < mapPixelWidth - tileWidth || canvasHeight < mapPixelHeight - tileHeight) {
                    scrolling = true;
                    break;
                }
                break;
            // Command 9 turns the staged type 0 and 1 entries into Actor instances, shared through
            // Actor.all, each spawned with the sprite resources for its type.
            case 9:
                if (spriteCount > 0) {
                    sprites = new Actor[spriteCount];
                    if (sprites != null) {
                        Actor.all = sprites;
                    }
                    for (int i3 = 0; i3 < spriteCount; ++i3) {
                        sprites[i3] = new Actor(spriteX[i3], spriteY[i3], spriteType[i3]);
                        switch (spriteType[i3]) {
                            case 0:
                                sprites[i3].spawn(27649, 27648, spriteType[i3]);
                                break;
                            case 1:
                                sprites[i3].spawn(6145, 6144, spriteType[i3]);
                                break;
                        }
                    }
                    break;
                }
                break;
            // Command 11 turns staged objects into Sprite instances. Type 34 covers the whole map;
            // every other type gets a view padded by 5 pixels on each side and a shape at its
            // position, so a type 6 object at (40, 60) with no recorded size gets the view (35,
            // 55, 10, 10). The type 23 object also sets bounds and the cup position.
            case 11:
                if (objectCount > 0) {
                    final byte[] sourceIndices = {-1, -1};
                    final byte[] targetIndices = {-1, -1};
                    byte sourceCount = 0;
                    byte targetCount = 0;
                    objects = new Sprite[objectCount];
                    Sprite.setInstances(objects);
                    for (int i3 = 0; i3 < objectCount; ++i3) {
                        objects[i3] = new Sprite((byte) i3);
                        if (objectType[i3] != 34) {
                            if (objectType[i3] == 24) {
                                sourceIndices[sourceCount++] = (byte) i3;
                            } else if (objectType[i3] == 25) {
                                targetIndices[targetCount++] = (byte) i3;
                            }
                            objects[i3].view.setBounds(objectX[i3] - 5, objectY[i3] - 5, objectWidth[i3] + 10, objectHeight[i3] + 10);
                            objects[i3].setShape(objectType[i3], objectX[i3], objectY[i3]);
                        } else {
                            objects[i3].type = objectType[i3];
                            objects[i3].view.setBounds(0, 0, mapWidth * tileWidth, mapHeight * tileHeight);
                        }
                        if (objectType[i3] == 23) {
                            if (bounds == null) {
                                bounds = new Rect();
                            }
                            bounds.setBounds(objectX[i3], objectY[i3], objectWidth[i3], objectHeight[i3]);
                            cupX = objectX[i3];
                            cupY = objectY[i3];
                        }
                    }
                    // link a single type 24 object to a single type 25 object
                    if (sourceCount > 0 && targetCount > 0 && sourceCount == 1 && targetCount == 1) {
                        final Sprite sprite = objects[sourceIndices[0]];
                        final byte b4 = targetIndices[0];
                        // The type 24 object stores the index of the type 25 object only when that
                        // index lies inside Sprite.instances and holds an instance.
                        if (Sprite.instances != null && b4 < Sprite.instances.length && Sprite.instances[b4] != null) {
                            sprite.index = b4;
                        }
                    }
                    Sprite.setInstances(objects);
                    break;
                }
                break;
            // Command 12 drops the staging arrays; addObject cannot run again until command 1
            // allocates them anew.
            case 12:
                spriteX = null;
                spriteY = null;
                objectX = null;
                objectY = null;
                objectWidth = null;
                objectHeight = null;
                spriteType = null;
                objectType = null;
                spriteCount = 0;
                objectCount = 0;
                cleared = true;
                break;
        }
        return cleared;
    }

    /**
     * Prepares the tile set: n is the highest plain tile index, so tileIndexMap gets n + 1 entries
     * with index 0 mapped to type 0, and the tile image is loaded only when the set id differs
     * from the one already held. The tile sizes set here must be in place before setMapSize, which
     * multiplies by them.
     */
    public final void setTileSet(final int n, final int loadedSet, final int tileWidth, final int tileHeight) {
        this.loadedSet = loadedSet;
        tileIndexMap = new int[n + 1];
        tileIndexMap[0] = 0;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        lastIndex = n;
        if (currentTileSet != this.loadedSet) {
            if (tileImage != null) {
                tileImage = null;
            }
            currentTileSet = this.loadedSet;
            tileImage = SpriteLoader.loadImage(currentTileSet);
        }
        currentTileSet = this.loadedSet;
    }

    /**
     * Creates the tile map for a mapWidth by mapHeight grid, using the tile sizes from setTileSet.
     * The view is the full canvas width but no taller than the map: 8 rows of 16 pixels give a
     * 128-pixel view on a 160-pixel canvas. tileTypes gets one entry per cell, all type 0 until
     * setTile writes them.
     */
    public final void setMapSize(final int mapWidth, final int mapHeight) {
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;

        mapPixelWidth = mapWidth * tileWidth;
        mapPixelHeight = mapHeight * tileHeight;

        int viewWidth = canvasWidth;
        int viewHeight = Math.min(mapPixelHeight, canvasHeight);
        tileMap = new TileMap(viewWidth, viewHeight);

        if (tileImage != null) {
            tileMap.initTiles(mapWidth, mapHeight, tileImage, tileWidth, tileHeight);
        } else {
            tileMap.initTiles(mapWidth, mapHeight, SpriteLoader.loadImage(currentTileSet), tileWidth, tileHeight);
        }
        tileTypes = new int[mapWidth][];

        for (int i = 0; i < mapWidth; i++) {
            tileTypes[i] = new int[mapHeight];
        }

        tileMap.allocateSprites(-1);
    }

    /**
     * Stores tile value n3 at column n and row n2 and records its type. The raw value, flag bits
     * included, goes into the map cells at row times stride plus column and marks the map dirty;
     * the type lookup uses the value with flags stripped. Types 9, 11, 13 and 15 rebuild world and
     * set hitX, hitY, teeX, teeY and tileCode; type 50 sets bounds; other types only record the
     * type.
     */
    public final void setTile(final int n, final int n2, final int n3) {
        final TileMap tileMap = this.tileMap;
        tileMap.cells[n2 * tileMap.stride + n] = (short) n3;
        tileMap.dirty = true;
        int n4 = n3;
        // strip the flag bits from flagged tile indices
        if (n3 > lastIndex) {
            // 0x3000 is tested first because it contains both single bits. With lastIndex 40,
            // 0x2005 fails the 0x3000 test and becomes 5, and 0x3005 also becomes 5; the stripped
            // index must be at most lastIndex, the last entry of tileIndexMap.
            if ((n3 & 0x3000) == 0x3000) {
                n4 = n3 - 12288;
            } else if ((n3 & 0x2000) == 0x2000) {
                n4 = n3 - 8192;
            } else if ((n3 & 0x1000) == 0x1000) {
                n4 = n3 - 4096;
            }
        }
        tileTypes[n][n2] = tileIndexMap[n4];
        switch (tileTypes[n][n2]) {
            case 9: {
                // Type 9 outline, relative to the tile's top-left corner: (1,4) to (7,1) to (16,5)
                // to (9,8) and back to (1,4). Each edge starts at the previous edge's end and is
                // refreshed after its end is set, so the four edges form a closed loop.
                final Collider[] edges = new Collider[4];
                edges[0] = new Collider();

                edges[0].setPoints(n * tileWidth + 1, n2 * tileHeight + 4, n * tileWidth + 7, n2 * tileHeight + 1);

                edges[1] = new Collider();

                edges[1].start.copyFrom(edges[0].end);

                edges[1].end.set(n * tileWidth + 16, n2 * tileHeight + 5);

                edges[1].update();
                edges[2] = new Collider();

                edges[2].start.copyFrom(edges[1].end);

                edges[2].end.set(n * tileWidth + 9, n2 * tileHeight + 8);

                edges[2].update();
                edges[3] = new Collider();

                edges[3].start.copyFrom(edges[2].end);

                edges[3].end.set(n * tileWidth + 1, n2 * tileHeight + 4);

                edges[3].update();
                world.setFromPoints(edges);

                // hitX and hitY are the headings of two edges leaving (0,4), towards (7,0) and
                // (8,8), converted with FixedMath.fromInt; the scratch collider is cleared
                // afterwards.
                Collider temp;
                (temp = new Collider()).setPoints(0, 4, 7, 0);
                hitX = FixedMath.fromInt(temp.heading);
                temp.setPoints(0, 4, 8, 8);
                hitY = FixedMath.fromInt(temp.heading);
                temp.clear();

                // teeX and teeY lie 8 and 4 pixels into the tile.
                teeX = n * tileWidth + 8;
                teeY = n2 * tileHeight + 4;
                GameScreen.tileCode = (byte) tileTypes[n][n2];
                break;
            }
            case 50:
                // Type 50 sets bounds to a 5 by 2 area at offset (5, 7) inside the tile, replacing
                // any area set before.
                bounds.setBounds(5 + n * tileWidth, 7 + n2 * tileHeight, 5, 2);
                break;

            case 11:
            case 13:
            case 15: {
                // Types 11, 13 and 15 share an outline, relative to the tile corner: (1,4) to
                // (11,0) to (16,3) to (8,7) and back to (1,4).
                final Collider[] edges = new Collider[4];
                edges[0] = new Collider();

                edges[0].setPoints(n * tileWidth + 1, n2 * tileHeight - 1 + 5, n * tileWidth + 1 + 10, n2 * tileHeight - 1 + 1);

                edges[1] = new Collider();

                edges[1].start.copyFrom(edges[0].end);

                edges[1].end.set(n * tileWidth + 1 + 15, n2 * tileHeight - 1 + 4);

                edges[1].update();
                edges[2] = new Collider();

                edges[2].start.copyFrom(edges[1].end);

                edges[2].end.set(n * tileWidth + 1 + 7, n2 * tileHeight - 1 + 8);

                edges[2].update();
                edges[3] = new Collider();

                edges[3].start.copyFrom(edges[2].end);

                edges[3].end.set(n * tileWidth + 1, n2 * tileHeight - 1 + 5);

                edges[3].update();
                world.setFromPoints(edges);

                // Headings from (0,5) towards (10,1) and (7,8); teeX and teeY lie at (9,3) inside
                // the tile.
                Collider temp;
                (temp = new Collider()).setPoints(0, 5, 10, 1);
                hitX = FixedMath.fromInt(temp.heading);
                temp.setPoints(0, 5, 7, 8);
                hitY = FixedMath.fromInt(temp.heading);
                temp.clear();

                teeX = n * tileWidth + 1 + 8;
                teeY = n2 * tileHeight - 1 + 4;
                GameScreen.tileCode = (byte) tileTypes[n][n2];
                break;
            }
        }
    }

    /**
     * Records the type for tile value n: the flag bits are stripped as in setTile, and the
     * tileIndexMap entry is set to what nextHoleNumber(32) returns. It must follow setTileSet,
     * which allocates tileIndexMap, and precede the setTile calls that read the entry.
     */
    public final void readTileType(final int n) {
        int n2 = n;
        if (n > lastIndex) {
            if ((n & 0x3000) == 0x3000) {
                n2 = n - 12288;
            } else if ((n & 0x2000) == 0x2000) {
                n2 = n - 8192;
            } else if ((n & 0x1000) == 0x1000) {
                n2 = n - 4096;
            }
        }
        tileIndexMap[n2] = this.nextHoleNumber(32);
    }

    /**
     * Selects the frame set addObject uses for object type i2. Types 2 to 5 and 21 to 33 each load
     * their own set; every other type leaves tileFrames null, so frames for a drawn type must be
     * loaded before addObject is given that type.
     */
    public final void loadObjectFrames(final int i2) {
        tileFrames = null;
        switch (i2) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 34:
                tileFrames = null;
                return;
            case 2:
                tileFrames = SpriteLoader.loadSprites(6146);
                return;
            case 3:
                tileFrames = SpriteLoader.loadSprites(6147);
                return;
            case 4:
                tileFrames = SpriteLoader.loadSprites(6148);
                return;
            case 5:
                tileFrames = SpriteLoader.loadSprites(6149);
                return;
            case 21:
                tileFrames = SpriteLoader.loadSprites(26624);
                return;
            case 22:
                tileFrames = SpriteLoader.loadSprites(26625);
                return;
            case 23:
                tileFrames = SpriteLoader.loadSprites(27650);
                return;
            case 24:
                tileFrames = SpriteLoader.loadSprites(27651);
                return;
            case 25:
                tileFrames = SpriteLoader.loadSprites(27652);
                return;
            case 26:
                tileFrames = SpriteLoader.loadSprites(27653);
                return;
            case 27:
                tileFrames = SpriteLoader.loadSprites(27654);
                return;
            case 28:
                tileFrames = SpriteLoader.loadSprites(27655);
                return;
            case 29:
                tileFrames = SpriteLoader.loadSprites(27656);
                return;
            case 30:
                tileFrames = SpriteLoader.loadSprites(27657);
                return;
            case 31:
                tileFrames = SpriteLoader.loadSprites(27658);
                return;
            case 32:
                tileFrames = SpriteLoader.loadSprites(27659);
                return;
            case 33:
                tileFrames = SpriteLoader.loadSprites(27660);
                return;
            default:
                return;
        }
    }

    /**
     * Records one map entry of type n at (n2, n3). Types 0 and 1 are staged as actors; 2 to 5 are
     * only drawn on the tile map; 6 to 19 are staged as objects with a position, 20 and 34 with a
     * type alone; 21 to 33 are drawn and staged with the size of frame 0; 35 calls nextHoleNumber
     * for 0 to 31 and stages nothing.
     */
    public final void addObject(final int n, final int n2, final int n3) {
        // tileMap must exist here, so setMapSize has to run before the first addObject of a hole.
        if (pendingFlush > 0) {
            tileMap.allocateSprites(pendingFlush);
            pendingFlush = 0;
        }
        switch (n) {
            case 0:
                spriteX[spriteCount] = n2;
                spriteY[spriteCount] = n3;
                spriteType[spriteCount++] = (byte) n;
                break;
            case 1:
                spriteX[spriteCount] = n2;
                spriteY[spriteCount] = n3;
                spriteType[spriteCount++] = (byte) n;
                break;
            case 2:
                tileMap.addSprite(tileFrames[0], n2, n3);
                break;
            case 3:
                tileMap.addSprite(tileFrames[0], n2, n3);
                break;
            case 4:
                tileMap.addSprite(tileFrames[0], n2, n3);
                break;
            case 5:
                tileMap.addSprite(tileFrames[0], n2, n3);
                break;
            case 6:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 7:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 8:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 9:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 10:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 11:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 12:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 13:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 14:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 15:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 16:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 17:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 18:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 19:
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectType[objectCount++] = (byte) n;
                break;
            case 20:
                objectType[objectCount++] = (byte) n;
                break;
            case 21:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 22:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 23:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 24:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 25:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 26:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 27:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 28:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 29:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = 29;
                break;
            case 30:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 31:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 32:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 33:
                tileMap.addSprite(tileFrames[0], n2, n3);
                objectX[objectCount] = n2;
                objectY[objectCount] = n3;
                objectWidth[objectCount] = tileFrames[0].getWidth();
                objectHeight[objectCount] = tileFrames[0].getHeight();
                objectType[objectCount++] = (byte) n;
                break;
            case 34:
                objectType[objectCount++] = (byte) n;
                break;
            case 35:
                for (int i2 = 0; i2 < 32; ++i2) {
                    nextHoleNumber(i2);
                }
                break;
        }
    }

    /**
     * Integer 65 percent, truncated: 100 gives 65 and 7 gives 4.
     */
    public static int scale65(final int n) {
        return n * 65 / 100;
    }

    /**
     * Scales colliders i up to but not including n by (100 + n2) percent along x and (100 + n3)
     * percent along y about the pivot (n4, n5), then refreshes each. A pivot coordinate of -1
     * scales that axis about 0. Example: start.x 30, pivot x 20 and n2 50 give (30 - 20) * 150 /
     * 100 + 20 = 35. Integer division truncates toward zero, and a null array changes nothing.
     */
    public static void transformShapes(final Collider[] array, int i, final int n, final int n2, final int n3, final int n4, final int n5) {
        Collider temp;
        (temp = new Collider()).reset();
        if (array != null) {
            while (i < n) {
                temp.copyFrom(array[i]);
                if (n4 != -1) {
                    temp.start.x -= n4;
                    temp.end.x -= n4;
                }
                if (n5 != -1) {
                    temp.start.y -= n5;
                    temp.end.y -= n5;
                }
                temp.start.x = temp.start.x * (n2 + 100) / 100;
                temp.start.y = temp.start.y * (n3 + 100) / 100;
                temp.end.x = temp.end.x * (n2 + 100) / 100;
                temp.end.y = temp.end.y * (n3 + 100) / 100;
                if (n4 != -1) {
                    temp.start.x += n4;
                    temp.end.x += n4;
                }
                if (n5 != -1) {
                    temp.start.y += n5;
                    temp.end.y += n5;
                }
                array[i].copyFrom(temp);

                array[i].update();
                ++i;
            }
        }
        temp.clear();
    }

    /**
     * Halves both endpoints with truncation toward zero, so 7 becomes 3 and -7 becomes -3, then
     * refreshes the collider; null is ignored.
     */
    public static void scaleHalf(final Collider collider) {
        Collider temp;
        (temp = new Collider()).reset();
        if (collider != null) {
            temp.copyFrom(collider);
            temp.start.x = temp.start.x * 50 / 100;
            temp.start.y = temp.start.y * 50 / 100;
            temp.end.x = temp.end.x * 50 / 100;
            temp.end.y = temp.end.y * 50 / 100;
            collider.copyFrom(temp);
            collider.update();
        }
        temp.clear();
    }


    /**
     * Draws three nested outlines, 2, 1 and 0 pixels outside rect, each in its own colour.
     */
    public static void drawRectFrame(Graphics g2, Rect rect) {
        g2.setColor(113151);
        BaseCanvas.drawRect(g2, rect.x - 2, rect.y - 2, rect.width + 4, rect.height + 4);
        g2.setColor(16580352);
        BaseCanvas.drawRect(g2, rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);
        g2.setColor(16766976);
        BaseCanvas.drawRect(g2, rect.x, rect.y, rect.width, rect.height);
    }


    /**
     * Loads the arrow frames on the first call only; drawArrows draws nothing until this has run,
     * and drawArrowPair and drawArrow need it to have run.
     */
    public static void loadArrows() {
        if (arrowImages == null) {
            arrowImages = SpriteLoader.loadSprites(4096);
        }
    }

    /**
     * Draws the arrows requested by showLeftArrow and showRightArrow, centred half an arrow width
     * either side of the canvas middle, at height i - i2.
     */
    public static void drawArrows(Graphics g2, int i, int i2) {
        if (arrowImages != null) {
            if (showLeftArrow) {
                drawArrow(g2, 0, (canvasWidth >> 1) - (arrowImages[0].width >> 1), i - i2);
            }
            if (showRightArrow) {
                drawArrow(g2, 1, (canvasWidth >> 1) + (arrowImages[0].width >> 1), i - i2);
            }
        }
    }


    /**
     * Same layout as drawArrows, with the two flags and the y position passed in.
     */
    public static void drawArrowPair(Graphics g2, boolean z, boolean z2, int i) {
        if (z) {
            drawArrow(g2, 0, (canvasWidth >> 1) - (arrowImages[0].width >> 1), i);
        }
        if (z2) {
            drawArrow(g2, 1, (canvasWidth >> 1) + (arrowImages[0].width >> 1), i);
        }
    }

    /**
     * Centres frame i horizontally on x i2 and places its top two frame heights above i3, so the
     * arrow ends one height above i3.
     */
    private static void drawArrow(Graphics g2, int i, int i2, int i3) {
        arrowImages[i].drawAt(g2, i2 - (arrowImages[i].getWidth() >> 1), i3 - (arrowImages[i].getHeight() << 1), 0);
    }

    /**
     * Hole count read from the level table in boot step 4.
     */
    public static byte getHoleCount() {
        return maxHole;
    }

    /**
     * Chooses the nine-hole window for hole i. The base starts at the block of nine containing i
     * (0, 9 or 18, or for later holes eight below the last hole of the round), slides forward if i
     * lies past the window, and is pulled back so the window does not run past maxHole; rangeCount
     * counts holes from the base up to i, at most maxRange. Example: i 12 and maxHole 36 give
     * rangeBase 9 and rangeCount 4.
     */
    public static void updateRange(byte i) {
        rangeBase = 0;
        rangeCount = 1;
        byte i2 = maxHole;
        byte i3 = lastHoleOfRound();
        if (i <= 8) {
            rangeBase = 0;
        } else if (i <= 17) {
            rangeBase = 9;
        } else if (i <= 26) {
            rangeBase = 18;
        } else {
            // Example with maxHole 36: i 30 and a last open hole of 29 give rangeBase 35 - 8 = 27
            // and rangeCount 4.
            rangeBase = (byte) (i3 - 8);
        }
        int i4 = maxRange + rangeBase;
        if (i >= i4) {
            rangeBase = (byte) (rangeBase + ((i - i4) + 1));
        }
        // When fewer than maxRange holes remain from the base, the base moves back to maxHole -
        // maxRange, 36 - 9 = 27 for 36 holes.
        if (i2 - rangeBase < maxRange) {
            rangeBase = (byte) (i2 - maxRange);
        }
        rangeCount = (byte) ((i - rangeBase) + 1);
        if (rangeCount > maxRange) {
            rangeCount = maxRange;
        }
    }

    /**
     * Returns the last hole of the block of nine holding the player's last open hole: up to 8
     * gives 8, up to 17 gives 17, up to 26 gives 26, beyond that maxHole - 1. A value of 100 from
     * getLastOpenHole gives 8.
     */
    public static byte lastHoleOfRound() {
        byte intKey = holes[currentHole].getLastOpenHole();
        byte v1 = 8;
        if (intKey != 100) {
            if (intKey <= 8) {
                v1 = 8;
            } else if (intKey <= 17) {
                v1 = 17;
            } else if (intKey <= 26) {
                v1 = 26;
            } else {
                v1 = (byte) (maxHole - 1);
            }
        }
        return v1;
    }

    /**
     * Updates the hole window and which arrows show. Mode 0 recomputes it for selectedHole, mode 1
     * moves one hole left and mode 2 one hole right. The left arrow hides at hole 0 (base 0, count
     * 1), and the right arrow hides when the window is full and ends at rangeEnd, one past the
     * last hole of the round; other modes only set rangeEnd and load the arrows.
     */
    public static void updateArrows(int i) {
        rangeEnd = (byte) (lastHoleOfRound() + 1);
        loadArrows();
        switch (i) {
            case 0:
                updateRange(selectedHole);
                showLeftArrow = true;
                showRightArrow = true;
                if (rangeCount == 1 && rangeBase == 0) {
                    showLeftArrow = false;
                }
                if (rangeCount == maxRange && rangeEnd == rangeBase + rangeCount) {
                    showRightArrow = false;
                    return;
                }
                return;
            case 1:
                showLeftArrow = true;
                showRightArrow = true;
                // Moving left shortens rangeCount; at 0 the window slides back one hole instead,
                // when rangeBase is above 0, and rangeCount stays 1. Example: base 5, count 1
                // becomes base 4, count 1.
                rangeCount = (byte) (rangeCount - 1);
                if (rangeCount == 0) {
                    if (rangeBase > 0) {
                        rangeBase = (byte) (rangeBase - 1);
                    }
                    rangeCount = 1;
                }
                if (rangeCount == 1 && rangeBase == 0) {
                    showLeftArrow = false;
                }
                if (rangeCount == maxRange && rangeEnd == rangeBase + rangeCount) {
                    showRightArrow = false;
                    return;
                }
                return;
            case 2:
                showLeftArrow = true;
                showRightArrow = true;
                // Moving right lengthens rangeCount; past maxRange the window slides forward one
                // hole only while holes up to rangeEnd lie beyond it, and rangeCount is held at
                // maxRange. Example: base 0, count 9, rangeEnd 18 becomes base 1, count 9.
                rangeCount = (byte) (rangeCount + 1);
                if (rangeCount > maxRange) {
                    if (rangeEnd - rangeBase > maxRange) {
                        rangeBase = (byte) (rangeBase + 1);
                    }
                    rangeCount = maxRange;
                }
                if (rangeCount == 1 && rangeBase == 0) {
                    showLeftArrow = false;
                }
                if (rangeCount == maxRange && rangeEnd == rangeBase + rangeCount) {
                    showRightArrow = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns l reset for reuse, or a new TextLayout for this canvas when l is null, splitting on
     * space and '@' in both cases.
     */
    public final TextLayout getTextBox(TextLayout l) {
        char[] delimiters = {' ', '@'};
        if (l == null) {
            l = new TextLayout(this);
            l.setDelimiters(delimiters);
        } else {
            l.reset();
            l.setDelimiters(delimiters);
        }
        return l;
    }

    /**
     * Replaces the first '%' not followed by a space, together with the character after it, by
     * value. Example: "Hole %d of 9" with "4" gives "Hole 4 of 9", and in "50% off %s" the first
     * '%' is skipped. Text with no such '%', or with it as the last character, comes back
     * unchanged; a null value is written as "null".
     */
    public static String formatText(String text, String value) {
        String result = text;
        int percentIndex = text.indexOf(37);
        if (percentIndex != -1) {
            // skip '%' signs that are followed by a space
            while (percentIndex != -1 && percentIndex < text.length() - 1 && text.charAt(percentIndex + 1) == ' ') {
                percentIndex = text.indexOf(37, percentIndex + 1);
            }
            if (percentIndex == -1 || percentIndex == text.length() - 1) {
                return result;
            }
            String tail = text.substring(percentIndex).substring(2);
            String replaced = String.valueOf(value) + tail;
            result = String.valueOf(text.substring(0, percentIndex)) + replaced;
        }
        return result;
    }

}
