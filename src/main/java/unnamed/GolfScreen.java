/*
 * Runs one mini-golf hole as a state machine keyed by the static byte state. setVisible(false)
 * loads resources one step per call, init does each frame's work, handleKey maps input to state
 * changes, and paint draws according to state. setState only records a change and sets loaded, so
 * the next init calls enterState for the new state's one-time setup. A shot passes through placing
 * the ball (15), aiming (1), the power meter (2), ball travel (4) through collideAndMove, and
 * camera easing (8). Sprites are kept in screen coordinates, so every move of GameScreen.tileX and
 * tileY is followed by shiftWithCamera.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PuttPuttGolfMIDlet;

/**
 * The class uses loaded, cursorX, dirty and finished, which are not declared here and so come from
 * Screen. loaded doubles as the flag that makes init call enterState, and cursorX is the loading
 * step counter in setVisible.
 */
public final class GolfScreen extends Screen
{

    /**
     * Outline polygons rebuilt from courseData for each hole. isOffCourse counts the ball as off
     * the course when its centre lies in none of them. setUpHole and setActive(false) release
     * every polygon before dropping the array.
     */
    private Polygon[] walls;

    /**
     * Per-hole layout filled by CourseData.load: collision segments, the boundary collider,
     * hazards, and the polyStart/polyEnd index pairs that setUpHole turns into walls. It is
     * created once and reloaded for each hole.
     */
    private CourseData courseData;

    /**
     * The single dialog used for prompts, results and confirmations. While it is active, init
     * stops after ticking the timer and handleKey feeds keys to it, so most state changes wait for
     * it to close.
     */
    private DialogBox hud;

    /**
     * Static so the static helpers lookAround, setCamera and paintObjects can reach the game. The
     * constructor sets it, so none of them may run before a GolfScreen exists.
     */
    private static GameScreen game = null;

    /**
     * Local timer. getDelta feeds ball motion, hazards and the aim preview. total drives the hint
     * blink, the kind-1 actor timing, the one-unit pause in state 6 and the four-unit timeouts of
     * code entry.
     */
    private FrameTimer timer;

    private Ball ball;

    private ScoreTablePanel scoreboard;

    /**
     * Tutorial hint that paint blinks at the bottom of the screen. tipTextId records which string
     * it came from, so the language menu can fetch it again in the new language.
     */
    private String message = null;

    /**
     * String id of message. The value 30 is written whenever the hint is cleared, and it tells
     * state 17 that there is nothing to reload.
     */
    private int tipTextId;

    /**
     * Tutorial mode, set in the second loading sequence from the current player's profileFlag. It
     * adds confirmation dialogs around each step and shows a banner in place of the hole and
     * stroke badges.
     */
    private boolean showMessage;

    private Rect messageBox;

    private AnimatedSprite flagSprite;

    /**
     * The aim pair (aimSprite and aimSpriteTail) shows while aiming, and the charge pair
     * (chargeSprite and chargeSpriteTail) during the swing. updateHudSprites and paintSprites pick
     * the pair by aimSprite.visible, so only one pair moves and draws at a time.
     */
    private AnimatedSprite aimSprite;

    private AnimatedSprite aimSpriteTail;

    private AnimatedSprite chargeSprite;

    private AnimatedSprite chargeSpriteTail;

    private Image ballInCupImage;

    /**
     * Static counter for the staged hole load in stepState. Entering state 0 sets it to 0, and
     * each call advances it by one, except where stepState holds it or jumps it.
     */
    private static int stepIndex = 0;

    /**
     * True from entering state 0 until stepState reaches its final stage; while it is set, init
     * calls stepState once per frame.
     */
    private static boolean stepPending = false;

    /**
     * Set by setVisible when the screen is shown during loading or over a positioned dialog. The
     * next init that finds loading done and no dialog open turns it into the pause menu (state
     * 14).
     */
    private boolean pendingStateChange;

    /**
     * Aim preview segment from the ball along shotAngle. previewAimLine lengthens it,
     * collideAndMove in simulation clips it at the first wall, and paintAimPreview draws it.
     */
    public static Collider aimCollider;

    /**
     * Rebound segment drawn from the aim line's wall hit along the bounce angle. A reset collider
     * has equal start and end, which previewAimLine and paintAimPreview both read as "no rebound".
     */
    public static Collider ballCollider;

    /**
     * Scratch point for the placement state. The candidate ball position is built here and copied
     * to the ball only when game.world contains it.
     */
    private Point aimPoint;

    /**
     * Screen-space box, a quarter of the canvas in each dimension, that scrollCamera keeps the
     * moving ball inside. frameBallAndCup and state 3 move its edges to line up with the ball.
     */
    private Rect cameraRect;

    /**
     * Frame of the range-selection panel of state 22. rowRect is its highlight row: enterState
     * lays it out and paint moves it to the selected row.
     */
    private Rect panelRect;

    private Rect rowRect;

    private Rect highlightRect;

    /**
     * Where the ball lay when the current shot was set up. Hazards, off-course checks and the type
     * 26 object send the ball back here.
     */
    private Point teeSpot;

    /**
     * Sprite bank for the HUD badges. paintHud uses frame 0 behind the hole number and frame 1
     * behind the stroke count.
     */
    private SpriteBank numberBank;

    /**
     * Four arrow images drawn in the look-around state 3, in index order left, right, top and
     * bottom, only on sides toward which the camera can still scroll.
     */
    private ImageSprite[] arrowSprites;

    /**
     * String ids of the rows in the current menu state. handleKey compares the id under
     * selectedSlot to choose the action, so the order of adding is the on-screen order.
     */
    private IntList menuItems;

    /**
     * Stack of selectedSlot values, pushed when a menu opens a submenu. Going back pops the top,
     * so the parent menu reopens on the same row.
     */
    private IntList choiceStack;

    private ScoreView scoreView;

    private TextPanel textPanel;

    /**
     * Y positions of the menu rows, returned by ScoreView.computeSlots for the item count. The
     * highlight frame spans from the first entry to the last.
     */
    private int[] slotPositions;

    /**
     * One-based row index into menuItems, so lookups use selectedSlot - 1. Navigation wraps
     * between 1 and the item count.
     */
    private int selectedSlot;

    /**
     * Ids passed to drawButtonHints for the two soft keys. handleKey reads the same values back to
     * decide what those keys do, so changing a hint id in enterState also changes behaviour.
     */
    private int hintX;

    private int hintY;

    /**
     * Current state. It is static and written by setState, and also directly in setVisible's
     * loading steps and in finishSinkCheat, to skip setState's bookkeeping.
     */
    private static byte state;

    /**
     * State before the last setState call. The language list (state 17) returns to it.
     */
    private byte previousState;

    /**
     * Two slots. [0] is the play state the pause menu resumes through item 34. [1] is the last
     * non-menu state left, written by setState; the value 0 there marks a fresh start since
     * loading.
     */
    private byte[] savedStates;

    /**
     * Medal result from awardMedal or the stored medal. The value 100 means none, and the dialogs
     * of state 18 open only for 0, 1 or 2.
     */
    private byte scoreA;

    /**
     * Trophy result from awardTrophy or the stored trophy. The value 100 means none, and state 19
     * opens its dialog only for 0, 1 or 2.
     */
    private byte scoreB;

    /**
     * Round outcome in main mode: 0 means no check, 1 a passed round, 2 a failed round. It is
     * copied into the player's flag and used to choose hints and dialogs.
     */
    private byte scoreResult;

    /**
     * Index in Actor.all of the last kind-0 actor found when the hole was set up, or -1 if there
     * is none. paint draws this actor separately from the others.
     */
    private byte activeActor;

    /**
     * Heading given back to the ball whenever aiming starts again, so a cancelled or missed swing
     * keeps the previous aim.
     */
    private int savedAngle;

    /**
     * Aim heading in the same fixed-point form as ball.angle. The rotation keys keep it between 0
     * and 0x168000 (360 << 12). It is static so collideAndMove can steer the preview with it.
     */
    public static int shotAngle;

    /**
     * Camera position when the power meter opened. After hazards, the camera eases back to it
     * through state 8.
     */
    private int savedCamX;

    private int savedCamY;

    /**
     * Goal of the camera easing in state 8. It is set by frameBallAndCup, by hazard returns and on
     * entering look-around.
     */
    private int targetCamX;

    private int targetCamY;

    /**
     * Rotation acceleration. It grows by 10 each frame an aim key is held, and resets when a key
     * is released or aiming restarts.
     */
    private int aimTicks;

    private int strokes;

    /**
     * Sequence index 0 to 7 for the aim direction band chosen by setAimAngle. The charge sprites
     * reuse it, so the swing faces the same way as the aim.
     */
    private int spriteFrame;

    /**
     * Copy of GameScreen.maxHole, refreshed by clampIndex. Loading step 1 zeroes it, so it is
     * valid only after the first clampIndex call.
     */
    private byte holeCount;

    /**
     * Help string id, cycling from 51 to 54 in state 12.
     */
    private byte helpPage;

    /**
     * Delay counter for the hidden ball inside type 24 and type 26 objects. It gains 205 per call
     * and releases the ball at 2048, that is, on the tenth counted call.
     */
    private int hazardTicks;

    private boolean ballInCup;

    /**
     * Set when a type 34 object swallows the ball. State 4 answers it with the camera return and
     * dialog 105.
     */
    private boolean hitHazard;

    /**
     * Set by showShotMessage when it opened a mode introduction instead of the hole-number dialog.
     * handleKey then shows the hole-number dialog once the introduction closes.
     */
    private boolean modeIntroShown;

    /**
     * True while the pause menu, or a menu reached from it, covers play. enterState then skips the
     * reset of the state being resumed, and it clears the flag only on entering a non-menu state.
     */
    private static boolean transitioning;

    /**
     * Set when the stroke limit ends the hole. It stops the rest of state 4's checks and stops
     * sprite animation in state 6.
     */
    private boolean endOfHole;

    /**
     * True while collideAndMove runs for the aim preview. It then probes with aimCollider, leaves
     * the ball untouched and fills ballCollider instead.
     */
    public static boolean simulating;

    /**
     * Refreshed at the start of each collideAndMove. It is true when any hazard has a non-zero
     * state, and then a wall bounce never leaves the ball below Ball.minSpeed.
     */
    public static boolean slopeActive;

    /**
     * While true, collideAndMove skips the object reactions. State 1 sets it, and previewAimLine
     * clears it again before probing.
     */
    public static boolean hazardHit;

    /**
     * Two-digit code entry, started by input code 25 when cheats are enabled.
     */
    private boolean codeEntryOne;

    /**
     * One-digit code entry, started by input code 23 when cheats are enabled.
     */
    private boolean codeEntryTwo;

    /**
     * Set by code 50 and cleared by code 51. While it is set, collideAndMove skips all course
     * objects.
     */
    private boolean objectsIgnored;

    private int[] codeDigits;

    private int codeLength;

    /**
     * Key sequence typed on the help screen. Input code 10 starts it, and it is checked when code
     * 3 appends '#'.
     */
    private StringBuffer cheatBuffer;

    /**
     * Set when the movement probe crosses courseData.boundary. State 4 consumes it once the ball
     * stops.
     */
    private boolean outOfBounds;

    /**
     * Routing flag for state 25, which leads on to state 20 when it is set.
     */
    private boolean showDialogNext;

    /**
     * Routing flag for state 25, which leads on to state 5 when it is set.
     */
    private boolean resultPending;

    /**
     * Result text built on entering state 6. State 20 shows it, joined with any round message.
     */
    private String dialogText;

    /**
     * Whether entering state 20 records the stroke count. Side mode clears it when the hole's
     * stored result is not beaten.
     */
    private boolean saveResult;

    /**
     * World position of the aim and charge sprites: the ball position plus the scaled offset of
     * the current direction band.
     */
    private int markerX;

    private int markerY;

    /**
     * True from a valid meter press until the charge animation reaches hitFrame. It blocks a
     * second press.
     */
    private boolean swinging;

    /**
     * Charge animation frame at which the swing ends and the ball leaves in state 4. setAimAngle
     * sets it per direction band.
     */
    private int hitFrame;

    /**
     * Sub-step counter handed to game.loadHoleStep while stepState repeats its loading stage.
     */
    private int stepCount;

    /**
     * Score card used by recordHoleScore. It is fetched from the player when null and cleared
     * after each record.
     */
    private ActorState pendingStats;

    /**
     * Builds only what does not depend on loading. The ball, colliders, rectangles and course data
     * are created later by setVisible's loading steps and setUpHole.
     */
    public GolfScreen(GameScreen screen)
    {
        Font.getFont(0, 0, 8);
        selectedSlot = 1;
        codeDigits = new int[2];
        showDialogNext = false;
        resultPending = false;
        stepCount = 0;
        // game must be stored before the DialogBox is built, because hud is constructed from it.
        game = screen;
        hud = new DialogBox(game);
        timer = new FrameTimer();
        messageBox = new Rect();
    }

    /**
     * Puts the ball back on the tee and resets the camera, sprites, objects, course geometry and
     * shot flags for GameScreen.selectedHole. It reads ball, cameraRect, teeSpot, aimPoint and
     * both colliders, so loading first calls it in step 4, after steps 2 and 3 create them.
     */
    private void setUpHole()
    {
        hazardTicks = 0;
        if(scoreboard == null)
        {
            scoreboard = new ScoreTablePanel(game);
        }
        // A quarter of the canvas in each direction, through fixed-point multiplication. A 240 by
        // 320 canvas gives 60 by 80, and cameraRect lands centred at ((240 - 60) >> 1, (320 - 80)
        // >> 1) = (90, 120).
        int nWidth = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(GameScreen.canvasWidth), FixedMath.fromString("0.25")));
        int nHeight = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(GameScreen.canvasHeight), FixedMath.fromString("0.25")));
        game.setFont(game.fontBuffer);
        dialogText = null;
        strokes = 0;
        cameraRect.setBounds(GameScreen.canvasWidth - nWidth >> 1, GameScreen.canvasHeight - nHeight >> 1, nWidth, nHeight);
        // The default heading of 30 is stored as fixed point and copied to savedAngle, so the
        // first aim starts there.
        ball.angle = FixedMath.fromInt(30);
        savedAngle = ball.angle;
        ball.offsetX = game.teeX;
        ball.offsetY = game.teeY;
        ball.posX = ball.offsetX;
        ball.posY = ball.offsetY;
        teeSpot.set(ball.posX, ball.posY);
        ball.reset();
        aimPoint.reset();
        // centerOnBall needs the tile map; without one the camera stays where it was.
        if(game.tileMap != null)
        {
            centerOnBall();
        }
        // Cancels the delta just made by centerOnBall. The objects below are placed from absolute
        // origins and must not be moved again by shiftWithCamera.
        GameScreen.prevTileX = GameScreen.tileX;
        GameScreen.prevTileY = GameScreen.tileY;
        Actor.refreshAll();
        Actor.refreshAll();
        hitHazard = false;
        if(flagSprite != null)
        {
            flagSprite.setSequence(0);
            flagSprite.resetFrame();
            flagSprite.posX = (short)(GameScreen.canvasWidth - flagSprite.getShape().width);
            flagSprite.posY = (short)(GameScreen.canvasHeight - flagSprite.getShape().height >> 1);
        }
        if(aimSprite != null)
        {
            setAimAngle(30);
        }
        if(game.objects != null)
        {
            for(int slotIndex = 0; slotIndex < game.objects.length; slotIndex++)
            {
                Sprite obj;
                if((obj = game.objects[slotIndex]).ready && obj.body != null)
                {
                    obj.body.setSequence(0);
                    obj.body.resetFrame();
                    // Object bodies are placed in screen coordinates (origin minus camera), while
                    // view stays in world coordinates, grown by 3 pixels on each side. A 10 by 8
                    // frame at offset 0 gives a 16 by 14 view starting 3 pixels up and left of the
                    // origin.
                    obj.body.posX = (short)(obj.originX - GameScreen.tileX);
                    obj.body.posY = (short)(obj.originY - GameScreen.tileY);
                    Frame frame = obj.body.getShape();
                    obj.view.setBounds(obj.originX - 3 + frame.offsetX, obj.originY - 3 + frame.offsetY, frame.width + 6, frame.height + 6);
                }
            }
        }
        shiftWithCamera();
        outOfBounds = false;
        ballInCup = false;
        transitioning = false;
        slopeActive = false;
        hazardHit = false;
        hitHazard = false;
        scoreResult = 0;
        if(courseData == null)
        {
            courseData = new CourseData();
        }
        // Loads the layout for the selected hole. It must run before the wall polygons below,
        // which read polygonCount, polyStart and polyEnd.
        courseData.load(ball, GameScreen.selectedHole);
        // Old polygons are released one by one before new ones are made, so a hole with fewer
        // polygons keeps nothing from the previous hole.
        if(walls != null)
        {
            int slotCount = walls.length;
            for(int slotIndex = 0; slotIndex < slotCount; slotIndex++)
            {
                walls[slotIndex].release();
                walls[slotIndex] = null;
            }
            walls = null;
        }
        if(courseData.polygonCount > 0)
        {
            walls = new Polygon[courseData.polygonCount];
            for(int slotIndex = 0; slotIndex < courseData.polygonCount; slotIndex++)
            {
                // The index range is inclusive: polyStart 4 and polyEnd 9 give a 6-point polygon
                // read from segments starting at index 4.
                int pointCount = courseData.polyEnd[slotIndex] - courseData.polyStart[slotIndex] + 1;
                walls[slotIndex] = new Polygon(pointCount);
                walls[slotIndex].setFromPointsAt(courseData.segments, courseData.polyStart[slotIndex]);
            }
        }
        savedAngle = ball.angle;
        simulating = false;
        aimCollider.reset();
        ballCollider.reset();
        // 127 is the "no object contact" marker read by collideAndMove and state 8.
        Sprite.lastType = 127;
        timer.reset();
        // In main mode (ballIndex 0) the hole being set up is stored as the player's progress for
        // the current level.
        switch(GameScreen.ballIndex)
        {
        case 0:
            GameScreen.holes[GameScreen.currentHole].mainValues[GameScreen.currentLevel] = GameScreen.selectedHole;
            break;

        default:
            break;
        }
        endOfHole = false;
    }

    /**
     * Refreshes holeCount from GameScreen.maxHole and maps any out-of-range hole index to 0. With
     * 18 holes, 17 is kept, and 18 or -1 become 0.
     */
    private byte clampIndex(byte byte0)
    {
        holeCount = GameScreen.maxHole;
        if(byte0 < 0 || byte0 >= holeCount)
        {
            byte0 = 0;
        }
        return byte0;
    }

    /**
     * Performs one stage of loading a hole per call, chosen by the post-incremented stepIndex.
     * Stage 1 clamps the hole, 2 repeats game.loadHoleStep, 3 builds the aim and charge sprites, 4
     * clears hitHazard, 5 sets up the hole, 6 jumps to 10, and 10 finishes. Stage 0 only advances
     * the counter, and stages 7 to 9 are skipped.
     */
    private void stepState(byte byte0)
    {
        switch(stepIndex++)
        {
        case 1:
            GameScreen.selectedHole = clampIndex(byte0);
            stepCount = 0;
            return;

        case 2:
            // Stays on this stage while loadHoleStep returns false, by undoing the increment, and
            // passes 0, 1, 2 and so on as the sub-step. The first true result moves on to stage 3.
            if(!game.loadHoleStep(GameScreen.selectedHole, stepCount++))
            {
                stepIndex--;
                return;
            }
            stepCount = 0;
            return;

        case 3:
        {
            // The tail pair is rebuilt for every hole, while the head pair is built only the first
            // time.
            if(aimSpriteTail != null)
            {
                aimSpriteTail = null;
            }
            if(aimSprite == null)
            {
                // The aim and charge heads share one frame set but come from different bank
                // entries, so their sequences differ while the images are loaded once.
                ImageSprite[] aimFramesA = SpriteLoader.loadSprites(0x4804);
                SpriteBank bank;
                (bank = SpriteLoader.getEntry(0x4800)).setParts(aimFramesA);
                aimSprite = new AnimatedSprite();
                aimSprite.template = bank;
                spriteFrame = 0;
                aimSprite.setSequence(spriteFrame);
                aimSprite.resetFrame();
                aimSprite.flipMode = 0;
                chargeSprite = new AnimatedSprite();
                SpriteBank chargeBank;
                (chargeBank = SpriteLoader.getEntry(0x4801)).setParts(aimFramesA);
                chargeSprite.template = chargeBank;
                chargeSprite.setSequence(spriteFrame);
                chargeSprite.resetFrame();
                chargeSprite.flipMode = 0;
            }
            if(aimSpriteTail == null)
            {
                ImageSprite[] aimFramesB = SpriteLoader.loadSprites(0x4805);
                SpriteBank bank;
                (bank = SpriteLoader.getEntry(0x4802)).setParts(aimFramesB);
                aimSpriteTail = new AnimatedSprite();
                aimSpriteTail.template = bank;
                aimSpriteTail.setSequence(spriteFrame);
                aimSpriteTail.resetFrame();
                aimSpriteTail.flipMode = 0;
                SpriteBank tailBank;
                (tailBank = SpriteLoader.getEntry(0x4803)).setParts(aimFramesB);
                chargeSpriteTail = new AnimatedSprite();
                chargeSpriteTail.template = tailBank;
                chargeSpriteTail.setSequence(spriteFrame);
                chargeSpriteTail.resetFrame();
                chargeSpriteTail.flipMode = 0;
            }
            setAimAngle(0);
            SpriteLoader.reset();
            return;
        }

        case 4:
            hitHazard = false;
            SpriteLoader.reset();
            return;

        case 5:
        {
            // Scans Actor.all from the end and keeps the last index holding a kind-0 actor with a
            // sprite. If there is none it stores -1, and paint skips the separate draw.
            activeActor = -1;
            setUpHole();
            byte found;
            if(Actor.all != null)
            {
                for(int i = Actor.all.length - 1; i >= 0; i--)
                {
                    if(Actor.all[i].sprite != null && Actor.all[i].kind == 0)
                    {
                        found = (byte)i;
                        activeActor = found;
                        ball.stopped = true;
                        return;
                    }
                }
            }
            found = -1;
            activeActor = found;
            ball.stopped = true;
            return;
        }

        case 6:
            // Jumps past stages 7 to 9. The increment has already happened, so the next call runs
            // stage 10.
            stepIndex = 10;
            return;

        case 10:
            // Clearing GameScreen.initialized ends loading: paint draws again, and handleKey's
            // state 0 may choose the first play state.
            game.resetInput();
            stepPending = false;
            GameScreen.initialized = false;
            break;

        default:
            break;
        }
    }

    /**
     * Pans the camera by half a tile width per call, toward the first held key pair in a fixed
     * priority: codes 1/18 up, 6/24 down, 5/22 right, 2/20 left. With 16-pixel tiles the view
     * moves 8 pixels a frame, and setCamera clamps at the map edges. Callers must follow with
     * shiftWithCamera.
     */
    private static void lookAround()
    {
        int i = GameScreen.tileX;
        int j = GameScreen.tileY;
        int k = game.tileWidth >> 1;
        int l = -1;
        if(game.isHeld((byte)1) || game.isHeld((byte)18))
        {
            l = 8;
        } else
        if(game.isHeld((byte)6) || game.isHeld((byte)24))
        {
            l = 16;
        } else
        if(game.isHeld((byte)5) || game.isHeld((byte)22))
        {
            l = 4;
        } else
        if(game.isHeld((byte)2) || game.isHeld((byte)20))
        {
            l = 2;
        }
        switch(l)
        {
        case 2:
            i = GameScreen.tileX - k;
            break;

        case 4:
            i = GameScreen.tileX + k;
            break;

        case 8:
            j = GameScreen.tileY - k;
            break;

        case 16:
            j = GameScreen.tileY + k;
            break;

        default:
            break;
        }
        setCamera(i, j);
    }

    /**
     * Centres the ball's tile-sized cell on the screen. With a 240-wide canvas and 16-pixel tiles
     * the camera x becomes ball.posX - 112, and setCamera clamps near the map edges.
     */
    private void centerOnBall()
    {
        setCamera(ball.posX - (GameScreen.canvasWidth - game.tileWidth >> 1), ball.posY - (GameScreen.canvasHeight - game.tileHeight >> 1));
    }

    /**
     * Decides whether the camera should move to show both the ball and the cup centre (the middle
     * of game.bounds). It returns false when the cup is already strictly on screen, or when the
     * two are too far apart. Otherwise it stores a clamped targetCamX/targetCamY and moves
     * cameraRect so the ball sits on its edge, and state 4 then eases there through state 8.
     */
    private boolean frameBallAndCup()
    {
        boolean flag = true;
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;
        int i = game.bounds.x + (game.bounds.width >> 1) - GameScreen.tileX;
        int j = game.bounds.y + (game.bounds.height >> 1) - GameScreen.tileY;
        int k = ball.posX - GameScreen.tileX;
        int l = ball.posY - GameScreen.tileY;
        if(i > 0 && i < GameScreen.canvasWidth && j > 0 && j < GameScreen.canvasHeight)
        {
            flag = false;
        }
        if(flag)
        {
            int i1 = Math.abs(i - k);
            int j1 = Math.abs(j - l);
            int k1 = 0;
            int l1 = 0;
            // A four-tile margin: the horizontal gap must stay below canvasWidth minus four tile
            // widths, for example below 176 pixels on a 240 canvas with 16-pixel tiles.
            int i2 = game.tileWidth << 2;
            int j2 = game.tileHeight << 2;
            if(i1 < GameScreen.canvasWidth - i2 && j1 < GameScreen.canvasHeight - j2)
            {
                // Centres the pair: whichever of the two is further left is placed (canvasWidth -
                // gap) >> 1 from the screen edge. A gap of 100 on a 240 canvas puts the left one
                // at 70 and the right one at 170.
                if(k < i)
                {
                    k1 = ball.posX - (GameScreen.canvasWidth - i1 >> 1);
                    flag2 = true;
                } else
                {
                    k1 = game.bounds.x + (game.bounds.width >> 1) - (GameScreen.canvasWidth - i1 >> 1);
                }
                if(l < j)
                {
                    l1 = ball.posY - (GameScreen.canvasHeight - j1 >> 1);
                    flag3 = true;
                } else
                {
                    l1 = game.bounds.y + (game.bounds.height >> 1) - (GameScreen.canvasHeight - j1 >> 1);
                }
                flag1 = true;
            }
            if(flag1)
            {
                // Clamped the same way as setCamera, so the easing in state 8 can reach the target
                // exactly.
                int k2 = Math.max(0, Math.min(k1, game.mapPixelWidth - GameScreen.canvasWidth));
                int l2 = Math.max(0, Math.min(l1, game.mapPixelHeight - GameScreen.canvasHeight));
                targetCamX = k2;
                targetCamY = l2;
            }
            if(flag1)
            {
                // The ball box is (radius - 1) << 1 wide around the centre; radius 4 gives a
                // 6-pixel box starting 3 pixels up and left. cameraRect is then lined up with the
                // ball's left or right and top or bottom edge, in screen coordinates of the target
                // camera.
                ball.bounds.setBounds(ball.posX - (ball.radius - 1), ball.posY - (ball.radius - 1), ball.radius - 1 << 1, ball.radius - 1 << 1);
                if(flag2)
                {
                    cameraRect.x = ball.bounds.x - targetCamX;
                } else
                {
                    cameraRect.x = ball.bounds.x + ball.bounds.width - cameraRect.width - targetCamX;
                }
                if(flag3)
                {
                    cameraRect.y = ball.bounds.y - targetCamY;
                } else
                {
                    cameraRect.y = ball.bounds.y + ball.bounds.height - cameraRect.height - targetCamY;
                }
            }
        }
        return flag1;
    }

    /**
     * Scrolls the camera just enough to keep the moving ball inside cameraRect, checking only the
     * two edges its heading points toward. The bands split ball.angle at 0x5a000, 0xb4000,
     * 0x10e000 and 0x168000, which are 90, 180, 270 and 360 shifted left by 12. A heading outside
     * 0 to 0x168000 scrolls nothing.
     */
    private void scrollCamera()
    {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        boolean flag = false;
        if(ball.angle >= 0 && ball.angle <= 0x5a000)
        {
            // Overshoot past the right edge: with the edge at 150, ball.cameraX at 148 and radius
            // 4, it is 2, so the camera moves 2 pixels right. Screen y grows downward, so this
            // first band checks the top edge.
            k = ball.cameraX + ball.radius - (cameraRect.x + cameraRect.width);
            l = cameraRect.y - (ball.cameraY - ball.radius);
            if(k > 0)
            {
                i = GameScreen.tileX + k;
            }
            if(l > 0)
            {
                j = GameScreen.tileY - l;
            }
        } else
        if(ball.angle > 0x5a000 && ball.angle <= 0xb4000)
        {
            k = cameraRect.x - (ball.cameraX - ball.radius);
            l = cameraRect.y - (ball.cameraY - ball.radius);
            if(k > 0)
            {
                i = GameScreen.tileX - k;
            }
            if(l > 0)
            {
                j = GameScreen.tileY - l;
            }
        } else
        if(ball.angle > 0xb4000 && ball.angle <= 0x10e000)
        {
            k = cameraRect.x - (ball.cameraX - ball.radius);
            l = ball.cameraY + ball.radius - (cameraRect.y + cameraRect.height);
            if(k > 0)
            {
                i = GameScreen.tileX - k;
            }
            if(l > 0)
            {
                j = GameScreen.tileY + l;
            }
        } else
        if(ball.angle > 0x10e000 && ball.angle <= 0x168000)
        {
            k = ball.cameraX + ball.radius - (cameraRect.x + cameraRect.width);
            l = ball.cameraY + ball.radius - (cameraRect.y + cameraRect.height);
            if(k > 0)
            {
                i = GameScreen.tileX + k;
            }
            if(l > 0)
            {
                j = GameScreen.tileY + l;
            }
        }
        // Starts from the current camera, so an axis without overshoot stays put. prevTile is
        // updated even when nothing moved, which gives shiftWithCamera a zero delta.
        int i1 = GameScreen.tileX;
        int j1 = GameScreen.tileY;
        if(k > 0)
        {
            flag = true;
            i1 = Math.max(0, Math.min(i, game.mapPixelWidth - GameScreen.canvasWidth));
        }
        if(l > 0)
        {
            flag = true;
            j1 = Math.max(0, Math.min(j, game.mapPixelHeight - GameScreen.canvasHeight));
        }
        if(flag)
        {
            game.tileMap.setPosition(i1, j1);
        }
        GameScreen.prevTileX = GameScreen.tileX;
        GameScreen.prevTileY = GameScreen.tileY;
        GameScreen.tileX = i1;
        GameScreen.tileY = j1;
    }

    /**
     * Clamps the requested top-left to 0 through mapPixel - canvas on each axis and moves the tile
     * map. With a 480-wide map on a 240 canvas, 300 becomes 240 and -5 becomes 0, and a map
     * narrower than the canvas pins to 0. The old position goes to prevTile so shiftWithCamera can
     * move screen-space sprites by the difference.
     */
    private static void setCamera(int i, int j)
    {
        int k = Math.max(0, Math.min(i, game.mapPixelWidth - GameScreen.canvasWidth));
        int l = Math.max(0, Math.min(j, game.mapPixelHeight - GameScreen.canvasHeight));
        game.tileMap.setPosition(k, l);
        GameScreen.prevTileX = GameScreen.tileX;
        GameScreen.prevTileY = GameScreen.tileY;
        GameScreen.tileX = k;
        GameScreen.tileY = l;
    }

    /**
     * Moves every screen-space sprite by prevTile - tile, so a camera step 5 pixels right shifts
     * actors, course objects and the aim and charge pairs 5 pixels left. Call it once per camera
     * change: it does not update prevTile, so a second call with the same values would shift
     * everything again.
     */
    private void shiftWithCamera()
    {
        if(Actor.all != null)
        {
            int i = GameScreen.prevTileX - GameScreen.tileX;
            int j = GameScreen.prevTileY - GameScreen.tileY;
            if(i != 0 || j != 0)
            {
                for(int k = Actor.all.length - 1; k >= 0; k--)
                {
                    if(Actor.all[k].sprite != null)
                    {
                        Actor.all[k].sprite.posX += i;
                        Actor.all[k].sprite.posY += j;
                    }
                }
            }
        }
        int i = GameScreen.prevTileX - GameScreen.tileX;
        int j = GameScreen.prevTileY - GameScreen.tileY;
        if(i == 0 && j == 0)
        {
            return;
        }
        if(game.objects != null)
        {
            for(int l = 0; l < game.objects.length; l++)
            {
                Sprite sprite;
                if((sprite = game.objects[l]).ready)
                {
                    sprite.body.posX += i;
                    sprite.body.posY += j;
                }
            }
        }
        if(aimSprite != null)
        {
            aimSprite.posX += i;
            aimSprite.posY += j;
            aimSpriteTail.posX += i;
            aimSpriteTail.posY += j;
        }
        if(chargeSprite != null)
        {
            chargeSprite.posX += i;
            chargeSprite.posY += j;
            chargeSpriteTail.posX += i;
            chargeSpriteTail.posY += j;
        }
    }

    /**
     * Shows the power meter used by state 2, loading its sprite bank on first use. It restarts the
     * meter at frame 0, pinned to the right edge and centred vertically; the frame reached when
     * the player presses decides the shot power.
     */
    private void showMarker()
    {
        if(flagSprite == null)
        {
            ImageSprite[] markerFrames = SpriteLoader.loadSprites(0x5803);
            SpriteBank bank;
            (bank = SpriteLoader.getEntry(0x5801)).setParts(markerFrames);
            flagSprite = new AnimatedSprite();
            flagSprite.template = bank;
            SpriteLoader.reset();
        }
        if(flagSprite != null)
        {
            flagSprite.setSequence(0);
            flagSprite.resetFrame();
            flagSprite.flipMode = 0;
            flagSprite.posX = (short)(GameScreen.canvasWidth - flagSprite.getShape().width);
            flagSprite.posY = (short)(GameScreen.canvasHeight - flagSprite.getShape().height >> 1);
        }
    }

    /**
     * Drops the meter when the ball is struck, so the next showMarker loads it again through
     * SpriteLoader.
     */
    private void hideMarker()
    {
        if(flagSprite != null)
        {
            flagSprite = null;
        }
    }

    /**
     * Advances the per-frame animations of actors and course objects. Kind-0 actors vanish once
     * the ball comes near them, and kind-1 actors hide after playing and reappear on a random
     * period.
     */
    private void updateObjects()
    {
        int l1 = GameScreen.frameTime;
        if(Actor.all != null)
        {
            for(int i = Actor.all.length - 1; i >= 0; i--)
            {
                if(Actor.all[i].sprite != null)
                {
                    switch(Actor.all[i].kind)
                    {
                    case 0:
                        // The sprite is in screen coordinates, so the camera is added back before
                        // comparing with the world ball position. The y test is against the
                        // sprite's bottom (posY plus frame height), and both axes must be within
                        // 25 pixels.
                        if(Actor.all[i].sprite.visible && Math.abs(ball.posX - Actor.all[i].sprite.posX - GameScreen.tileX) <= 25 && Math.abs(ball.posY - Actor.all[i].sprite.posY - GameScreen.tileY - Actor.all[i].sprite.getShape().height) <= 25)
                        {
                            Actor.all[i].sprite.visible = false;
                        }
                        break;

                    case 1:
                        // When loopCount is 0, a shown actor is hidden with state 0. A hidden one
                        // picks a period of 10 to 14 (nextInt(5) plus 10) and reappears when the
                        // integer part of timer.total is a multiple of it, for example at 0, 12
                        // and 24 for a period of 12.
                        if(Actor.all[i].sprite.loopCount == 0)
                        {
                            if(Actor.all[i].sprite.visible)
                            {
                                Actor.all[i].sprite.visible = false;
                                Actor.all[i].state = 0;
                                break;
                            }
                            int k = FixedMath.toInt(timer.total);
                            if(Actor.all[i].state == 0)
                            {
                                Actor.all[i].state = (byte)(10 + Actor.sharedPool.nextInt(5));
                            }
                            Actor actor;
                            if(k % Actor.all[i].state == 0 && (actor = Actor.all[i]).sprite != null)
                            {
                                actor.sprite.setSequence(0);
                                actor.sprite.resetFrame();
                                actor.sprite.visible = true;
                                actor.active = true;
                                actor.sprite.flipMode = 0;
                                // Placed from the actor's world position minus the camera, so it
                                // appears in screen coordinates like the other sprites.
                                actor.sprite.posX = (short)(actor.posX - GameScreen.tileX);
                                actor.sprite.posY = (short)(actor.posY - GameScreen.tileY);
                            }
                        }
                        break;

                    default:
                        break;
                    }
                    // Only visible and active actors animate, and they use GameScreen.frameTime
                    // rather than the local timer delta.
                    if(Actor.all[i].sprite.visible && Actor.all[i].active)
                    {
                        Actor.all[i].sprite.advance(l1);
                    }
                }
            }
        }
        if(game.objects != null)
        {
            for(int j = 0; j < game.objects.length; j++)
            {
                Sprite sprite = game.objects[j];
                int k = GameScreen.frameTime;
                if(sprite.ready)
                {
                    sprite.body.advance(k);
                }
            }
        }
    }

    /**
     * With false, drops every image, sprite bank and course structure this screen holds, and asks
     * game to release its own. With true it does nothing, because setVisible's loading steps
     * recreate the resources.
     */
    protected final void setActive(boolean flag)
    {
        if(!flag)
        {
            if(ball.image != null)
            {
                ball.image = null;
            }
            if(numberBank != null)
            {
                numberBank = null;
            }
            if(arrowSprites != null)
            {
                arrowSprites = null;
            }
            if(flagSprite != null)
            {
                flagSprite = null;
            }
            if(aimSprite != null)
            {
                aimSprite = null;
            }
            if(chargeSprite != null)
            {
                chargeSprite = null;
            }
            if(chargeSpriteTail != null)
            {
                chargeSpriteTail = null;
            }
            if(aimSpriteTail != null)
            {
                aimSpriteTail = null;
            }
            game.release();
            pendingStats = null;
            if(walls != null)
            {
                int i = walls.length;
                for(int byte0 = 0; byte0 < i; byte0++)
                {
                    walls[byte0].release();
                    walls[byte0] = null;
                }
                walls = null;
            }
            if(courseData != null)
            {
                CourseData grass;
                if((grass = courseData).segments != null)
                {
                    grass.segmentCount = 0;
                    // The clean-up walks fixed index ranges, 44 down to 0 for segments and 3 down
                    // to 0 for hazards, so those arrays must have at least 45 and 4 slots.
                    for(int j = 44; j >= 0; j--)
                    {
                        if(grass.segments[j] != null)
                        {
                            grass.segments[j].clear();
                            grass.segments[j] = null;
                        }
                    }
                    grass.segments = null;
                }
                if(grass.hazards != null)
                {
                    grass.hazardCount = 0;
                    for(int k = 3; k >= 0; k--)
                    {
                        if(grass.hazards[k] != null)
                        {
                            grass.hazards[k].dispose();
                            grass.hazards[k] = null;
                        }
                    }
                    grass.hazards = null;
                }
                grass.polygonCount = 0;
                if(grass.polyStart != null)
                {
                    grass.polyStart = null;
                }
                if(grass.polyEnd != null)
                {
                    grass.polyEnd = null;
                }
                courseData = null;
            }
            if(ballInCupImage != null)
            {
                ballInCupImage = null;
            }
            if(scoreboard != null)
            {
                scoreboard.release();
                scoreboard = null;
            }
            if(highlightRect != null)
            {
                highlightRect = null;
            }
        }
    }

    /**
     * Called with true when the screen is shown, and with false to advance loading. On show it
     * resets both timers and, in play states, opens the pause menu. With false, each call runs one
     * loading step chosen by the post-incremented cursorX: from the allocation sequence while
     * loaded is false, and from the resource sequence otherwise.
     */
    protected final void setVisible(boolean flag)
    {
        if(flag)
        {
            // When the screen is shown during loading or over a positioned dialog, the pause is
            // postponed, and init opens it once loading has finished and no dialog is up.
            if(GameScreen.initialized || hud != null && hud.active && hud.usePosition)
            {
                pendingStateChange = true;
            }
            if(hud.active && !transitioning)
            {
                game.frameTimer.reset();
                timer.reset();
                return;
            }
            // The states listed here are menus, results and waiting states that resume as they
            // were. Every other state, including the play states 1, 2, 3, 4, 8 and 15, is covered
            // by the pause menu 14 with transitioning set and the state saved in savedStates[0].
            switch(state)
            {
            case 0:
            case 5:
            case 6:
            case 7:
            case 9:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
                game.frameTimer.reset();
                timer.reset();
                return;

            default:
                game.frameTimer.reset();
                timer.reset();
                transitioning = true;
                savedStates[0] = state;
                selectedSlot = 1;
                DialogBox.result = -5;
                setState((byte)14);
                return;
            }
        }
        if(!loaded)
        {
            switch(cursorX++)
            {
            // Allocation sequence; step 0 only advances cursorX. GameScreen.initialized stays true
            // until stepState's last stage, which keeps paint idle meanwhile.
            case 1:
                GameScreen.initialized = true;
                holeCount = 0;
                savedStates = new byte[2];
                return;

            case 2:
                aimCollider = new Collider();
                ballCollider = new Collider();
                return;

            // Step 3 must come before step 4, because setUpHole reads ball, cameraRect, teeSpot
            // and aimPoint and resets the colliders made in step 2.
            case 3:
                choiceStack = new IntList(0, (byte)0);
                cameraRect = new Rect();
                ball = new Ball();
                teeSpot = new Point();
                aimPoint = new Point();
                return;

            case 4:
                panelRect = new Rect();
                rowRect = new Rect();
                highlightRect = new Rect();
                walls = null;
                setUpHole();
                return;

            // state is written directly, bypassing setState's bookkeeping. savedStates[1] = 0
            // marks a fresh start, which handleKey's state 0 checks to decide whether to open the
            // scorecard.
            case 5:
                loaded = false;
                state = 0;
                savedStates[1] = state;
                return;

            case 6:
                GameScreen.levelLoaded = false;
                loaded = true;
                cursorX = 0;
                break;

            default:
                break;
            }
            return;
        }
        switch(cursorX++)
        {
        // Resource sequence: each missing image or bank is loaded once and kept until
        // setActive(false) drops it.
        case 1:
            if(ball.image == null)
            {
                ball.image = SpriteLoader.loadImage(0x5805);
            }
            if(ballInCupImage == null)
            {
                ballInCupImage = SpriteLoader.loadImage(0x5806);
                return;
            }
            break;

        case 2:
            if(numberBank == null)
            {
                ImageSprite[] numberFrames = SpriteLoader.loadSprites(0x5802);
                numberBank = SpriteLoader.getEntry(0x5800);
                numberBank.setParts(numberFrames);
            }
            if(arrowSprites == null)
            {
                arrowSprites = SpriteLoader.loadSprites(0x5804);
                return;
            }
            break;

        // Tutorial mode is decided here from the current player's profileFlag; with it off, any
        // hint is cleared and tipTextId set to 30.
        case 3:
            if(GameScreen.holes[GameScreen.currentHole].profileFlag)
            {
                showMessage = true;
                return;
            }
            showMessage = false;
            message = null;
            tipTextId = 30;
            return;

        case 4:
            switch(GameScreen.ballIndex)
            {
            case 0:
                return;

            default:
                return;
            }

        // Writing state 0 first means setState sees no change, so savedStates[1] keeps the
        // fresh-start value from the allocation sequence.
        case 5:
            state = 0;
            setState((byte)0);
            dirty = false;
            loaded = true;
            cursorX = 0;
            break;

        default:
            break;
        }
    }

    /**
     * Per-frame logic in a fixed order: a postponed pause menu, the staged hole load, one-time
     * entry of a newly set state, the timer tick, and then the current state's work, which is
     * skipped while a dialog is open. enterState is reached through loaded, so a setState made
     * here takes effect on the next call unless the branch calls enterState at once, as several
     * do.
     */
    protected final void init()
    {
        if(pendingStateChange && !GameScreen.initialized && !hud.active)
        {
            savedStates[0] = state;
            transitioning = true;
            DialogBox.result = -5;
            selectedSlot = 1;
            setState((byte)14);
            enterState();
            pendingStateChange = false;
            return;
        }
        if(stepPending)
        {
            stepState(GameScreen.selectedHole);
        }
        if(loaded)
        {
            enterState();
        }
        timer.tick();
        // Time step for this frame, handed to ball.update, updateHazards and previewAimLine.
        int i = timer.getDelta();
        if(hud.active)
        {
            return;
        }
        switch(state)
        {
        case 9:
        case 14:
        case 16:
        case 17:
            // For the menu states 9, 14, 16 and 17, ScoreView.drawHoleIndex gets the slot
            // positions and selectedSlot every frame, as enterState does once on entry, so row
            // changes made by handleKey reach it.
            ScoreView.drawHoleIndex(slotPositions, selectedSlot);
            break;

        default:
            break;
        }
        switch(state)
        {
        case 1:
        {
            // Aiming. hazardHit is raised before the resting ball is checked, so collideAndMove
            // fires no object reaction, and previewAimLine lowers it again for its own probes.
            simulating = false;
            hazardHit = true;
            // A ball resting outside every wall polygon goes back to teeSpot, and the camera eases
            // home through state 8 with dialog 124. The rest of this case still runs in the same
            // frame.
            if(isOffCourse())
            {
                timer.reset();
                aimTicks = 0;
                targetCamX = savedCamX;
                targetCamY = savedCamY;
                ball.visible = false;
                ball.stopped = true;
                ball.posX = teeSpot.x;
                ball.posY = teeSpot.y;
                setState((byte)8);
                hud.animate = true;
                hud.open(game.getString(124), 2);
                enterState();
            }
            ball.update(i);
            updateObjects();
            boolean flag;
            // While the ball rests, a true result means it touches an object or a wall, so ball
            // travel (state 4) takes over to resolve the contact.
            if(flag = collideAndMove())
            {
                aimTicks = 0;
                aimSprite.visible = true;
                chargeSprite.visible = false;
                swinging = false;
                setState((byte)4);
            }
            if(!flag)
            {
                previewAimLine(i);
                return;
            }
            break;
        }

        case 2:
            // Swing in progress: the charge animation plays, and the ball leaves once it reaches
            // the hitFrame from the direction table. savedAngle keeps this heading for the next
            // aim.
            if(swinging)
            {
                chargeSprite.visible = true;
                aimSprite.visible = false;
                updateHudSprites();
                if(chargeSprite.getFrame() >= hitFrame)
                {
                    swinging = false;
                    chargeSprite.visible = true;
                    savedAngle = ball.angle;
                    setState((byte)4);
                }
            } else
            {
                // Meter running: the meter animates on frameTime, while the aim tail gets an extra
                // step of 100 at its first frame and 200 at its last, on top of the 40 from
                // updateHudSprites.
                chargeSprite.visible = false;
                aimSprite.visible = true;
                int j = GameScreen.frameTime;
                if(flagSprite != null)
                {
                    flagSprite.advance(j);
                }
                updateHudSprites();
                if(aimSpriteTail.getFrame() == 0)
                {
                    aimSpriteTail.advance(100);
                } else
                if(aimSpriteTail.getFrame() >= aimSpriteTail.getFrameCount() - 1)
                {
                    aimSpriteTail.advance(100);
                    aimSpriteTail.advance(100);
                }
            }
            updateObjects();
            previewAimLine(i);
            return;

        case 3:
            updateObjects();
            // Look-around pans with held keys until the right soft key is pressed; handleKey's
            // state 3 handles that key.
            if(!GameScreen.rightPressed)
            {
                lookAround();
                shiftWithCamera();
                return;
            }
            break;

        case 4:
        {
            ball.update(i);
            updateHudSprites();
            updateObjects();
            collideAndMove();
            updateHazards(i);
            // Tutorial: once the ball stops, dialog 117 opens with one of two key descriptions,
            // 125 or 126, picked by the MIDlet's motoKeys flag, and result 2. No stroke limit,
            // out-of-bounds or reframing checks run in this mode.
            if(showMessage)
            {
                if(ball.stopped)
                {
                    hud.animate = true;
                    String s = game.getString(117);
                    String s3;
                    if(PuttPuttGolfMIDlet.motoKeys)
                    {
                        s3 = GameScreen.formatText(s, game.getString(125));
                    } else
                    {
                        s3 = GameScreen.formatText(s, game.getString(126));
                    }
                    hud.open(s3, 2);
                    hud.setResults(2, -1);
                    hud.setOptionPosition(24, 30);
                }
                if(ball.visible && !ball.stopped)
                {
                    scrollCamera();
                    shiftWithCamera();
                    return;
                }
                break;
            }
            if(!ballInCup && ball.stopped)
            {
                switch(GameScreen.ballIndex)
                {
                // Stroke limit: the hole ends when strokes reach the hole's levelData value plus
                // 6, for example 9 strokes for a value of 3. After a hazard, the camera target is
                // reset and state 6 is entered at once.
                case 0:
                case 1:
                    if(strokes >= GameScreen.levelData[GameScreen.selectedHole] + 6)
                    {
                        endOfHole = true;
                        if(hitHazard)
                        {
                            targetCamX = savedCamX;
                            targetCamY = savedCamY;
                            game.resetInput();
                            setState((byte)6);
                            enterState();
                            hitHazard = false;
                            break;
                        }
                        setState((byte)6);
                    }
                    break;

                default:
                    break;
                }
                if(!endOfHole)
                {
                    // An out-of-bounds crossing counts only if the ball came to rest on side 1 of
                    // the boundary. The ball then restarts from the tee with the course's reset
                    // heading.
                    if(outOfBounds)
                    {
                        if(1 == courseData.boundary.sideOfCoords(ball.posX, ball.posY))
                        {
                            ball.posX = game.teeX;
                            ball.posY = game.teeY;
                            ball.angle = courseData.resetAngle;
                            savedAngle = courseData.resetAngle;
                            setAimAngle(FixedMath.toInt(ball.angle));
                        }
                        outOfBounds = false;
                    }
                    if(game.objects != null)
                    {
                        for(int k = 0; k < game.objects.length; k++)
                        {
                            game.objects[k].updateInRange(ball);
                        }
                    }
                    // Order of precedence: reframing on the cup comes first, then the hazard
                    // return with dialog 105, then the off-course return with dialog 124; only a
                    // ball resting on the course goes back to aiming. setState(8) from here
                    // records 4 in savedStates[1], which state 8 later turns into aiming (1).
                    if(frameBallAndCup() && !hitHazard)
                    {
                        setState((byte)8);
                    } else
                    if(hitHazard)
                    {
                        hitHazard = false;
                        targetCamX = savedCamX;
                        targetCamY = savedCamY;
                        game.resetInput();
                        setState((byte)8);
                        hud.animate = true;
                        hud.open(game.getString(105), 2);
                    } else
                    if(isOffCourse())
                    {
                        timer.reset();
                        aimTicks = 0;
                        targetCamX = savedCamX;
                        targetCamY = savedCamY;
                        ball.visible = false;
                        ball.stopped = true;
                        ball.posX = teeSpot.x;
                        ball.posY = teeSpot.y;
                        setState((byte)8);
                        hud.animate = true;
                        hud.open(game.getString(124), 2);
                        enterState();
                    } else
                    {
                        setState((byte)1);
                    }
                }
            }
            // While the ball is moving the camera follows it and the screen sprites shift with it.
            if(ball.visible && !ball.stopped)
            {
                scrollCamera();
                shiftWithCamera();
                return;
            }
            break;
        }

        // Waits for the result dialog to close. Main mode then shows the scorecard; side mode
        // first shows a new trophy (19), then a new medal (18), and otherwise the scorecard.
        case 5:
            if(!hud.active)
            {
                switch(GameScreen.ballIndex)
                {
                case 0:
                    setState((byte)7);
                    return;

                case 1:
                    if(scoreB != 100)
                    {
                        setState((byte)19);
                        return;
                    }
                    if(scoreA != 100)
                    {
                        setState((byte)18);
                        return;
                    }
                    setState((byte)7);
                    break;

                default:
                    break;
                }
                return;
            }
            break;

        case 6:
            if(!endOfHole)
            {
                updateHudSprites();
            }
            // A one-unit pause on the finished hole, then state 25 is entered with showDialogNext
            // set, so it continues to state 20.
            if(timer.getTotal() >= FixedMath.fromInt(1))
            {
                if(hud == null)
                {
                    hud = new DialogBox(game);
                }
                showDialogNext = true;
                setState((byte)25);
                enterState();
                return;
            }
            break;

        case 8:
        {
            // Eases the camera by a quarter of the remaining distance per frame and snaps once
            // that step is 2 or less: 40 pixels go 10, 7, 5, 4, 3 and then the last 11 at once.
            // Negative distances round toward minus infinity under >>, so -3 gives -1 and snaps.
            int l = targetCamX - GameScreen.tileX;
            int i1 = targetCamY - GameScreen.tileY;
            int j1 = l >> 2;
            int k1 = i1 >> 2;
            if(Math.abs(j1) <= 2)
            {
                j1 = l;
            }
            if(Math.abs(k1) <= 2)
            {
                k1 = i1;
            }
            updateObjects();
            setCamera(GameScreen.tileX + j1, GameScreen.tileY + k1);
            shiftWithCamera();
            // Once both axes are reached, the contact marker is cleared and play resumes in
            // savedStates[1], except that a return from ball travel (4) resumes at aiming (1).
            if(j1 == 0 && k1 == 0)
            {
                Sprite.lastType = 127;
                if(savedStates[1] == 4)
                {
                    setState((byte)1);
                    return;
                }
                setState(savedStates[1]);
            }
            break;
        }

        // Placement only animates objects here; moving and confirming come through handleKey.
        case 15:
            updateObjects();
            return;

        case 20:
        {
            // Scoring, which runs after dialog 132 closes: medals, trophies and progress are
            // computed and saved, and the result text from state 6 is shown together with any
            // round message s2.
            String s2 = null;
            switch(GameScreen.ballIndex)
            {
            case 0:
                scoreA = awardMedal();
                scoreB = awardTrophy();
                scoreResult = 0;
                // Main mode advances progress to the next hole. For milestone players the round
                // check runs instead, and the hole stays as progress. A passed round on the last
                // hole wraps the player's name between strings 87 and 88; passing hole index 8, 17
                // or 26 marks that round end with string 81; a failed round uses string 80.
                GameScreen.holes[GameScreen.currentHole].mainValues[GameScreen.currentLevel] = (byte)(GameScreen.selectedHole + 1);
                if(Player.isMilestone())
                {
                    GameScreen.holes[GameScreen.currentHole].mainValues[GameScreen.currentLevel] = GameScreen.selectedHole;
                    if(GameScreen.holes[GameScreen.currentHole].roundPassed())
                    {
                        scoreResult = 1;
                        if(GameScreen.selectedHole >= GameScreen.maxHole - 1)
                        {
                            s2 = new StringBuffer(String.valueOf(game.getString(87))).append(" ").append(GameScreen.holes[GameScreen.currentHole].getName()).append("\n").append(game.getString(88)).toString();
                        } else
                        {
                            switch(GameScreen.selectedHole)
                            {
                            case 8:
                            case 17:
                            case 26:
                                GameScreen.holes[GameScreen.currentHole].setPassedRoundEnd(GameScreen.selectedHole);
                                s2 = game.getString(81);
                                break;

                            default:
                                break;
                            }
                        }
                    } else
                    {
                        scoreResult = 2;
                    }
                    if(scoreResult == 2)
                    {
                        s2 = game.getString(80);
                    }
                }
                GameScreen.holes[GameScreen.currentHole].flag = scoreResult;
                break;

            case 1:
            {
                scoreA = awardMedal();
                scoreB = awardTrophy();
                // Side mode unlocks the next hole when it and the last open hole are both at or
                // below one of the limits 8, 17, 26 or holeCount - 1, tried in that order. For
                // example, last open hole 5 and finished hole index 8 give next hole 9, which
                // fails the limit 8 but passes 17.
                byte byte0 = GameScreen.holes[GameScreen.currentHole].getLastOpenHole();
                boolean flag = false;
                if(byte0 <= 8 && GameScreen.selectedHole + 1 <= 8)
                {
                    flag = true;
                } else
                if(byte0 <= 17 && GameScreen.selectedHole + 1 <= 17)
                {
                    flag = true;
                } else
                if(byte0 <= 26 && GameScreen.selectedHole + 1 <= 26)
                {
                    flag = true;
                } else
                if(byte0 <= holeCount - 1 && GameScreen.selectedHole + 1 <= holeCount - 1)
                {
                    flag = true;
                }
                if(flag)
                {
                    GameScreen.holes[GameScreen.currentHole].sideValues[GameScreen.currentLevel] = (byte)(GameScreen.selectedHole + 1);
                }
                break;
            }

            default:
                break;
            }
            // resultPending makes the next pass through state 25 lead on to state 5. The dialog
            // cooldown is 4 with a round message and 3 without. Effect 2 plays when strokes are at
            // or under the levelData value, effect 3 otherwise.
            resultPending = true;
            setState((byte)25);
            enterState();
            if(dialogText != null)
            {
                String text = new StringBuffer(String.valueOf(dialogText)).append("\n").toString();
                if(s2 != null)
                {
                    hud.setCooldown(4);
                    text = new StringBuffer(String.valueOf(text)).append("\n").append(s2).toString();
                } else
                {
                    hud.setCooldown(3);
                }
                if(!hud.active)
                {
                    hud.animate = false;
                    hud.open(text, 2);
                }
                dialogText = null;
                if(strokes <= GameScreen.levelData[GameScreen.selectedHole])
                {
                    GameScreen.sound.playEffect(2);
                } else
                {
                    GameScreen.sound.playEffect(3);
                }
            }
            GameScreen.holes[GameScreen.currentHole].save();
            GameScreen.holes[GameScreen.currentHole].saveFrame(GameScreen.ballIndex);
            game.frameTimer.reset();
            timer.reset();
            return;
        }

        // Runs only after the open dialog closes, because init returns early while hud is active.
        // It forwards to state 20 or 5, enters that state at once, then opens dialog 132 with
        // cooldown 6, so each step of the result sequence waits for a dialog.
        case 25:
            if(showDialogNext)
            {
                setState((byte)20);
                showDialogNext = false;
            } else
            if(resultPending)
            {
                setState((byte)5);
                resultPending = false;
            }
            enterState();
            if(hud == null)
            {
                hud = new DialogBox(game);
            }
            hud.reset();
            hud.animate = false;
            hud.setCooldown(6);
            hud.open(game.getString(132), 2);
            return;

        default:
            break;
        }
    }

    protected final void update()
    {
    }

    /**
     * Draws nothing while GameScreen.initialized is set, which covers loading. The first switch
     * draws the scene for the state back to front, the second adds the badges or the tutorial
     * banner outside menus, and the dialog or the button hints come last.
     */
    protected final void paint(Graphics g)
    {
        if(GameScreen.initialized)
        {
            return;
        }
        switch(state)
        {
        case 1:
            game.tileMap.paint(g);
            paintObjects(g);
            if(activeActor != -1)
            {
                Actor.drawOne(g, activeActor);
            }
            ball.render(g, GameScreen.tileX, GameScreen.tileY);
            paintAimPreview(g);
            paintSprites(g);
            break;

        case 2:
            game.tileMap.paint(g);
            paintObjects(g);
            if(activeActor != -1)
            {
                Actor.drawOne(g, activeActor);
            }
            ball.render(g, GameScreen.tileX, GameScreen.tileY);
            paintAimPreview(g);
            paintSprites(g);
            if(!swinging && flagSprite != null)
            {
                flagSprite.draw(g);
            }
            break;

        case 3:
            game.tileMap.paint(g);
            ball.render(g, GameScreen.tileX, GameScreen.tileY);
            paintObjects(g);
            if(activeActor != -1)
            {
                Actor.drawOne(g, activeActor);
            }
            if(GameScreen.tileX > 0)
            {
                // Arrows show only toward sides where the camera can still move. With a 480-wide
                // map on a 240 canvas, the right arrow shows while tileX is below 240.
                arrowSprites[0].drawAt(g, GameScreen.canvasWidth >> 2, GameScreen.canvasHeight >> 1, 0);
            }
            if(GameScreen.tileX < game.mapPixelWidth - GameScreen.canvasWidth)
            {
                arrowSprites[1].drawAt(g, GameScreen.canvasWidth - (GameScreen.canvasWidth >> 2), GameScreen.canvasHeight >> 1, 0);
            }
            if(GameScreen.tileY > 0)
            {
                arrowSprites[2].drawAt(g, GameScreen.canvasWidth >> 1, GameScreen.canvasHeight >> 2, 0);
            }
            if(GameScreen.tileY < game.mapPixelHeight - GameScreen.canvasHeight)
            {
                arrowSprites[3].drawAt(g, GameScreen.canvasWidth >> 1, GameScreen.canvasHeight - (GameScreen.canvasHeight >> 2), 0);
            }
            break;

        case 4:
            game.tileMap.paint(g);
            paintObjects(g);
            if(ballInCup)
            {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the top-left of the cup
                // image sits at the cup position in screen coordinates.
                g.drawImage(ballInCupImage, game.cupX - GameScreen.tileX, game.cupY - GameScreen.tileY, 20);
            } else
            {
                ball.render(g, GameScreen.tileX, GameScreen.tileY);
            }
            paintSprites(g);
            break;

        case 5:
        case 6:
        case 20:
            game.tileMap.paint(g);
            paintObjects(g);
            if(ballInCup)
            {
                if(ball.visible)
                {
                    g.drawImage(ballInCupImage, game.cupX - GameScreen.tileX, game.cupY - GameScreen.tileY, 20);
                }
                ball.visible = false;
            } else
            {
                ball.render(g, GameScreen.tileX, GameScreen.tileY);
            }
            paintSprites(g);
            break;

        case 7:
            game.tileMap.paint(g);
            paintObjects(g);
            if(!hud.active)
            {
                scoreboard.paint(g);
                // The clip set to the bottom two text rows stays in force for everything drawn
                // later in this call, including the dialog and the button hints.
                g.setClip(0, GameScreen.canvasHeight - (GameScreen.textHeight << 1), GameScreen.canvasWidth, GameScreen.textHeight << 1);
            }
            break;

        case 8:
            game.tileMap.paint(g);
            ball.render(g, GameScreen.tileX, GameScreen.tileY);
            paintObjects(g);
            break;

        case 9:
        case 14:
        case 16:
        case 17:
            game.tileMap.paint(g);
            paintObjects(g);
            highlightRect.fillFrame(g, 16761856);
            highlightRect.drawFrame(g, 113151);
            scoreView.drawPlayers(g, menuItems, slotPositions);
            if(state == 9 && menuItems.size > 1)
            {
                // Title string 41 sits two text rows above the first row and shows only when there
                // is more than one choice. Anchor 17 is TOP | HCENTER.
                game.drawText(g, game.getString(41), GameScreen.canvasWidth >> 1, slotPositions[0] - (GameScreen.textHeight << 1), 17);
            }
            break;

        case 12:
            game.tileMap.paint(g);
            paintObjects(g);
            textPanel.paint(g);
            g.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
            break;

        case 15:
            game.tileMap.paint(g);
            paintObjects(g);
            ball.render(g, GameScreen.tileX, GameScreen.tileY);
            paintSprites(g);
            break;

        case 18:
            game.tileMap.paint(g);
            paintObjects(g);
            break;

        case 19:
            game.tileMap.paint(g);
            paintObjects(g);
            break;

        case 21:
            game.tileMap.paint(g);
            paintObjects(g);
            scoreboard.paint(g);
            break;

        case 22:
        {
            game.tileMap.paint(g);
            paintObjects(g);
            GameScreen.drawRectFrame(g, panelRect);
            game.setFont(game.fontBuffer);
            // Compact layout when the canvas is 150 pixels high or less: half-row or quarter-row
            // gaps instead of full text rows.
            game.drawText(g, game.getString(96), GameScreen.canvasWidth >> 1, panelRect.y + (GameScreen.canvasHeight > 150 ? GameScreen.textHeight >> 1 : GameScreen.textHeight >> 2), 17);
            game.setFont(game.fontBuffer);
            int i1 = GameScreen.canvasHeight > 150 ? GameScreen.textHeight : GameScreen.textHeight - 1;
            // Puts the highlight on row rangeCount - 1. On a tall screen with textHeight 12, row r
            // has its text at panelRect.y + 12 + 12 * (r + 1). For rangeCount 1 the highlight y is
            // panelRect.y + 23, one pixel above row 0's text, since rowRect.height equals
            // textHeight.
            rowRect.y = panelRect.y + (GameScreen.canvasHeight > 150 ? GameScreen.textHeight : GameScreen.textHeight >> 1) + i1 * GameScreen.rangeCount - (rowRect.height - GameScreen.textHeight >> 1) - 1;
            rowRect.fillFrame(g, 16444375);
            int k1 = rowRect.x + (rowRect.width >> 4);
            String s1 = game.getString(94);
            for(byte byte1 = 0; byte1 < GameScreen.maxRange; byte1++)
            {
                int l = panelRect.y + (GameScreen.canvasHeight > 150 ? GameScreen.textHeight : GameScreen.textHeight >> 1) + i1 * (byte1 + 1);
                game.drawText(g, new StringBuffer(String.valueOf(s1)).append(" ").append(byte1 + GameScreen.rangeBase + 1).toString(), k1, l, 20);
                byte byte2;
                // A medal icon from game.scratchBuffer is drawn right-aligned in the row, and only
                // for holes whose getMedal is not 100.
                if((byte2 = GameScreen.holes[GameScreen.currentHole].getMedal((byte)(byte1 + GameScreen.rangeBase))) != 100)
                {
                    int j1 = l + (rowRect.height - game.scratchBuffer[0].height >> 1);
                    game.scratchBuffer[byte2].drawAt(g, rowRect.x + rowRect.width - (rowRect.width >> 4) - game.scratchBuffer[byte2].getWidth(), j1, 0);
                }
            }
            GameScreen.drawArrows(g, panelRect.y + panelRect.height, 0);
            break;
        }

        default:
            break;
        }
        switch(state)
        {
        case 7:
        case 9:
        case 12:
        case 14:
        case 16:
        case 17:
        case 18:
        case 19:
        case 21:
        case 22:
            break;

        default:
            // States 1 to 3 already drew the active actor under the ball, so it is drawn on top
            // only in the other states.
            if(activeActor != -1 && state != 1 && state != 2 && state != 3)
            {
                Actor.drawOne(g, activeActor);
            }
            if(showMessage)
            {
                // Tutorial banner: a frame one text row high, 8 pixels in from the top and the
                // sides, holding string 110. It replaces the hole and stroke badges.
                Rect box;
                (box = new Rect(GameScreen.canvasWidth - 16, GameScreen.textHeight)).x = 8;
                game.setFont(game.fontBuffer);
                box.y = 8;
                GameScreen.drawRectFrame(g, box);
                game.drawText(g, game.getString(110), GameScreen.canvasWidth >> 1, box.y + (box.height - GameScreen.textHeight >> 1), 17);
                break;
            }
            paintHud(g);
            break;
        }
        // blink the tutorial hint every other tick
        if(showMessage && message != null && !transitioning && FixedMath.toInt(timer.total) % 2 == 0)
        {
            // The box ends one and a half text rows above the bottom edge. With textHeight 12 and
            // two lines it is 24 pixels high and ends 18 pixels above the bottom; its width is the
            // longest line minus 10, centred.
            int l1 = GameScreen.textHeight + (GameScreen.textHeight >> 1);
            hud.content = game.getTextBox(hud.content);
            hud.content.layout(message, GameScreen.canvasWidth - 4);
            int j2 = hud.content.getMaxWidth() - 10;
            int k2 = hud.content.getLineCount() * GameScreen.textHeight;
            messageBox.setBounds(GameScreen.canvasWidth - j2 >> 1, GameScreen.canvasHeight - l1 - k2, j2, k2);
            GameScreen.drawRectFrame(g, messageBox);
            hud.content.draw(g, 2, GameScreen.canvasHeight - l1 - k2, 17);
        }
        if(hud.active)
        {
            hud.paint(g);
            return;
        }
        // The soft-key labels come from hintX and hintY, which enterState sets for each state.
        game.drawButtonHints(hintX, hintY, g, game.fontBuffer);
    }

    /**
     * One-time setup for the state just set. It stops music, releases the scoreboard unless the
     * pause overlay is active, and finally clears loaded so init does not call it again.
     * transitioning survives only into the menu states 9, 12, 13, 14, 16 and 17, so a play state
     * resumed from the pause menu skips its reset once and then clears the flag.
     */
    private void enterState()
    {
        hintX = 30;
        hintY = 30;
        if(Music.current != null)
        {
            Music.current.stop();
        }
        if(!transitioning && scoreboard != null)
        {
            scoreboard.release();
        }
        switch(state)
        {
        case 0:
            // A fresh hole (not a resume) starts the staged load, clamps the hole index and writes
            // it as progress for the mode. Main mode also clears the player's flag unless
            // Player.isMilestone.
            if(!transitioning)
            {
                stepPending = true;
                stepIndex = 0;
                GameScreen.selectedHole = clampIndex(GameScreen.selectedHole);
                switch(GameScreen.ballIndex)
                {
                case 0:
                    GameScreen.holes[GameScreen.currentHole].mainValues[GameScreen.currentLevel] = GameScreen.selectedHole;
                    if(!Player.isMilestone())
                    {
                        GameScreen.holes[GameScreen.currentHole].flag = 0;
                    }
                    break;

                case 1:
                    GameScreen.holes[GameScreen.currentHole].sideValues[GameScreen.currentLevel] = GameScreen.selectedHole;
                    break;

                default:
                    break;
                }
            }
            break;

        case 1:
            showMarker();
            // Fresh aiming restores savedAngle on the stopped ball and points the aim sprites;
            // resuming from pause only resets the timer and the acceleration. hintX 29 enables the
            // left-key pause shortcut in handleKey.
            if(!transitioning)
            {
                aimSprite.visible = true;
                chargeSprite.visible = false;
                swinging = false;
                hitHazard = false;
                aimTicks = 0;
                ball.visible = true;
                ball.stopped = true;
                ball.angle = savedAngle;
                setAimAngle(FixedMath.toInt(ball.angle));
                shotAngle = ball.angle;
                ball.pause();
            } else
            {
                timer.reset();
                aimTicks = 0;
            }
            if(showMessage)
            {
                hintX = 30;
                hintY = 2;
                break;
            }
            hintX = 29;
            if(GameScreen.scrolling)
            {
                hintY = 32;
                break;
            }
            hintY = 30;
            break;

        case 2:
            if(!transitioning)
            {
                // The tee spot and camera are recorded when the meter opens, so hazards and
                // off-course shots return to where this shot started.
                if(!swinging)
                {
                    chargeSprite.visible = false;
                    aimSprite.visible = true;
                    teeSpot.set(ball.posX, ball.posY);
                    savedCamX = GameScreen.tileX;
                    savedCamY = GameScreen.tileY;
                    if(flagSprite != null)
                    {
                        flagSprite.setSequence(0);
                        flagSprite.resetFrame();
                    }
                    aimTicks = 0;
                    ball.angle = shotAngle;
                }
                if(showMessage)
                {
                    hintX = 30;
                    hintY = 2;
                    break;
                }
                hintX = 30;
                hintY = 30;
            }
            break;

        case 3:
            if(!transitioning)
            {
                // Remembers the camera at the start of looking around, so leaving with the ball
                // near an edge can ease back to it.
                targetCamX = GameScreen.tileX;
                targetCamY = GameScreen.tileY;
            }
            hintX = 30;
            hintY = 10;
            break;

        case 4:
            selectedSlot = 1;
            hintX = 29;
            hintY = 30;
            hideMarker();
            ball.resume();
            break;

        case 5:
            timer.reset();
            break;

        case 6:
            saveResult = true;
            if(!transitioning)
            {
                dialogText = null;
                // The result text id is strokes minus levelData plus 64. With a value of 3, 2
                // strokes give string 63 and 5 strokes give string 66. A hole in one uses string
                // 123, and an unfinished hole uses string 71.
                int k = strokes - GameScreen.levelData[GameScreen.selectedHole] + 4;
                if(!ballInCup)
                {
                    dialogText = game.getString(71).toUpperCase();
                } else
                if(strokes == 1)
                {
                    dialogText = game.getString(123).toUpperCase();
                } else
                {
                    dialogText = game.getString(k + 60).toUpperCase();
                }
                // Side mode compares with the stored over-par value. If none is stored (100), the
                // score is saved silently. If the stored value is larger (worse), note 107 is
                // added and the score saved. Otherwise note 108 is added, except for a hole in
                // one, and saveResult is cleared.
                if(GameScreen.ballIndex == 1)
                {
                    if(GameScreen.holes[GameScreen.currentHole].getHoleOverPar() == 100)
                    {
                        saveResult = true;
                    } else
                    if(GameScreen.holes[GameScreen.currentHole].getHoleOverPar() > strokes - GameScreen.levelData[GameScreen.selectedHole])
                    {
                        dialogText = new StringBuffer(String.valueOf(dialogText)).append("\n\n").append(game.getString(107)).toString();
                        saveResult = true;
                    } else
                    {
                        if(strokes != 1)
                        {
                            dialogText = new StringBuffer(String.valueOf(dialogText)).append("\n\n").append(game.getString(108)).toString();
                        }
                        saveResult = false;
                    }
                }
                if(!hitHazard)
                {
                    ball.stopped = true;
                    ball.visible = true;
                }
            }
            timer.reset();
            break;

        // Scorecard. The hint ids chosen here decide what the soft keys do in handleKey's state 7;
        // for example, hintY 31 opens dialog 122, and hintY 94 in side mode opens range selection
        // (22).
        case 7:
            hintX = 24;
            hintY = 30;
            switch(GameScreen.ballIndex)
            {
            case 0:
                hintX = 24;
                scoreboard.setup(2, GameScreen.holes, GameScreen.currentHole);
                if(Player.isMilestone())
                {
                    if(scoreResult == 2)
                    {
                        hintX = 44;
                    }
                    hintY = 31;
                }
                if(scoreResult == 0)
                {
                    hintX = 24;
                    hintY = 31;
                }
                break;

            case 1:
                hintX = 24;
                scoreboard.setup(2, GameScreen.holes, GameScreen.currentHole);
                if(savedStates[1] == 0)
                {
                    hintY = 30;
                    if(GameScreen.ready)
                    {
                        hintY = 94;
                    }
                    break;
                }
                if(GameScreen.lastHoleOfRound() == GameScreen.selectedHole)
                {
                    hintX = 37;
                    hintY = 31;
                    break;
                }
                hintX = 24;
                hintY = 94;
                break;

            default:
                break;
            }
            timer.reset();
            break;

        case 8:
            timer.reset();
            break;

        case 9:
            if(menuItems == null)
            {
                menuItems = new IntList();
            } else
            {
                menuItems.clear();
            }
            if(scoreView == null)
            {
                scoreView = new ScoreView();
            }
            hintX = 5;
            hintY = 7;
            switch(GameScreen.ballIndex)
            {
            case 0:
                hintX = 5;
                menuItems.add(42);
                menuItems.add(43);
                if(Player.isMilestone())
                {
                    if(scoreResult == 2)
                    {
                        hintY = 31;
                        break;
                    }
                    hintY = 7;
                }
                break;

            default:
                break;
            }
            if(menuItems.count() > 0)
            {
                slotPositions = scoreView.computeSlots(menuItems.count());
                ScoreView.drawHoleIndex(slotPositions, selectedSlot);
            }
            if(!transitioning)
            {
                if(highlightRect == null)
                {
                    highlightRect = new Rect();
                }
                // The highlight also covers the title. With textHeight 12 and rows at 100 and 124,
                // it starts at 100 - 24 - 6 = 70 and is 24 + 12 + 12 + 24 = 72 high.
                int k = GameScreen.textHeight << 1;
                int i1 = GameScreen.textHeight >> 1;
                highlightRect.setBounds(3, slotPositions[0] - k - i1, GameScreen.canvasWidth - 6, slotPositions[menuItems.count() - 1] - slotPositions[0] + GameScreen.textHeight + (i1 << 1) + k);
            }
            break;

        case 12:
            if(textPanel == null)
            {
                textPanel = new TextPanel(game);
            }
            GameScreen.rangeOffset = 1;
            helpPage = 51;
            textPanel.showMessage(helpPage, game.getString(13));
            hintX = 24;
            hintY = 7;
            break;

        case 13:
            // Leaving the hole: progress and the current level are stored for the mode and the
            // player is saved, and after a passed last hole the best result is kept.
            // game.sceneState 1 and updateScene hand control back, and dirty is set.
            transitioning = false;
            switch(GameScreen.ballIndex)
            {
            case 0:
                if(!Player.isMilestone())
                {
                    GameScreen.holes[GameScreen.currentHole].flag = 0;
                }
                GameScreen.holes[GameScreen.currentHole].mainValues[GameScreen.currentLevel] = GameScreen.selectedHole;
                GameScreen.holes[GameScreen.currentHole].mainIndex = GameScreen.currentLevel;
                break;

            case 1:
                GameScreen.holes[GameScreen.currentHole].sideValues[GameScreen.currentLevel] = GameScreen.selectedHole;
                GameScreen.holes[GameScreen.currentHole].sideIndex = GameScreen.currentLevel;
                break;

            default:
                break;
            }
            GameScreen.holes[GameScreen.currentHole].saveFrame(GameScreen.ballIndex);
            GameScreen.holes[GameScreen.currentHole].save();
            if(GameScreen.selectedHole >= holeCount - 1 && scoreResult == 1)
            {
                GameScreen.holes[GameScreen.currentHole].saveBest(GameScreen.ballIndex);
            }
            game.sceneState = 1;
            game.updateScene();
            dirty = true;
            break;

        case 14:
        {
            SoundManager.stopAll();
            if(menuItems == null)
            {
                menuItems = new IntList(0, (byte)0);
            } else
            {
                menuItems.clear();
            }
            menuItems.add(34);
            menuItems.add(44);
            // The third row depends on two conditions. Pending with a language gives 16, not
            // pending without a language gives 45, and both together give 12, whose submenu (16)
            // then lists both. With neither, the row is left out.
            if(GameScreen.pending || PuttPuttGolfMIDlet.language == null)
            {
                if(GameScreen.pending && PuttPuttGolfMIDlet.language != null)
                {
                    menuItems.add(16);
                } else
                if(!GameScreen.pending && PuttPuttGolfMIDlet.language == null)
                {
                    menuItems.add(45);
                } else
                {
                    menuItems.add(12);
                }
            }
            menuItems.add(13);
            menuItems.add(31);
            if(scoreView == null)
            {
                scoreView = new ScoreView();
            }
            slotPositions = scoreView.computeSlots(menuItems.count());
            ScoreView.drawHoleIndex(slotPositions, selectedSlot);
            if(highlightRect == null)
            {
                highlightRect = new Rect();
            }
            // The highlight has half a text row of padding: rows at 80 and 140 with textHeight 12
            // give y 74 and height 60 + 12 + 12 = 84.
            int k1 = GameScreen.textHeight >> 1;
            highlightRect.setBounds(3, slotPositions[0] - k1, GameScreen.canvasWidth - 6, slotPositions[menuItems.count() - 1] - slotPositions[0] + GameScreen.textHeight + (k1 << 1));
            hintX = 5;
            hintY = 30;
            break;
        }

        case 15:
            aimSprite.visible = true;
            chargeSprite.visible = false;
            swinging = false;
            // Placement: GameScreen.ready is cleared, and the aim sprites point along savedAngle
            // from the ball while it is moved.
            GameScreen.ready = false;
            if(!transitioning)
            {
                aimPoint.set(ball.posX, ball.posY);
            }
            if(showMessage)
            {
                hintX = 30;
                hintY = 2;
            } else
            {
                hintX = 29;
                if(GameScreen.scrolling)
                {
                    hintY = 32;
                } else
                {
                    hintY = 30;
                }
            }
            ball.angle = savedAngle;
            setAimAngle(FixedMath.toInt(ball.angle));
            break;

        case 16:
            if(menuItems == null)
            {
                menuItems = new IntList();
            } else
            {
                menuItems.clear();
            }
            if(GameScreen.pending)
            {
                menuItems.add(16);
            }
            if(PuttPuttGolfMIDlet.language == null)
            {
                menuItems.add(45);
            }
            if(scoreView == null)
            {
                scoreView = new ScoreView();
            }
            slotPositions = scoreView.computeSlots(menuItems.count());
            ScoreView.drawHoleIndex(slotPositions, selectedSlot);
            hintX = 5;
            hintY = 7;
            break;

        case 17:
            if(menuItems == null)
            {
                menuItems = new IntList(0, (byte)0);
            } else
            {
                menuItems.clear();
            }
            PuttPuttGolfMIDlet.setupLanguages(menuItems);
            if(scoreView == null)
            {
                scoreView = new ScoreView();
            }
            slotPositions = scoreView.computeSlots(menuItems.count());
            ScoreView.drawHoleIndex(slotPositions, selectedSlot);
            hintX = 5;
            hintY = 7;
            break;

        case 18:
            switch(GameScreen.ballIndex)
            {
            case 0:
                hintX = 24;
                hintY = 7;
                // If no new medal was earned, the stored trophy is shown instead. awardMedal is
                // tried only when nothing is stored, and its return value is not kept here.
                if(scoreA == 100)
                {
                    if(GameScreen.holes[GameScreen.currentHole].getTrophy() == 100)
                    {
                        awardMedal();
                    } else
                    {
                        scoreA = GameScreen.holes[GameScreen.currentHole].getTrophy();
                    }
                }
                switch(scoreA)
                {
                case 0:
                    hud.open(game.getString(83), 3);
                    break;

                case 1:
                    hud.open(game.getString(84), 3);
                    break;

                case 2:
                    hud.open(game.getString(85), 3);
                    break;

                default:
                    break;
                }
                hud.setOptionPosition(hintX, hintY);
                hud.setResults(-5, -5);
                break;

            case 1:
                hintX = 24;
                hintY = 30;
                if(scoreA == 100)
                {
                    if(GameScreen.holes[GameScreen.currentHole].getMedal(GameScreen.selectedHole) == 100)
                    {
                        awardMedal();
                    } else
                    {
                        scoreA = GameScreen.holes[GameScreen.currentHole].getMedal(GameScreen.selectedHole);
                    }
                }
                switch(scoreA)
                {
                case 0:
                    hud.open(game.getString(83), 3);
                    break;

                case 1:
                    hud.open(game.getString(84), 3);
                    break;

                case 2:
                    hud.open(game.getString(85), 3);
                    break;

                default:
                    break;
                }
                hud.setOptionPosition(hintX, hintY);
                hud.setResults(7, -1);
                break;

            default:
                break;
            }
            break;

        case 19:
            // The same fallback for the trophy: when scoring produced no new trophy, the stored
            // one is shown.
            if(scoreB == 100)
            {
                if(GameScreen.holes[GameScreen.currentHole].getTrophy() == 100)
                {
                    awardTrophy();
                } else
                {
                    scoreB = GameScreen.holes[GameScreen.currentHole].getTrophy();
                }
            }
            switch(scoreB)
            {
            case 0:
                hud.open(game.getString(89), 3);
                break;

            case 1:
                hud.open(game.getString(90), 3);
                break;

            case 2:
                hud.open(game.getString(91), 3);
                break;

            default:
                break;
            }
            timer.reset();
            break;

        case 20:
            if(!transitioning)
            {
                ball.visible = false;
                // Records the score when state 6 allowed it. ensureFrame is called first so
                // recordHoleScore has a score card to write to.
                if(saveResult)
                {
                    GameScreen.holes[GameScreen.currentHole].ensureFrame();
                    recordHoleScore(GameScreen.holes[GameScreen.currentHole]);
                }
            }
            break;

        case 21:
            hintX = 44;
            hintY = 31;
            if(scoreboard == null)
            {
                scoreboard = new ScoreTablePanel(game);
            }
            // The player's frames are cleared before the final scoreboard is set up.
            GameScreen.holes[GameScreen.currentHole].clearFrames();
            scoreboard.setup(1, GameScreen.holes, GameScreen.currentHole);
            break;

        case 22:
            // Panel layout, for example on a 240 by 320 canvas with textHeight 12: 208 by 276 at x
            // 16 and y (320 - 8 - 6 - 276) >> 1 = 15, with a 200-wide row centred at x 20. Five
            // holes are listed per page.
            panelRect.width = GameScreen.canvasWidth - 32;
            panelRect.height = GameScreen.canvasHeight - (GameScreen.canvasHeight > 150 ? 32 : 16) - GameScreen.textHeight;
            panelRect.x = GameScreen.canvasWidth - panelRect.width >> 1;
            panelRect.y = GameScreen.canvasHeight - 8 - (GameScreen.textHeight >> 1) - panelRect.height >> 1;
            rowRect.width = panelRect.width - 8;
            rowRect.height = GameScreen.textHeight;
            rowRect.x = GameScreen.canvasWidth - rowRect.width >> 1;
            rowRect.y = 0;
            GameScreen.maxRange = 5;
            if(!transitioning)
            {
                GameScreen.rangeBase = 0;
                GameScreen.updateArrows(0);
            }
            hintX = 5;
            hintY = 7;
            break;

        case 23:
            if(!transitioning)
            {
            }
            break;

        default:
            break;
        }
        dirty = false;
        loaded = false;
        switch(state)
        {
        case 9:
        case 12:
        case 13:
        case 14:
        case 16:
        case 17:
            return;

        default:
            transitioning = false;
            return;
        }
    }

    /**
     * Records a state change without performing it: loaded makes the next init call enterState.
     * The state being left goes into savedStates[1] unless it is a transient or menu state (3, 8,
     * 9, 12, 14, 16, 17), is the same state, or a pause is pending. The dialog is reset, so no
     * prompt survives the change.
     */
    private void setState(byte byte0)
    {
        game.resetInput();
        if(byte0 < 0 && byte0 >= 24)
        {
            return;
        }
        loaded = true;
        // Entering state 0 outside the pause overlay stops sounds and sets GameScreen.initialized.
        // That blanks paint and holds handleKey's state 0 until stepState finishes.
        if(!transitioning && byte0 == 0)
        {
            SoundManager.stopAll();
            GameScreen.initialized = true;
            finished = false;
        }
        if(!pendingStateChange)
        {
            switch(state)
            {
            case 3:
            case 8:
            case 9:
            case 12:
            case 14:
            case 16:
            case 17:
                break;

            default:
                if(byte0 != state)
                {
                    savedStates[1] = state;
                }
                break;
            }
        }
        previousState = state;
        state = byte0;
        hud.reset();
        // Hints are cleared on a real change but kept while moving within the pause overlay, so
        // they reappear on resume.
        if(!transitioning)
        {
            message = null;
            tipTextId = 30;
        }
    }

    /**
     * Drops the ball straight into the cup centre and ends tutorial mode. The caller then sets
     * strokes and calls finishSinkCheat.
     */
    private void sinkBallCheat()
    {
        ball.stopped = true;
        ball.visible = true;
        ball.posX = game.bounds.x + (game.bounds.width >> 1);
        ball.posY = game.bounds.y + (game.bounds.height >> 1);
        savedCamX = GameScreen.tileX;
        savedCamY = GameScreen.tileY;
        centerOnBall();
        shiftWithCamera();
        ballInCup = true;
        showMessage = false;
        modeIntroShown = false;
    }

    /**
     * Shows the swing pose and moves to the hole result. state is set to 4 directly first, so
     * setState(6) records 4 in savedStates[1], as after a real shot.
     */
    private void finishSinkCheat()
    {
        savedCamX = GameScreen.tileX;
        savedCamY = GameScreen.tileY;
        setAimAngle(FixedMath.toInt(ball.angle));
        aimSprite.visible = false;
        chargeSprite.visible = true;
        chargeSprite.setSequence(spriteFrame);
        chargeSprite.resetFrame();
        chargeSprite.setX(markerX - GameScreen.tileX);
        chargeSprite.setY(markerY - GameScreen.tileY);
        chargeSprite.advance(100);
        chargeSpriteTail.setSequence(spriteFrame);
        chargeSpriteTail.resetFrame();
        chargeSpriteTail.setX(markerX - GameScreen.tileX);
        chargeSpriteTail.setY(markerY - GameScreen.tileY);
        chargeSpriteTail.advance(100);
        aimTicks = 0;
        ball.angle = savedAngle;
        shotAngle = ball.angle;
        state = 4;
        setState((byte)6);
    }

    /**
     * Input handling, in order: the left-key pause shortcut, cheat codes, closing dialogs, the
     * tutorial skip, menu row navigation, and finally the keys of the current state. It stops
     * after the dialog section while a dialog is still open.
     */
    protected final void handleKey(int i)
    {
        // hintX 29 is set only by states 1, 4 and 15, so this shortcut works only there and only
        // outside the tutorial.
        if(hintX == 29 && !showMessage && !hud.active && GameScreen.leftPressed)
        {
            savedStates[0] = state;
            transitioning = true;
            DialogBox.result = -5;
            selectedSlot = 1;
            setState((byte)14);
            return;
        }
        if(state != 12 && GameScreen.cheatEnabled)
        {
            // Input code 10 scores the hole at its levelData value, awards medal and trophy, and
            // moves to the next hole. Code 3 restarts the hole in placement.
            if(game.wasPressed((byte)10))
            {
                strokes = GameScreen.levelData[GameScreen.selectedHole];
                GameScreen.holes[GameScreen.currentHole].ensureFrame();
                recordHoleScore(GameScreen.holes[GameScreen.currentHole]);
                awardMedal();
                awardTrophy();
                GameScreen.selectedHole++;
                setState((byte)0);
            } else
            if(game.wasPressed((byte)3))
            {
                setUpHole();
                setState((byte)15);
            } else
            if(!codeEntryOne && game.wasPressed((byte)25))
            {
                codeEntryOne = true;
                codeDigits[0] = 0;
                codeDigits[1] = 0;
                codeLength = 0;
                timer.reset();
            } else
            if(!codeEntryTwo && game.wasPressed((byte)23))
            {
                codeEntryTwo = true;
                codeDigits[0] = 0;
                codeDigits[1] = 0;
                codeLength = 0;
                timer.reset();
            } else
            if(codeEntryOne)
            {
                // Input codes 16 to 25 enter digits 0 to 9, except that digit 5 comes from
                // GameScreen.upPressed. At most two digits are taken.
                if(codeLength <= 1)
                {
                    if(game.wasPressed((byte)16))
                    {
                        codeDigits[codeLength++] = 0;
                    } else
                    if(game.wasPressed((byte)17))
                    {
                        codeDigits[codeLength++] = 1;
                    } else
                    if(game.wasPressed((byte)18))
                    {
                        codeDigits[codeLength++] = 2;
                    } else
                    if(game.wasPressed((byte)19))
                    {
                        codeDigits[codeLength++] = 3;
                    } else
                    if(game.wasPressed((byte)20))
                    {
                        codeDigits[codeLength++] = 4;
                    } else
                    if(GameScreen.upPressed)
                    {
                        codeDigits[codeLength++] = 5;
                    } else
                    if(game.wasPressed((byte)22))
                    {
                        codeDigits[codeLength++] = 6;
                    } else
                    if(game.wasPressed((byte)23))
                    {
                        codeDigits[codeLength++] = 7;
                    } else
                    if(game.wasPressed((byte)24))
                    {
                        codeDigits[codeLength++] = 8;
                    } else
                    if(game.wasPressed((byte)25))
                    {
                        codeDigits[codeLength++] = 9;
                    }
                    game.resetInput();
                }
                if(codeLength >= 2)
                {
                    timer.reset();
                    // Two digits form a number, and one is subtracted from it: 1 then 2 gives 12,
                    // hole index 11, used only if it is below holeCount and differs from the
                    // current hole. 50 and 51 turn object collisions off and on. 61, 62 and 63
                    // sink the ball at the levelData value minus 2, minus 1, or exactly.
                    byte byte0 = (byte)(codeDigits[0] * 10 + codeDigits[1] - 1);
                    codeDigits[0] = 0;
                    codeDigits[1] = 0;
                    codeLength = 0;
                    if(byte0 + 1 == 50)
                    {
                        objectsIgnored = true;
                    } else
                    if(byte0 + 1 == 51)
                    {
                        objectsIgnored = false;
                    } else
                    if((byte0 + 1 == 61 || byte0 + 1 == 62 || byte0 + 1 == 63) && (GameScreen.ballIndex == 0 || GameScreen.ballIndex == 1) && !ballInCup && !transitioning)
                    {
                        sinkBallCheat();
                        switch(byte0 + 1)
                        {
                        case 61:
                            strokes = GameScreen.levelData[GameScreen.selectedHole] - 2;
                            break;

                        case 62:
                            strokes = GameScreen.levelData[GameScreen.selectedHole] - 1;
                            break;

                        case 63:
                            strokes = GameScreen.levelData[GameScreen.selectedHole];
                            break;

                        default:
                            break;
                        }
                        finishSinkCheat();
                    }
                    if(byte0 >= 0 && byte0 < holeCount && GameScreen.selectedHole != byte0)
                    {
                        GameScreen.selectedHole = byte0;
                        setState((byte)0);
                    }
                    codeEntryOne = false;
                } else
                if(codeLength <= 1 && timer.getTotal() >= FixedMath.fromInt(4))
                {
                    timer.reset();
                    byte byte2 = (byte)(codeDigits[0] - 1);
                    codeDigits[0] = 0;
                    codeDigits[1] = 0;
                    codeLength = 0;
                    if(byte2 >= 0 && byte2 < holeCount && GameScreen.selectedHole != byte2)
                    {
                        GameScreen.selectedHole = byte2;
                        setState((byte)0);
                    }
                    codeEntryOne = false;
                }
            } else
            if(codeEntryTwo)
            {
                // One-digit variant: 1, 2 or 3 sinks the ball at levelData minus 2, minus 1 or
                // exactly. The entry is cancelled once timer total reaches 4 without a digit.
                if(game.wasPressed((byte)17))
                {
                    codeDigits[codeLength++] = 1;
                } else
                if(game.wasPressed((byte)18))
                {
                    codeDigits[codeLength++] = 2;
                } else
                if(game.wasPressed((byte)19))
                {
                    codeDigits[codeLength++] = 3;
                }
                if(codeLength > 0)
                {
                    if((GameScreen.ballIndex == 0 || GameScreen.ballIndex == 1) && !ballInCup && !transitioning)
                    {
                        timer.reset();
                        sinkBallCheat();
                        switch(codeDigits[0])
                        {
                        case 1:
                            strokes = GameScreen.levelData[GameScreen.selectedHole] - 2;
                            break;

                        case 2:
                            strokes = GameScreen.levelData[GameScreen.selectedHole] - 1;
                            break;

                        case 3:
                            strokes = GameScreen.levelData[GameScreen.selectedHole];
                            break;

                        default:
                            break;
                        }
                        finishSinkCheat();
                    }
                    codeDigits[0] = 0;
                    codeDigits[1] = 0;
                    codeLength = 0;
                    codeEntryTwo = false;
                    game.resetInput();
                } else
                if(timer.getTotal() >= FixedMath.fromInt(4))
                {
                    timer.reset();
                    codeDigits[0] = 0;
                    codeDigits[1] = 0;
                    codeLength = 0;
                    codeEntryTwo = false;
                    game.resetInput();
                }
            }
        }
        if(hud.active)
        {
            hud.update();
            // Positioned dialogs (usePosition) come first. In tutorial placement they chain to
            // dialog 112; otherwise a chosen result becomes the next state, and after a mode
            // introduction the hole-number dialog follows.
            if(hud.done)
            {
                if(hud.usePosition)
                {
                    hud.done = false;
                    hud.usePosition = false;
                    if(showMessage && state == 15)
                    {
                        message = null;
                        tipTextId = 30;
                        hud.animate = true;
                        hud.open(game.getString(112), 2);
                        hud.setResults(15, 15);
                        hud.setOptionPosition(24, 2);
                    } else
                    if(DialogBox.result != -5)
                    {
                        setState((byte)DialogBox.result);
                    } else
                    if(modeIntroShown)
                    {
                        showShotMessage();
                    }
                    game.resetInput();
                } else
                if(showMessage)
                {
                    // Tutorial answers. lastValue 2 leaves the tutorial for good: it clears
                    // profileFlag and restarts the hole in placement. Result 1 or 15 with
                    // lastValue 24 moves on with hint 116. Result 2 moves on with hint 115, unless
                    // the last state was already 2 or 4.
                    if(DialogBox.lastValue == 2)
                    {
                        GameScreen.holes[GameScreen.currentHole].profileFlag = false;
                        setUpHole();
                        showMessage = false;
                        message = null;
                        tipTextId = 30;
                        setState((byte)15);
                        showShotMessage();
                    } else
                    {
                        switch(DialogBox.result)
                        {
                        case 1:
                        case 15:
                            if(DialogBox.lastValue == 24)
                            {
                                setState((byte)DialogBox.result);
                                message = game.getString(116);
                                tipTextId = 116;
                            }
                            break;

                        case 2:
                            if(DialogBox.lastValue == 24)
                            {
                                if(savedStates[1] != 2 && savedStates[1] != 4)
                                {
                                    setState((byte)DialogBox.result);
                                    message = null;
                                    message = game.getString(115);
                                    tipTextId = 115;
                                } else
                                {
                                    GameScreen.holes[GameScreen.currentHole].profileFlag = false;
                                    setUpHole();
                                    showMessage = false;
                                    message = null;
                                    tipTextId = 30;
                                    setState((byte)15);
                                    showShotMessage();
                                }
                            }
                            break;

                        // The confirmations use the option pair given to setOptionPosition(3, 4).
                        // lastValue 3 carries out the action and lastValue 4 goes to the dialog's
                        // result state. In state 9, carrying out restarts the round at hole 0 for
                        // item 42, or just after the last passed round end for item 43.
                        case 9:
                            if(DialogBox.lastValue == 3)
                            {
                                transitioning = false;
                                if(menuItems.get(selectedSlot - 1) == 42)
                                {
                                    GameScreen.selectedHole = 0;
                                } else
                                if(menuItems.get(selectedSlot - 1) == 43)
                                {
                                    GameScreen.selectedHole = (byte)(GameScreen.holes[GameScreen.currentHole].getPassedRoundEnd() + 1);
                                }
                                scoreResult = 0;
                                endOfHole = false;
                                GameScreen.holes[GameScreen.currentHole].startRound(GameScreen.selectedHole);
                                setState((byte)0);
                                choiceStack.clear();
                            } else
                            if(DialogBox.lastValue == 4)
                            {
                                setState((byte)DialogBox.result);
                            }
                            if(DialogBox.result != 9)
                            {
                                choiceStack.clear();
                            }
                            break;

                        case 13:
                            if(DialogBox.lastValue == 3)
                            {
                                setState((byte)13);
                            } else
                            if(DialogBox.lastValue == 4)
                            {
                                setState((byte)DialogBox.result);
                            }
                            choiceStack.clear();
                            break;

                        default:
                            break;
                        }
                    }
                } else
                {
                    switch(DialogBox.result)
                    {
                    case -5:
                        break;

                    // Result 0 continues with the next hole in main mode. After the last hole, the
                    // player's frames and mode are reset and play starts again from hole 0 of
                    // level 0.
                    case 0:
                        transitioning = false;
                        switch(GameScreen.ballIndex)
                        {
                        case 0:
                            if(GameScreen.selectedHole >= holeCount - 1)
                            {
                                GameScreen.holes[GameScreen.currentHole].clearFrames();
                                GameScreen.holes[GameScreen.currentHole].resetMode(GameScreen.ballIndex);
                                GameScreen.currentLevel = 0;
                                GameScreen.selectedHole = 0;
                                setState((byte)0);
                                break;
                            }
                            GameScreen.selectedHole++;
                            setState((byte)0);
                            break;

                        default:
                            break;
                        }
                        break;

                    case 1:
                        setUpHole();
                        setState((byte)DialogBox.result);
                        break;

                    case 9:
                        if(DialogBox.lastValue == 3)
                        {
                            transitioning = false;
                            if(menuItems.get(selectedSlot - 1) == 42)
                            {
                                GameScreen.selectedHole = 0;
                            } else
                            if(menuItems.get(selectedSlot - 1) == 43)
                            {
                                GameScreen.selectedHole = (byte)(GameScreen.holes[GameScreen.currentHole].getPassedRoundEnd() + 1);
                            }
                            scoreResult = 0;
                            endOfHole = false;
                            GameScreen.holes[GameScreen.currentHole].startRound(GameScreen.selectedHole);
                            setState((byte)0);
                            choiceStack.clear();
                        } else
                        if(DialogBox.lastValue == 4)
                        {
                            setState((byte)DialogBox.result);
                        }
                        if(DialogBox.result != 9)
                        {
                            choiceStack.clear();
                        }
                        break;

                    case 13:
                        if(DialogBox.lastValue == 3)
                        {
                            // Leaving from the scorecard in main mode moves progress to the hole
                            // after the last one played, unless that hole closed a block of nine
                            // (index 8, 17, 26 or 35).
                            if(state == 7)
                            {
                                switch(GameScreen.ballIndex)
                                {
                                case 0:
                                {
                                    byte byte1;
                                    switch(byte1 = GameScreen.holes[GameScreen.currentHole].getLastHolePlayed())
                                    {
                                    case 8:
                                    case 17:
                                    case 26:
                                    case 35:
                                        break;

                                    default:
                                        GameScreen.selectedHole = (byte)(byte1 + 1);
                                        break;
                                    }
                                    break;
                                }

                                default:
                                    break;
                                }
                            }
                            setState((byte)13);
                        } else
                        {
                            setState((byte)DialogBox.result);
                        }
                        choiceStack.clear();
                        break;

                    case 15:
                        if(GameScreen.ballIndex == 1)
                        {
                            setUpHole();
                            setState((byte)DialogBox.result);
                        }
                        break;

                    // Any other result becomes the next state. Returning to the pause menu puts
                    // the highlight back on the row stored on choiceStack.
                    default:
                        setState((byte)DialogBox.result);
                        if(DialogBox.result == 14 && choiceStack.count() > 0)
                        {
                            selectedSlot = choiceStack.get(choiceStack.count() - 1);
                        }
                        choiceStack.clear();
                        break;
                    }
                }
                // Once the dialog has closed, input is cleared whenever a result other than -5 was
                // set, so the closing key does not act again in the next state.
                if(!hud.active)
                {
                    if(showMessage)
                    {
                        if(DialogBox.result != -5)
                        {
                            game.resetInput();
                        }
                    } else
                    if(DialogBox.result != -5)
                    {
                        game.resetInput();
                    }
                }
            }
        }
        if(hud.active)
        {
            return;
        }
        // hintY 2 marks tutorial play states. The right soft key there skips the tutorial for
        // good.
        if(showMessage && message != null && hintY == 2 && GameScreen.rightPressed)
        {
            GameScreen.holes[GameScreen.currentHole].profileFlag = false;
            setUpHole();
            showMessage = false;
            message = null;
            tipTextId = 30;
            setState((byte)15);
            showShotMessage();
            return;
        }
        switch(state)
        {
        case 9:
        case 14:
        case 16:
        case 17:
            // Wrapping one-based navigation: with 5 rows, down from 5 goes to 1 and up from 1 goes
            // to 5.
            if(game.wasPressed((byte)6) || game.wasPressed((byte)24))
            {
                selectedSlot++;
                if(selectedSlot > menuItems.count())
                {
                    selectedSlot = 1;
                }
            } else
            if(game.wasPressed((byte)1) || game.wasPressed((byte)18))
            {
                selectedSlot--;
                if(selectedSlot <= 0)
                {
                    selectedSlot = menuItems.count();
                }
            }
            break;

        default:
            break;
        }
        switch(state)
        {
        case 0:
            // Waits for loading to finish. Tutorial goes to placement with a greeting dialog. A
            // fresh start with an existing score card shows the scorecard with the stored results;
            // otherwise placement begins with the hole dialog.
            if(!GameScreen.initialized && !pendingStateChange)
            {
                if(showMessage)
                {
                    setState((byte)15);
                    String s1 = new StringBuffer(String.valueOf(game.getString(109))).append(" ").append(GameScreen.holes[GameScreen.currentHole].getName()).append("!\n ").append(game.getString(111)).toString();
                    hud.open(s1, 2);
                    return;
                }
                if(savedStates[1] == 0)
                {
                    if(GameScreen.holes[GameScreen.currentHole].currentFrame() == null)
                    {
                        setState((byte)15);
                        showShotMessage();
                        return;
                    }
                    switch(GameScreen.ballIndex)
                    {
                    case 0:
                        scoreResult = GameScreen.holes[GameScreen.currentHole].flag;
                        scoreA = GameScreen.holes[GameScreen.currentHole].getTrophy();
                        scoreB = GameScreen.holes[GameScreen.currentHole].getTrophy();
                        break;

                    case 1:
                        scoreA = GameScreen.holes[GameScreen.currentHole].getMedal(GameScreen.selectedHole);
                        scoreB = GameScreen.holes[GameScreen.currentHole].getTrophy();
                        break;

                    default:
                        break;
                    }
                    setState((byte)7);
                    return;
                }
                setState((byte)15);
                showShotMessage();
                return;
            }
            break;

        case 1:
            // The right soft key enters look-around only when GameScreen.scrolling is set.
            if(GameScreen.rightPressed)
            {
                aimTicks = 0;
                if(GameScreen.scrolling)
                {
                    setState((byte)3);
                }
            }
            if(!GameScreen.firePressed && !GameScreen.upPressed)
            {
                // Rotation accelerates: aimTicks rises by 10 each frame and the angle moves by 10
                // * aimTicks, so three frames turn it by 100 + 200 + 300 = 600 units. The angle
                // wraps at 0x168000.
                if(game.isHeld((byte)1) || game.isHeld((byte)2) || game.isHeld((byte)20) || game.isHeld((byte)18))
                {
                    aimTicks += 10;
                    if((shotAngle += 10 * aimTicks) > 0x168000)
                    {
                        shotAngle -= 0x168000;
                    }
                    setAimAngle(FixedMath.toInt(shotAngle));
                } else
                if(game.isHeld((byte)6) || game.isHeld((byte)5) || game.isHeld((byte)22) || game.isHeld((byte)24))
                {
                    aimTicks += 10;
                    if((shotAngle -= 10 * aimTicks) < 0)
                    {
                        shotAngle += 0x168000;
                    }
                    setAimAngle(FixedMath.toInt(shotAngle));
                }
            } else
            if(showMessage)
            {
                if(savedStates[1] != 2)
                {
                    hud.animate = true;
                    String s2 = game.getString(114);
                    hud.open(s2, 2);
                    hud.setResults(2, 15);
                    hud.setOptionPosition(24, 2);
                    message = null;
                    tipTextId = 30;
                } else
                {
                    ball.angle = shotAngle;
                    setState((byte)2);
                }
            } else
            {
                ball.angle = shotAngle;
                setState((byte)2);
            }
            if(game.wasReleased((byte)1) || game.wasReleased((byte)2) || game.wasReleased((byte)20) || game.wasReleased((byte)6) || game.wasReleased((byte)5) || game.wasReleased((byte)22) || game.wasReleased((byte)18) || game.wasReleased((byte)24))
            {
                aimTicks = 0;
                return;
            }
            break;

        case 2:
            if(flagSprite == null)
            {
                showMarker();
            }
            // Power comes from the meter frame folded at its midpoint. With 16 frames the midpoint
            // is 8: frames 5 and 11 both give (5 - 2) * 100 / 6 = 50, and frame 8 gives 100. Only
            // frames 2 to count - 3 count; outside them no stroke is taken and aiming resumes.
            if(!swinging && (GameScreen.firePressed || GameScreen.upPressed))
            {
                int j1 = flagSprite.getFrame();
                int l1 = flagSprite.getFrameCount() >> 1;
                if(j1 > l1)
                {
                    j1 = l1 - (j1 - l1);
                }
                aimTicks = 0;
                ball.reset();
                if(flagSprite.getFrame() > 1 && flagSprite.getFrame() < flagSprite.getFrameCount() - 2)
                {
                    strokes++;
                    int k1 = (j1 - 2) * 100 / (l1 - 2);
                    ball.setPower(k1);
                    swinging = true;
                    aimSprite.visible = false;
                    chargeSprite.visible = true;
                    chargeSprite.setSequence(spriteFrame);
                    chargeSprite.resetFrame();
                    chargeSprite.setX(markerX - GameScreen.tileX);
                    chargeSprite.setY(markerY - GameScreen.tileY);
                    chargeSprite.advance(100);
                    chargeSpriteTail.setSequence(spriteFrame);
                    chargeSpriteTail.resetFrame();
                    chargeSpriteTail.setX(markerX - GameScreen.tileX);
                    chargeSpriteTail.setY(markerY - GameScreen.tileY);
                    chargeSpriteTail.advance(100);
                    return;
                }
                savedAngle = ball.angle;
                setState((byte)1);
                return;
            }
            break;

        case 3:
            if(GameScreen.rightPressed)
            {
                // To resume directly, the ball must be four tiles inside every screen edge, which
                // is 64 pixels with 16-pixel tiles. Otherwise state 8 eases back to where looking
                // started.
                int l = game.tileWidth << 2;
                int j = game.tileHeight << 2;
                int i1 = ball.posX - GameScreen.tileX;
                int k1 = ball.posY - GameScreen.tileY;
                if(i1 > l && i1 < GameScreen.canvasWidth - l && k1 > j && k1 < GameScreen.canvasHeight - j)
                {
                    if(!cameraRect.contains(ball.posX, ball.posY))
                    {
                        ball.bounds.setBounds(ball.posX - (ball.radius - 1), ball.posY - (ball.radius - 1), ball.radius - 1 << 1, ball.radius - 1 << 1);
                        cameraRect.x = ball.bounds.x - targetCamX;
                    }
                    setState(savedStates[1]);
                    return;
                }
                setState((byte)8);
                return;
            }
            break;

        case 7:
            if(!hud.active)
            {
                // Without a select key, the right soft key acts on hintY, and up/down scroll the
                // scorecard. With a select key, the action follows hintX.
                if(!GameScreen.leftPressed && !GameScreen.firePressed && !GameScreen.upPressed)
                {
                    if(GameScreen.rightPressed)
                    {
                        if(hintY == 31)
                        {
                            hud.reset();
                            hud.animate = false;
                            hud.open(game.getString(122), 3);
                            hud.setResults(13, 7);
                            hud.setOptionPosition(3, 4);
                            return;
                        }
                        if(hintY == 44)
                        {
                            selectedSlot = 1;
                            switch(GameScreen.ballIndex)
                            {
                            case 0:
                                setState((byte)9);
                                return;

                            case 1:
                                setUpHole();
                                setState((byte)15);
                                break;

                            default:
                                break;
                            }
                            return;
                        }
                        if(hintY == 94 && GameScreen.ballIndex == 1)
                        {
                            setState((byte)22);
                            return;
                        }
                        break;
                    }
                    if(game.wasPressed((byte)1) || game.wasPressed((byte)18))
                    {
                        scoreboard.select(true);
                        return;
                    }
                    if(game.wasPressed((byte)6) || game.wasPressed((byte)24))
                    {
                        scoreboard.select(false);
                        return;
                    }
                    break;
                }
                if(hintX == 31)
                {
                    hud.reset();
                    hud.animate = false;
                    hud.open(game.getString(122), 3);
                    hud.setResults(13, 7);
                    hud.setOptionPosition(3, 4);
                    return;
                }
                if(hintX == 44)
                {
                    selectedSlot = 1;
                    switch(GameScreen.ballIndex)
                    {
                    case 0:
                        setState((byte)9);
                        return;

                    case 1:
                        setUpHole();
                        setState((byte)15);
                        break;

                    default:
                        break;
                    }
                    return;
                }
                // hintX 24 continues play. In main mode, the last hole replays if there is no
                // round result, and otherwise saves and shows the trophy. A milestone result asks
                // with dialog 86 (results 0 and 13). A fresh start goes to placement, anything
                // else to the next hole.
                if(hintX == 24)
                {
                    switch(GameScreen.ballIndex)
                    {
                    case 0:
                        if(GameScreen.selectedHole >= holeCount - 1)
                        {
                            if(scoreResult == 0)
                            {
                                setState((byte)15);
                                showShotMessage();
                                return;
                            }
                            GameScreen.holes[GameScreen.currentHole].isRandom = true;
                            GameScreen.holes[GameScreen.currentHole].save();
                            GameScreen.holes[GameScreen.currentHole].saveFrame(GameScreen.ballIndex);
                            GameScreen.holes[GameScreen.currentHole].saveBest(GameScreen.ballIndex);
                            setState((byte)19);
                            return;
                        }
                        if(Player.isMilestone() && scoreResult != 0)
                        {
                            GameScreen.holes[GameScreen.currentHole].save();
                            GameScreen.holes[GameScreen.currentHole].saveFrame(GameScreen.ballIndex);
                            hud.open(game.getString(86), 2);
                            hud.setResults(0, 13);
                            hud.setOptionPosition(24, 31);
                            return;
                        }
                        if(savedStates[1] == 0)
                        {
                            setState((byte)15);
                            showShotMessage();
                            return;
                        }
                        GameScreen.selectedHole++;
                        setState((byte)0);
                        return;

                    case 1:
                        if(savedStates[1] == 0)
                        {
                            setState((byte)15);
                            showShotMessage();
                            return;
                        }
                        if(GameScreen.ready)
                        {
                            GameScreen.ready = false;
                            setState((byte)15);
                            showShotMessage();
                            return;
                        }
                        GameScreen.selectedHole++;
                        setState((byte)0);
                        break;

                    default:
                        break;
                    }
                    return;
                }
                if(hintX == 37 && GameScreen.ballIndex == 1)
                {
                    setState((byte)22);
                    return;
                }
            }
            break;

        case 9:
        {
            if(!GameScreen.leftPressed && !GameScreen.upPressed && !GameScreen.firePressed)
            {
                if(GameScreen.rightPressed)
                {
                    if(transitioning)
                    {
                        setState((byte)14);
                        selectedSlot = choiceStack.get(choiceStack.count() - 1);
                        choiceStack.removeAt(choiceStack.count() - 1);
                        return;
                    }
                    if(hintY == 31)
                    {
                        hud.open(game.getString(27), 3);
                        hud.setResults(13, 9);
                        hud.setOptionPosition(3, 4);
                        return;
                    }
                    if(hintY == 7)
                    {
                        setState((byte)7);
                        return;
                    }
                }
                break;
            }
            boolean confirm;
            // A confirmation (dialog 79) is needed when the last open hole is 9 or more, or when
            // item 42 is chosen. Last open hole 4 with item 43 skips it and opens dialog 106
            // instead.
            if(GameScreen.holes[GameScreen.currentHole].getLastOpenHole() < 9 && menuItems.get(selectedSlot - 1) != 42)
            {
                confirm = false;
            } else
            {
                confirm = true;
            }
            if(confirm)
            {
                hud.open(game.getString(79), 3);
                hud.setOptionPosition(3, 4);
                hud.setResults(9, 9);
                return;
            }
            if(hud == null)
            {
                hud = new DialogBox(game);
            }
            hud.setCooldown(1);
            hud.animate = true;
            hud.open(game.getString(106), 2);
            return;
        }

        case 12:
            if(GameScreen.leftPressed || GameScreen.upPressed || GameScreen.firePressed)
            {
                // Help pages cycle 51, 52, 53, 54 and back, with rangeOffset following from 1 to
                // 4.
                helpPage++;
                GameScreen.rangeOffset++;
                if(helpPage > 54)
                {
                    helpPage = 51;
                    GameScreen.rangeOffset = 1;
                }
                textPanel.showMessage(helpPage, game.getString(13));
            }
            if(GameScreen.rightPressed)
            {
                setState((byte)14);
                selectedSlot = choiceStack.get(choiceStack.count() - 1);
                choiceStack.removeAt(choiceStack.count() - 1);
            } else
            if(game.wasPressed((byte)6) || game.wasPressed((byte)24))
            {
                textPanel.scroll(false);
            } else
            if(game.wasPressed((byte)1) || game.wasPressed((byte)18))
            {
                textPanel.scroll(true);
            }
            // Input code 10 starts a key sequence with '*', and digit codes append digits. Code 3
            // appends '#' and compares the whole buffer with a fixed sequence that toggles
            // GameScreen.cheatEnabled.
            if(game.wasPressed((byte)10))
            {
                if(cheatBuffer == null)
                {
                    cheatBuffer = new StringBuffer();
                }
                if(cheatBuffer.length() > 0)
                {
                    cheatBuffer.delete(0, cheatBuffer.length());
                }
                cheatBuffer.append('*');
            }
            if(cheatBuffer != null && cheatBuffer.length() > 0)
            {
                if(game.wasPressed((byte)3))
                {
                    cheatBuffer.append('#');
                    if(cheatBuffer.toString().compareTo("*27481#") == 0)
                    {
                        GameScreen.cheatEnabled = !GameScreen.cheatEnabled;
                        hud.animate = true;
                        if(GameScreen.cheatEnabled)
                        {
                            hud.open("CHEAT ACTIVATED", 2);
                        } else
                        {
                            hud.open("CHEAT DE-ACTIVATED", 2);
                        }
                        if(cheatBuffer.length() > 0)
                        {
                            cheatBuffer.delete(0, cheatBuffer.length());
                        }
                        cheatBuffer = null;
                        return;
                    }
                    break;
                }
                if(game.wasPressed((byte)16))
                {
                    cheatBuffer.append('0');
                    return;
                }
                if(game.wasPressed((byte)17))
                {
                    cheatBuffer.append('1');
                    return;
                }
                if(game.wasPressed((byte)18))
                {
                    cheatBuffer.append('2');
                    return;
                }
                if(game.wasPressed((byte)19))
                {
                    cheatBuffer.append('3');
                    return;
                }
                if(game.wasPressed((byte)20))
                {
                    cheatBuffer.append('4');
                    return;
                }
                if(game.wasPressed((byte)21))
                {
                    cheatBuffer.append('5');
                    return;
                }
                if(game.wasPressed((byte)22))
                {
                    cheatBuffer.append('6');
                    return;
                }
                if(game.wasPressed((byte)23))
                {
                    cheatBuffer.append('7');
                    return;
                }
                if(game.wasPressed((byte)24))
                {
                    cheatBuffer.append('8');
                    return;
                }
                if(game.wasPressed((byte)25))
                {
                    cheatBuffer.append('9');
                    return;
                }
            }
            break;

        case 14:
            if(!GameScreen.leftPressed && !GameScreen.upPressed && !GameScreen.firePressed)
            {
                break;
            }
            // Actions by item id: 44 opens state 9 (side mode asks with dialog 79 first), 34
            // resumes savedStates[0], 12 and 45 open submenus, 16 and 40 toggle sound and
            // vibration, 13 opens help, and 31 asks with dialog 27.
            if(menuItems.get(selectedSlot - 1) == 44)
            {
                if(GameScreen.ballIndex == 1)
                {
                    hud.open(game.getString(79), 3);
                    hud.setResults(15, 14);
                    hud.setOptionPosition(3, 4);
                    return;
                }
                setState((byte)9);
                choiceStack.add(selectedSlot);
                selectedSlot = 1;
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 34)
            {
                if(textPanel != null)
                {
                    textPanel = null;
                }
                setState(savedStates[0]);
                choiceStack.clear();
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 12)
            {
                setState((byte)16);
                choiceStack.add(selectedSlot);
                selectedSlot = 1;
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 16)
            {
                // Turning sound on plays effect 1; turning it off also stops anything playing.
                if(!SoundManager.enabled)
                {
                    SoundManager.enabled = true;
                    GameScreen.sound.playEffect(1);
                    return;
                }
                SoundManager.enabled = false;
                SoundManager.stopAll();
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 40)
            {
                if(!GameScreen.vibrateEnabled)
                {
                    GameScreen.vibrateEnabled = true;
                    return;
                }
                GameScreen.vibrateEnabled = false;
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 45)
            {
                setState((byte)17);
                choiceStack.add(selectedSlot);
                selectedSlot = 1;
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 13)
            {
                // Help pushes the row onto choiceStack but keeps selectedSlot, since the help
                // screen has no rows.
                setState((byte)12);
                choiceStack.add(selectedSlot);
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 31)
            {
                hud.open(game.getString(27), 3);
                hud.setResults(13, 14);
                hud.setOptionPosition(3, 4);
                return;
            }
            break;

        case 15:
            if(!GameScreen.leftPressed && !GameScreen.firePressed && !GameScreen.upPressed)
            {
                if(GameScreen.rightPressed)
                {
                    if(showMessage && hud.active && hud.usePosition || !GameScreen.scrolling)
                    {
                        break;
                    }
                    setState((byte)3);
                    return;
                }
                int i1 = -1;
                int j1 = 0;
                int k1 = 0;
                // the rotation flag swaps the direction each key moves the ball
                if(game.isHeld((byte)1) || game.isHeld((byte)18))
                {
                    i1 = 4;
                    if(GameScreen.tileCode > 10)
                    {
                        i1 = 8;
                    }
                } else
                if(game.isHeld((byte)6) || game.isHeld((byte)24))
                {
                    i1 = 2;
                    if(GameScreen.tileCode > 10)
                    {
                        i1 = 16;
                    }
                } else
                if(game.isHeld((byte)5) || game.isHeld((byte)22))
                {
                    i1 = 16;
                    if(GameScreen.tileCode > 10)
                    {
                        i1 = 4;
                    }
                } else
                if(game.isHeld((byte)2) || game.isHeld((byte)20))
                {
                    i1 = 8;
                    if(GameScreen.tileCode > 10)
                    {
                        i1 = 2;
                    }
                }
                switch(i1)
                {
                case 2:
                    j1 = -2;
                    break;

                case 4:
                    j1 = 2;
                    break;

                case 8:
                    k1 = -2;
                    break;

                case 16:
                    k1 = 2;
                    break;

                default:
                    break;
                }
                if(i1 != -1)
                {
                    // Each step moves 2 pixels from the ball along game.hitX or game.hitY, with
                    // the sine subtracted because screen y grows downward. The move is kept only
                    // if game.world contains the new point.
                    aimPoint.set(ball.posX, ball.posY);
                    if(j1 != 0)
                    {
                        int l1 = FixedMath.cos(game.hitX);
                        int i2 = FixedMath.sin(game.hitX);
                        aimPoint.x = aimPoint.x + FixedMath.toInt(j1 * l1);
                        aimPoint.y = aimPoint.y - FixedMath.toInt(j1 * i2);
                    }
                    if(k1 != 0)
                    {
                        int j2 = FixedMath.cos(game.hitY);
                        int k2 = FixedMath.sin(game.hitY);
                        aimPoint.x = aimPoint.x + FixedMath.toInt(k1 * j2);
                        aimPoint.y = aimPoint.y - FixedMath.toInt(k1 * k2);
                    }
                    if(game.world.containsPoint(aimPoint))
                    {
                        ball.posX = aimPoint.x;
                        ball.posY = aimPoint.y;
                        setAimAngle(FixedMath.toInt(ball.angle));
                        return;
                    }
                }
                break;
            }
            // In the tutorial the left key does nothing here, and confirming shows dialog 113
            // (results 1 and 15) on the way to aiming.
            if(showMessage && GameScreen.leftPressed)
            {
                game.resetInput();
                return;
            }
            if(showMessage)
            {
                setState((byte)1);
                hud.animate = true;
                String s3 = game.getString(113);
                hud.open(s3, 2);
                hud.setResults(1, 15);
                hud.setOptionPosition(24, 2);
                return;
            }
            setState((byte)1);
            return;

        case 16:
            if(!GameScreen.leftPressed && !GameScreen.upPressed && !GameScreen.firePressed)
            {
                if(GameScreen.rightPressed)
                {
                    setState((byte)14);
                    selectedSlot = choiceStack.get(choiceStack.count() - 1);
                    choiceStack.removeAt(choiceStack.count() - 1);
                    return;
                }
                break;
            }
            if(menuItems.get(selectedSlot - 1) == 16)
            {
                if(!SoundManager.enabled)
                {
                    SoundManager.enabled = true;
                    GameScreen.sound.playEffect(1);
                    return;
                }
                SoundManager.enabled = false;
                SoundManager.stopAll();
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 39)
            {
                if(!GameScreen.effectsEnabled)
                {
                    GameScreen.effectsEnabled = true;
                    return;
                }
                GameScreen.effectsEnabled = false;
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 40)
            {
                if(!GameScreen.vibrateEnabled)
                {
                    GameScreen.vibrateEnabled = true;
                    return;
                }
                GameScreen.vibrateEnabled = false;
                return;
            }
            if(menuItems.get(selectedSlot - 1) == 45)
            {
                setState((byte)17);
                choiceStack.add(selectedSlot);
                selectedSlot = 1;
                return;
            }
            break;

        case 17:
        {
            if(!GameScreen.leftPressed && !GameScreen.upPressed && !GameScreen.firePressed)
            {
                if(GameScreen.rightPressed)
                {
                    setState(previousState);
                    selectedSlot = choiceStack.get(choiceStack.count() - 1);
                    choiceStack.removeAt(choiceStack.count() - 1);
                    return;
                }
                break;
            }
            // Loads the chosen language table, re-reads the tutorial hint in it, and returns to
            // the menu that opened the list. previousState is read before setState overwrites it.
            int k = PuttPuttGolfMIDlet.getStringTable(menuItems, selectedSlot - 1);
            game.loadStrings(k);
            if(showMessage && message != null && tipTextId != 30)
            {
                message = game.getString(tipTextId);
                hud.content = game.getTextBox(hud.content);
                hud.content.layout(message, GameScreen.canvasWidth - 4);
            }
            setState(previousState);
            selectedSlot = choiceStack.get(choiceStack.count() - 1);
            choiceStack.removeAt(choiceStack.count() - 1);
            return;
        }

        case 18:
            if(!GameScreen.leftPressed && !GameScreen.firePressed && !GameScreen.upPressed)
            {
                if(GameScreen.rightPressed)
                {
                    switch(GameScreen.ballIndex)
                    {
                    case 0:
                        setState((byte)7);
                        return;

                    default:
                        return;
                    }
                }
                break;
            }
            // Main mode ends the round after the last hole: it saves the best result and shows the
            // final scoreboard (21). Side mode returns to the scorecard.
            switch(GameScreen.ballIndex)
            {
            case 0:
                if(GameScreen.selectedHole >= holeCount - 1)
                {
                    GameScreen.holes[GameScreen.currentHole].save();
                    GameScreen.holes[GameScreen.currentHole].saveFrame(GameScreen.ballIndex);
                    GameScreen.holes[GameScreen.currentHole].saveBest(GameScreen.ballIndex);
                    setState((byte)21);
                    return;
                }
                return;

            case 1:
                setState((byte)7);
                break;

            default:
                break;
            }
            return;

        case 19:
            // Waits for the trophy dialog to close. Then main mode ends the round on the last
            // hole, and side mode shows the medal.
            if(!hud.active)
            {
                switch(GameScreen.ballIndex)
                {
                case 0:
                    if(GameScreen.selectedHole >= holeCount - 1)
                    {
                        GameScreen.holes[GameScreen.currentHole].save();
                        GameScreen.holes[GameScreen.currentHole].saveFrame(GameScreen.ballIndex);
                        GameScreen.holes[GameScreen.currentHole].saveBest(GameScreen.ballIndex);
                        setState((byte)21);
                        return;
                    }
                    return;

                case 1:
                    setState((byte)18);
                    break;

                default:
                    break;
                }
                return;
            }
            break;

        case 21:
            if(!GameScreen.leftPressed && !GameScreen.firePressed && !GameScreen.upPressed)
            {
                if(GameScreen.rightPressed)
                {
                    setState((byte)13);
                }
                break;
            }
            // Dialog 92 offers result 0, which the result handling turns into a fresh start after
            // the last hole, or result 21 to stay here.
            hud.open(game.getString(92), 3);
            hud.setOptionPosition(3, 4);
            hud.setResults(0, 21);
            return;

        case 22:
            if(!GameScreen.leftPressed && !GameScreen.firePressed && !GameScreen.upPressed)
            {
                if(GameScreen.rightPressed)
                {
                    setState((byte)7);
                    return;
                }
                if(game.wasPressed((byte)6) || game.wasPressed((byte)24))
                {
                    GameScreen.updateArrows(2);
                    return;
                }
                if(game.wasPressed((byte)1) || game.wasPressed((byte)18))
                {
                    GameScreen.updateArrows(1);
                    return;
                }
                break;
            }
            // Selects the highlighted row: rangeBase 5 and rangeCount 2 give hole index 6, which
            // the list shows as hole 7.
            GameScreen.selectedHole = (byte)(GameScreen.rangeCount + GameScreen.rangeBase - 1);
            setState((byte)0);
            return;

        case 23:
            return;

        default:
            break;
        }
    }

    /**
     * Draws the visible actors from the last index down, then every ready course object; all of
     * them are already in screen coordinates.
     */
    private static void paintObjects(Graphics g)
    {
        if(Actor.all != null)
        {
            for(int i = Actor.all.length - 1; i >= 0; i--)
            {
                if(Actor.all[i].sprite != null && Actor.all[i].sprite.visible)
                {
                    Actor.all[i].sprite.draw(g);
                }
            }
        }
        if(game.objects != null)
        {
            for(int j = 0; j < game.objects.length; j++)
            {
                Sprite sprite = game.objects[j];
                if(sprite.ready)
                {
                    sprite.body.draw(g);
                }
            }
        }
    }

    /**
     * Draws the hole badge at the top-left, inset by a quarter of the badge height, with the
     * 1-based hole number centred on it. In both modes it also draws the stroke badge at the
     * top-right with strokes and the levelData value.
     */
    private void paintHud(Graphics g)
    {
        game.setFont(game.fontBuffer);
        int i = GameScreen.textHeight;
        Frame frame;
        int i1 = (frame = numberBank.getFrame(0)).height >> 2;
        int j1 = frame.height >> 2;
        numberBank.draw(g, 0, j1, j1, 0);
        String s = new StringBuffer().append(GameScreen.selectedHole + 1).toString();
        game.drawText(g, s, i1 + (frame.width >> 1), j1, 17);
        ImageSprite[] parts = numberBank.getParts();
        switch(GameScreen.ballIndex)
        {
        case 0:
        case 1:
        {
            Frame scoreFrame = numberBank.getFrame(1);
            // The slash text starts at j2, and the stroke count is drawn right-aligned against it
            // by subtracting its width. The row is centred vertically in the badge.
            int j2 = GameScreen.canvasWidth - i1 - scoreFrame.width + parts[5].width + (scoreFrame.width - parts[5].width - parts[1].width >> 1);
            int k2 = j1 + (scoreFrame.height - i >> 1);
            numberBank.draw(g, 1, GameScreen.canvasWidth - i1 - scoreFrame.width, j1, 0);
            String s2 = new StringBuffer(String.valueOf(strokes)).append(" ").toString();
            game.drawText(g, s2, j2 - game.stringWidth(s2), k2, 20);
            String s3 = new StringBuffer("/ ").append(GameScreen.levelData[GameScreen.selectedHole]).toString();
            game.drawText(g, s3, j2, k2, 20);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Writes this hole's strokes and difference from levelData into the score card, then updates
     * the player's totals; 5 strokes on a value of 3 store 5 and 2. lastHole 100 means unset and
     * becomes 0 before the highest hole index is kept. With no card nothing is written, and
     * pendingStats is always cleared.
     */
    private void recordHoleScore(Player player)
    {
        if(pendingStats == null)
        {
            pendingStats = player.currentFrame();
        }
        if(pendingStats != null)
        {
            ActorState card = pendingStats;
            byte byte0 = GameScreen.selectedHole;
            int i = strokes;
            switch(GameScreen.ballIndex)
            {
            case 0:
                player.mainValues[GameScreen.currentLevel] = byte0;
                break;

            case 1:
                player.sideValues[GameScreen.currentLevel] = byte0;
                break;

            default:
                break;
            }
            card.holeStrokes[byte0] = (byte)i;
            card.holeOverPar[byte0] = (byte)(i - GameScreen.levelData[byte0]);
            if(card.lastHole == 100)
            {
                card.lastHole = 0;
            }
            if(card.lastHole < byte0)
            {
                card.lastHole = byte0;
            }
            player.updateTotals(card);
        }
        pendingStats = null;
    }

    /**
     * Advances only the visible pair, by a fixed 40 per frame.
     */
    private void updateHudSprites()
    {
        if(aimSprite.visible)
        {
            aimSprite.advance(40);
            aimSpriteTail.advance(40);
            return;
        }
        chargeSprite.advance(40);
        chargeSpriteTail.advance(40);
    }

    private void paintSprites(Graphics g)
    {
        if(aimSprite.visible)
        {
            aimSprite.draw(g);
            aimSpriteTail.draw(g);
            return;
        }
        chargeSprite.draw(g);
        chargeSpriteTail.draw(g);
    }

    /**
     * Maps an integer angle from 0 to 360 to one of eight pose bands, giving the sequence, the
     * hitFrame and the pose offset from the ball, scaled by GameScreen.scale65. 90 falls in the
     * band 78 to 112 and gives sequence 2 with offset (-31, -61) before scaling. The marker is
     * stored in world coordinates and the aim pair placed in screen coordinates.
     */
    private void setAimAngle(int i)
    {
        int j = 0;
        int k = 0;
        if(i >= 23 && i < 78)
        {
            spriteFrame = 1;
            j = -28;
            k = -68;
            hitFrame = 7;
        } else
        if(i >= 78 && i < 113)
        {
            spriteFrame = 2;
            j = -31;
            k = -61;
            hitFrame = 8;
        } else
        if(i >= 113 && i < 158)
        {
            spriteFrame = 3;
            j = 1;
            k = -69;
            hitFrame = 7;
        } else
        if(i >= 158 && i < 203)
        {
            spriteFrame = 4;
            j = -5;
            k = -71;
            hitFrame = 7;
        } else
        if(i >= 203 && i < 248)
        {
            spriteFrame = 5;
            j = -20;
            k = -75;
            hitFrame = 7;
        } else
        if(i >= 248 && i < 293)
        {
            spriteFrame = 6;
            j = -7;
            k = -74;
            hitFrame = 6;
        } else
        if(i >= 293 && i < 338)
        {
            spriteFrame = 7;
            j = -8;
            k = -78;
            hitFrame = 6;
        } else
        if(i >= 338 || i < 23)
        {
            spriteFrame = 0;
            j = -18;
            k = -73;
            hitFrame = 7;
        }
        int l = GameScreen.scale65(j);
        int i1 = GameScreen.scale65(k);
        markerX = ball.posX + l;
        markerY = ball.posY + i1;
        aimSprite.setSequence(spriteFrame);
        aimSprite.resetFrame();
        aimSprite.posX = (short)(markerX - GameScreen.tileX);
        aimSprite.posY = (short)(markerY - GameScreen.tileY);
        aimSpriteTail.setSequence(spriteFrame);
        aimSpriteTail.resetFrame();
        aimSpriteTail.posX = (short)(markerX - GameScreen.tileX);
        aimSpriteTail.posY = (short)(markerY - GameScreen.tileY);
        aimSpriteTail.advance(100);
    }

    /**
     * Runs one step of contact handling. In play, it reacts to the first course object that
     * reports contact, then tests the movement segment against the boundary and walls and bounces
     * off the first wall crossed. In preview (simulating) it runs the same wall test on
     * aimCollider, moves nothing and fills ballCollider with the rebound. It returns true when a
     * wall was hit in play or an object contact is still recorded.
     */
    private boolean collideAndMove()
    {
        boolean flag = false;
        int i = ball.posX;
        int j = ball.posY;
        boolean flag2 = false;
        // 5.5 in fixed point: the most speed at which the ball drops into the cup or enters a type
        // 24 or type 26 object.
        int k = FixedMath.fromString("5.5");
        slopeActive = hasActiveHazard();
        if(!objectsIgnored && game.objects != null)
        {
            for(int l = 0; l < game.objects.length; l++)
            {
                game.objects[l].refresh(ball);
                // Only the first object reporting contact is handled; the loop stops there.
                if(game.objects[l].tryMove(ball))
                {
                    if(!simulating)
                    {
                        switch(Sprite.lastType)
                        {
                        case 23:
                            if(!hazardHit && ball.speed <= k)
                            {
                                ball.stopped = true;
                                ball.visible = true;
                                ball.posX = game.bounds.x + (game.bounds.width >> 1);
                                ball.posY = game.bounds.y + (game.bounds.height >> 1);
                                ballInCup = true;
                                setState((byte)6);
                                return true;
                            }
                            break;

                        case 24:
                            if(!hazardHit && (ball.speed <= k || !ball.visible))
                            {
                                // Type 24 hides the ball on the first call, then counts
                                // hazardTicks by 205 per call and clears the contact record each
                                // time. At 2048, on the tenth counted call, the ball comes out of
                                // the next object in the chain at speed at least 2.2 and heading
                                // 329, or stays hidden if there is no next object.
                                flag2 = true;
                                if(ball.visible)
                                {
                                    timer.reset();
                                    ball.paused = true;
                                    ball.visible = false;
                                    hazardTicks = 0;
                                    break;
                                }
                                hazardTicks += 205;
                                if(hazardTicks >= 2048)
                                {
                                    hazardTicks = 0;
                                    Sprite sprite;
                                    if((sprite = game.objects[l].nextInChain()) != null)
                                    {
                                        ball.posX = sprite.view.x + (sprite.view.width >> 1);
                                        ball.posY = sprite.view.y + (sprite.view.height >> 1);
                                        if(ball.stopped || ball.speed <= Ball.minSpeed)
                                        {
                                            ball.speed = FixedMath.fromString("2.2");
                                        }
                                        ball.paused = false;
                                        ball.stopped = false;
                                        ball.visible = true;
                                        ball.angle = FixedMath.fromInt(329);
                                        break;
                                    }
                                    ball.visible = false;
                                    ball.stopped = true;
                                    break;
                                }
                                Sprite.lastType = 127;
                                Sprite.lastKind = -1;
                            }
                            break;

                        case 25:
                            if(!hazardHit)
                            {
                                courseData.resetHazards();
                            }
                            break;

                        case 26:
                            // Type 26 works the same way, but sends the ball back to teeSpot and
                            // eases the camera home through state 8.
                            if(!hazardHit && (ball.speed <= k || !ball.visible))
                            {
                                flag2 = true;
                                if(ball.visible)
                                {
                                    timer.reset();
                                    ball.paused = true;
                                    ball.visible = false;
                                    hazardTicks = 0;
                                    break;
                                }
                                hazardTicks += 205;
                                if(hazardTicks >= 2048)
                                {
                                    hazardTicks = 0;
                                    ball.posX = teeSpot.x;
                                    ball.posY = teeSpot.y;
                                    ball.paused = false;
                                    ball.stopped = false;
                                    ball.visible = true;
                                    targetCamX = savedCamX;
                                    targetCamY = savedCamY;
                                    game.resetInput();
                                    setState((byte)8);
                                    break;
                                }
                                Sprite.lastType = 127;
                                Sprite.lastKind = -1;
                            }
                            break;

                        case 34:
                            // Type 34 hides the ball at the tee and raises hitHazard for state 4
                            // to handle.
                            if(!hitHazard)
                            {
                                flag2 = true;
                                ball.visible = false;
                                ball.stopped = true;
                                hitHazard = true;
                                ball.posX = teeSpot.x;
                                ball.posY = teeSpot.y;
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // While hazardHit is set, a recorded contact whose object is no longer ready is dropped.
        if(hazardHit && Sprite.lastType != 127 && Sprite.lastKind != -1 && !game.objects[Sprite.lastKind].ready)
        {
            flag2 = true;
            Sprite.lastType = 127;
            Sprite.lastKind = -1;
        }
        if(ball.visible && !flag2)
        {
            // For object types without a handler, the probe is rebuilt from the old position to
            // radius + 1 ahead along the heading (shotAngle in preview). For the handled types and
            // for 127, pathMain is used as it stands.
            switch(Sprite.lastType)
            {
            case 23:
            case 24:
            case 25:
            case 26:
            case 34:
            case 127:
                break;

            default:
            {
                int j1;
                int j2;
                if(simulating)
                {
                    j1 = FixedMath.cos(shotAngle);
                    j2 = FixedMath.sin(shotAngle);
                } else
                {
                    j1 = FixedMath.cos(ball.angle);
                    j2 = FixedMath.sin(ball.angle);
                }
                int k1 = FixedMath.toInt((ball.radius + 1) * j1);
                int k2 = -FixedMath.toInt((ball.radius + 1) * j2);
                ball.pathMain.start.set(i, j);
                ball.pathMain.end.set(ball.posX + k1, ball.posY + k2);
                break;
            }
            }
            // Picks the probe: aimCollider in preview, otherwise ball.pathMain.
            for(int l2 = 0; l2 <= 0 && !flag; l2++)
            {
                Collider collider = null;
                if(l2 == 0)
                {
                    if(simulating)
                    {
                        collider = aimCollider;
                    } else
                    {
                        collider = ball.pathMain;
                    }
                } else
                if(l2 == 1)
                {
                    if(simulating)
                    {
                        collider = aimCollider;
                    } else
                    {
                        collider = ball.pathLeft;
                    }
                } else
                if(l2 == 2)
                {
                    if(simulating)
                    {
                        collider = aimCollider;
                    } else
                    {
                        collider = ball.pathBelow;
                    }
                }
                // A boundary crossing only sets outOfBounds; state 4 decides later, from the side
                // the ball rests on.
                if(!Collider.intersect(courseData.boundary, collider).isNone())
                {
                    outOfBounds = true;
                }
                for(int l3 = 0; l3 < courseData.segmentCount && !flag; l3++)
                {
                    Collider collider2;
                    Point point;
                    if(!(point = Collider.intersect(collider2 = courseData.segments[l3], collider)).isNone())
                    {
                        GameScreen.stateStore.copyFrom(point);
                        boolean behind = false;
                        // Only a crossing whose probe end lies on a side other than -1 counts as a
                        // bounce; otherwise the next segment is tried.
                        if(collider2.sideOfPoint(collider.end) == -1)
                        {
                            behind = true;
                        }
                        if(!behind)
                        {
                            if(l2 == 1)
                            {
                                GameScreen.stateStore.x++;
                            } else
                            if(l2 == 2)
                            {
                                GameScreen.stateStore.y--;
                            }
                            ball.pathMain.update();
                            if(!simulating)
                            {
                                flag = true;
                            }
                            int j4;
                            if(simulating)
                            {
                                aimCollider.update();
                                j4 = Collider.computeSteerAngle(collider2, aimCollider);
                            } else
                            {
                                j4 = Collider.computeSteerAngle(collider2, ball.pathMain);
                            }
                            int k4;
                            if(simulating)
                            {
                                k4 = shotAngle;
                            } else
                            {
                                k4 = ball.angle;
                            }
                            // In play, each bounce costs Ball.friction while the speed is above
                            // Ball.minSpeed, and with an active hazard it never leaves the ball
                            // below minSpeed.
                            if(!simulating)
                            {
                                if(ball.speed > Ball.minSpeed)
                                {
                                    ball.speed -= Ball.friction;
                                }
                                if(slopeActive && ball.speed < Ball.minSpeed)
                                {
                                    ball.speed = Ball.minSpeed;
                                }
                            }
                            boolean flag3 = false;
                            boolean flag4 = false;
                            boolean flag5 = false;
                            int l4 = 0;
                            // step back out of the wall along the travel direction
                            while(!flag3 && l4 <= 2)
                            {
                                // Tests 1, 2 and 3 pixels beyond radius + 1 behind the hit point
                                // for side -1. With radius 4, success at the first test places the
                                // ball 4 + 2 + 1 = 7 pixels back, since l4 was already
                                // incremented.
                                int i5 = collider2.sideOfCoords(GameScreen.stateStore.x - FixedMath.toInt(FixedMath.cos(k4) * (ball.radius + 1 + l4)), GameScreen.stateStore.y + FixedMath.toInt(FixedMath.sin(k4) * (ball.radius + 1 + l4)));
                                l4++;
                                if(i5 == -1)
                                {
                                    flag4 = true;
                                    flag3 = true;
                                    int j5 = GameScreen.stateStore.x - FixedMath.toInt(FixedMath.cos(k4) * (ball.radius + 2 + l4));
                                    int k5 = GameScreen.stateStore.y + FixedMath.toInt(FixedMath.sin(k4) * (ball.radius + 2 + l4));
                                    if(!simulating)
                                    {
                                        ball.posX = j5;
                                        ball.posY = k5;
                                    }
                                }
                            }
                            // If stepping back found no point on side -1, the same three distances
                            // are tried ahead of the hit point.
                            if(!flag3)
                            {
                                l4 = 0;
                            }
                            while(!flag3 && l4 <= 2)
                            {
                                int j5 = collider2.sideOfCoords(GameScreen.stateStore.x + FixedMath.toInt(FixedMath.cos(k4) * (ball.radius + 1 + l4)), GameScreen.stateStore.y - FixedMath.toInt(FixedMath.sin(k4) * (ball.radius + 1 + l4)));
                                l4++;
                                if(j5 == -1)
                                {
                                    flag5 = true;
                                    flag3 = true;
                                    int k5 = GameScreen.stateStore.x + FixedMath.toInt(FixedMath.cos(k4) * (ball.radius + 2 + l4));
                                    int l5 = GameScreen.stateStore.y - FixedMath.toInt(FixedMath.sin(k4) * (ball.radius + 2 + l4));
                                    if(!simulating)
                                    {
                                        ball.posX = k5;
                                        ball.posY = l5;
                                    }
                                }
                            }
                            if(!simulating)
                            {
                                // If the pushed position is still outside every wall polygon, the
                                // ball is pulled to radius + l4 + 3 from the hit point, capped at
                                // radius + 5. It goes ahead of the hit point when the forward
                                // search succeeded, and behind it otherwise.
                                if(isOffCourse())
                                {
                                    int back;
                                    if((back = l4 + 3) > 5)
                                    {
                                        back = 5;
                                    }
                                    int k3;
                                    int i6;
                                    if(flag5)
                                    {
                                        k3 = GameScreen.stateStore.x + FixedMath.toInt(FixedMath.cos(k4) * (ball.radius + back));
                                        i6 = GameScreen.stateStore.y - FixedMath.toInt(FixedMath.sin(k4) * (ball.radius + back));
                                    } else
                                    {
                                        k3 = GameScreen.stateStore.x - FixedMath.toInt(FixedMath.cos(k4) * (ball.radius + back));
                                        i6 = GameScreen.stateStore.y + FixedMath.toInt(FixedMath.sin(k4) * (ball.radius + back));
                                    }
                                    ball.posX = k3;
                                    ball.posY = i6;
                                }
                                // The new heading comes from computeSteerAngle. The path collapses
                                // to the ball's position, and bounds and screen coordinates are
                                // refreshed for the next frame.
                                ball.angle = FixedMath.fromInt(j4);
                                ball.pathMain.setPoints(ball.posX, ball.posY, ball.posX, ball.posY);
                                ball.bounds.x = ball.posX - (ball.radius - 1);
                                ball.bounds.y = ball.posY - (ball.radius - 1);
                                ball.cameraX = ball.posX - GameScreen.tileX;
                                ball.cameraY = ball.posY - GameScreen.tileY;
                                Impact.occurred = true;
                                // Inside an idle gate, the path is extended again by radius + 4
                                // along the new heading from the hit point, in the direction the
                                // push-out used.
                                if(isInIdleGate())
                                {
                                    if(flag4)
                                    {
                                        ball.pathMain.setPoints(GameScreen.stateStore.x, GameScreen.stateStore.y, ball.posX - FixedMath.toInt(FixedMath.cos(ball.angle) * (ball.radius + 1 + 3)), ball.posY + FixedMath.toInt(FixedMath.sin(ball.angle) * (ball.radius + 1 + 3)));
                                    } else
                                    {
                                        ball.pathMain.setPoints(GameScreen.stateStore.x, GameScreen.stateStore.y, ball.posX + FixedMath.toInt(FixedMath.cos(ball.angle) * (ball.radius + 1 + 3)), ball.posY - FixedMath.toInt(FixedMath.sin(ball.angle) * (ball.radius + 1 + 3)));
                                    }
                                }
                            } else
                            {
                                // Preview: the aim line is cut at the hit point, and ballCollider
                                // runs from there along the rebound for radius + 6 pixels, which
                                // is 10 with radius 4.
                                int l3b = FixedMath.fromInt(j4);
                                aimCollider.end.set(GameScreen.stateStore.x, GameScreen.stateStore.y);
                                ballCollider.start.set(GameScreen.stateStore.x, GameScreen.stateStore.y);
                                ballCollider.end.set(GameScreen.stateStore.x, GameScreen.stateStore.y);
                                ballCollider.end.x = GameScreen.stateStore.x + FixedMath.toInt(FixedMath.cos(l3b) * (ball.radius + 1 + 5));
                                ballCollider.end.y = GameScreen.stateStore.y - FixedMath.toInt(FixedMath.sin(l3b) * (ball.radius + 1 + 5));
                                Impact.occurred = true;
                            }
                            // Objects recheck their range after a bounce, because the ball or the
                            // preview point has changed.
                            if(game.objects != null)
                            {
                                for(int i7 = 0; i7 < game.objects.length; i7++)
                                {
                                    game.objects[i7].updateInRange(ball);
                                }
                            }
                            break;
                        }
                    } else
                    if(simulating && Sprite.lastType == 127)
                    {
                        ballCollider.reset();
                    }
                }
            }
        }
        // Any recorded object contact makes the result true, even without a wall hit.
        switch(Sprite.lastType)
        {
        case 127:
            break;

        default:
            flag = true;
            break;
        }
        // The preview never leaves a contact record behind for real play.
        if(simulating)
        {
            Sprite.lastType = 127;
            Sprite.lastKind = -1;
        }
        return flag;
    }

    /**
     * True when the ball centre lies inside none of the wall polygons. walls must have been built
     * by setUpHole.
     */
    private boolean isOffCourse()
    {
        boolean flag = false;
        Point point = new Point(ball.posX, ball.posY);
        for(int i = 0; i <= 0; i++)
        {
            point.set(ball.posX, ball.posY);
            for(int j = 0; j < walls.length; j++)
            {
                if(flag = walls[j].containsPoint(point))
                {
                    return false;
                }
            }
        }
        if(flag)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Moves each hazard whose update() reports true by the frame delta. The preview also calls it,
     * and resets the hazards afterwards.
     */
    private void updateHazards(int i)
    {
        for(int j = 0; j < courseData.hazardCount; j++)
        {
            if(courseData.hazards[j] != null && courseData.hazards[j].update())
            {
                courseData.hazards[j].move(i);
            }
        }
    }

    /**
     * True if any hazard has a non-zero state; collideAndMove stores the result in slopeActive.
     */
    private boolean hasActiveHazard()
    {
        for(int i = 0; i < courseData.hazardCount; i++)
        {
            if(courseData.hazards[i] != null && courseData.hazards[i].state != 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some hazard in state 0 has the ball strictly between its two lines: the two sides
     * differ and neither is 0.
     */
    private boolean isInIdleGate()
    {
        for(int i = 0; i < courseData.hazardCount; i++)
        {
            if(courseData.hazards[i] != null && courseData.hazards[i].state == 0)
            {
                int j = courseData.hazards[i].firstLine.sideOfCoords(ball.posX, ball.posY);
                int k = courseData.hazards[i].secondLine.sideOfCoords(ball.posX, ball.posY);
                if(j != k && j != 0 && k != 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Grades the round and stores the better of that grade and the stored trophy. It returns the
     * grade only when it is new or higher, and 100 otherwise. Main mode grades only after the last
     * hole, from the player's total; side mode takes the lowest medal over all holes and gives
     * nothing while any hole lacks one.
     */
    private byte awardTrophy()
    {
        byte byte1 = 100;
        byte byte2 = 100;
        byte byte3 = 100;
        switch(GameScreen.ballIndex)
        {
        case 0:
            if(GameScreen.selectedHole >= holeCount - 1)
            {
                // The thresholds are -8 and -4 for up to 18 holes, lowered by 2 for every further
                // 9 holes: 27 holes give -10 and -6, and 36 give -12 and -8. A total of 0 or less
                // earns at least grade 0.
                byte byte4 = -8;
                byte byte5 = -4;
                if(GameScreen.maxHole > 18)
                {
                    byte extra = (byte)(-2 * ((GameScreen.maxHole - 18) / 9));
                    byte5 = (byte)(extra - 4);
                    byte4 = (byte)(extra - 8);
                }
                if(GameScreen.holes[GameScreen.currentHole].getTotal() <= byte4)
                {
                    byte2 = 2;
                } else
                if(GameScreen.holes[GameScreen.currentHole].getTotal() <= byte5)
                {
                    byte2 = 1;
                } else
                if(GameScreen.holes[GameScreen.currentHole].getTotal() <= 0)
                {
                    byte2 = 0;
                }
                if(byte2 != 100)
                {
                    byte byte7;
                    if((byte7 = GameScreen.holes[GameScreen.currentHole].getTrophy()) != 100 && byte7 >= byte2)
                    {
                        byte2 = byte7;
                        byte1 = 100;
                    } else
                    {
                        byte1 = byte2;
                    }
                    GameScreen.holes[GameScreen.currentHole].setTrophy(byte2);
                }
            }
            break;

        case 1:
            // Finds the lowest medal: medals 2, 1, 2 give 1. A hole with 100 stops the scan with
            // no result.
            for(byte byte6 = 0; byte6 < holeCount; byte6++)
            {
                byte byte8;
                if((byte8 = GameScreen.holes[GameScreen.currentHole].getMedal(byte6)) == 100)
                {
                    byte3 = 100;
                    break;
                }
                switch(byte8)
                {
                case 0:
                    byte3 = byte8;
                    break;

                case 1:
                    if(byte3 != 0)
                    {
                        byte3 = byte8;
                    }
                    break;

                case 2:
                    if(byte3 != 0 && byte3 != 1)
                    {
                        byte3 = byte8;
                    }
                    break;

                default:
                    break;
                }
            }
            if(byte3 != 100)
            {
                byte byte9 = byte3;
                byte byte10;
                if((byte10 = GameScreen.holes[GameScreen.currentHole].getTrophy()) != 100 && byte10 >= byte9)
                {
                    byte9 = byte10;
                    byte1 = 100;
                } else
                {
                    byte1 = byte9;
                }
                GameScreen.holes[GameScreen.currentHole].setTrophy(byte9);
            }
            break;

        default:
            break;
        }
        return byte1;
    }

    /**
     * Side mode only. Grades the current hole from the player's stored over-par value: 2 for -2 or
     * better, 1 for -1, 0 for exactly 0. It writes the better of this grade and the stored medal
     * into the first score frame, and returns the grade only when it improved. Main mode returns
     * 100.
     */
    private static byte awardMedal()
    {
        byte byte0 = 100;
        byte byte1 = 100;
        switch(GameScreen.ballIndex)
        {
        case 1:
            if(GameScreen.holes[GameScreen.currentHole].getHoleOverPar() <= -2)
            {
                byte1 = 2;
            } else
            if(GameScreen.holes[GameScreen.currentHole].getHoleOverPar() < 0)
            {
                byte1 = 1;
            } else
            if(GameScreen.holes[GameScreen.currentHole].getHoleOverPar() == 0)
            {
                byte1 = 0;
            }
            if(byte1 != 100)
            {
                byte byte3;
                if((byte3 = GameScreen.holes[GameScreen.currentHole].getMedal(GameScreen.selectedHole)) != 100 && byte3 >= byte1)
                {
                    byte1 = byte3;
                    byte0 = 100;
                } else
                {
                    byte0 = byte1;
                }
                Player model = GameScreen.holes[GameScreen.currentHole];
                byte byte4 = byte1;
                ActorState stats;
                if((stats = (ActorState)model.frames.first()) != null)
                {
                    stats.holeMedals[GameScreen.selectedHole] = byte4;
                }
            }
            break;

        default:
            break;
        }
        return byte0;
    }

    /**
     * Opens the mode introduction the first time a player plays each mode (settingFlag for main,
     * optionFlag for side) and clears that flag. Otherwise it opens string 94 with the 1-based
     * hole number. modeIntroShown lets handleKey follow the introduction with that dialog once it
     * closes.
     */
    private void showShotMessage()
    {
        hud.wrapText = true;
        modeIntroShown = false;
        switch(GameScreen.ballIndex)
        {
        case 0:
            if(GameScreen.holes[GameScreen.currentHole].settingFlag)
            {
                hud.open(game.getString(72), 2);
                GameScreen.holes[GameScreen.currentHole].settingFlag = false;
                modeIntroShown = true;
            }
            break;

        case 1:
            if(GameScreen.holes[GameScreen.currentHole].optionFlag)
            {
                hud.open(game.getString(73), 2);
                GameScreen.holes[GameScreen.currentHole].optionFlag = false;
                modeIntroShown = true;
            }
            break;

        default:
            break;
        }
        if(!modeIntroShown)
        {
            hud.open(new StringBuffer(String.valueOf(game.getString(94))).append(" ").append(GameScreen.selectedHole + 1).toString(), 2);
        }
    }

    /**
     * Draws the aim line always, and the rebound only when its two ends differ; both are world
     * segments offset by the camera.
     */
    private static void paintAimPreview(Graphics g)
    {
        aimCollider.draw(g, GameScreen.tileX, GameScreen.tileY);
        if(!ballCollider.start.sameAs(ballCollider.end))
        {
            ballCollider.draw(g, GameScreen.tileX, GameScreen.tileY);
        }
    }

    /**
     * Predicts the shot for display by running collideAndMove in simulation on probes of 5, 10, 15
     * and 20 pixels from the ball along shotAngle. Hazards are updated and then reset around each
     * probe, and Impact.occurred is cleared, so the prediction leaves no trace. At the end,
     * objects recheck their range against the real ball.
     */
    private void previewAimLine(int i)
    {
        hazardHit = false;
        simulating = true;
        aimCollider.start.set(ball.posX, ball.posY);
        ballCollider.reset();
        int j = FixedMath.cos(shotAngle);
        int k1 = FixedMath.sin(shotAngle);
        // probe the aim line in growing steps until a bounce is found
        for(int k = 0; k < 4; k++)
        {
            simulating = true;
            ballCollider.reset();
            int j1 = 5 + k * 5;
            // Fixed-point cosine times an integer length, converted back to pixels. y is negated
            // because screen y grows downward.
            int i1 = FixedMath.toInt(j1 * j);
            int l1 = -FixedMath.toInt(j1 * k1);
            aimCollider.end.set(aimCollider.start.x + i1, aimCollider.start.y + l1);
            collideAndMove();
            updateHazards(i);
            courseData.resetHazards();
            Impact.occurred = false;
            if(!ballCollider.start.sameAs(ballCollider.end))
            {
                break;
            }
        }
        simulating = false;
        if(game.objects != null)
        {
            for(int l = 0; l < game.objects.length; l++)
            {
                game.objects[l].updateInRange(ball);
            }
        }
    }
}
