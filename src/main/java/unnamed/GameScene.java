/*
 * Runs the startup sequence as a state machine. It shows two timed splash panels (states 1 and 3),
 * then a language list (6) only when no language is set, then a sound on/off prompt (5). Last
 * comes a title screen with a blinking prompt (7), which hands control on by setting the game's
 * sceneState and calling updateScene. A state change sets loaded, and update then calls
 * setVisible(false) to advance cursorX and load that step's resources. init waits for a timeout or
 * key press and frees the old state's resources through setActive(false). paint draws only while
 * loaded is clear.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PuttPuttGolfMIDlet;

public final class GameScene extends Screen {
    private byte state;

    private GameScreen game;

    private ScoreView scoreView;
    private IntList courseData;
    private int[] holeSlots;
    private int selectedHole = 1;

    private Image titleImage;
    private Image panelImage;
    private Image footerImage;
    private String courseName;
    private int screenHeight;
    private int screenWidth;
    private Rect scrollArea;
    private int idleTicks;
    private int pendingChoice;

    private long animTime = 0;

    public GameScene(GameScreen game) {
        this.game = game;

        state = 1;

        titleImage = null;
        panelImage = null;
        footerImage = null;

        screenHeight = GameScreen.canvasHeight;
        screenWidth = GameScreen.canvasWidth;

        idleTicks = 0;
        cursorX = 0;
        idleTicks = 0;
        scrollArea = new Rect();
    }

    /**
     * Drops the references the current state holds before the next state is entered. The frame
     * timer is reset in every case.
     */
    protected final void setActive(boolean active) {
        if (!active) {
            switch (state) {
                    case 1:
                    case 2:
                        if (panelImage != null)
                            panelImage = null;
                        break;
                    case 3:
                    case 4:
                        if (panelImage != null)
                            panelImage = null;
                        break;
                    case 6:
                        courseData.size = 0;
                        courseData = null;
                        break;
                    case 7:
                        if (titleImage != null)
                            titleImage = null;
                        break;
            }

        }
        game.frameTimer.reset();
    }

    /**
     * With visible false, this maps the state to a cursorX loading step and loads that step's
     * resources; steps without a case load nothing. A finished step sets dirty false, which clears
     * loaded and resets SpriteLoader at the end. While dirty stays true, loaded stays set, so each
     * update repeats this call and cursorX climbs one step at a time.
     */
    protected final void setVisible(boolean visible) {
        if (!visible) {
            switch (state) {
                case 1:
                case 2:
                    cursorX++;
                    break;
                case 3:
                case 4:
                    cursorX++;
                    break;
                case 5:
                    // Counting from the list step 7 passes through 11, which loads the chosen
                    // strings, and on to 15. When a language is set, the step jumps straight to
                    // 15.
                    if (PuttPuttGolfMIDlet.language == null)
                        cursorX++;
                    else
                        cursorX = 15;
                    break;
                case 6:
                    cursorX = 7;
                    break;
                case 7:
                    cursorX = 16;
                    break;
            }
            switch (cursorX) {
                case 1:
                    if (panelImage == null)
                        panelImage = SpriteLoader.loadImage(3074);
                    dirty = false;
                    break;
                case 2:
                    if (panelImage == null)
                        panelImage = SpriteLoader.loadImage(3073);
                    dirty = false;
                    break;
                case 7:
                    // Creates the highlight rectangle, view and list if missing, and hands the
                    // list to setupLanguages. It then computes one row position per entry and
                    // moves the highlight to selectedHole's row.
                    if (GolfGameScreen.painter == null)
                        GolfGameScreen.painter = new Rect();
                    if (scoreView == null)
                        scoreView = new ScoreView();
                    if (courseData == null)
                        courseData = new IntList();
                    PuttPuttGolfMIDlet.setupLanguages(courseData);
                    holeSlots = scoreView.computeSlots(courseData.size);
                    ScoreView.drawHoleIndex(holeSlots, selectedHole);
                    dirty = false;
                    break;
                case 11:
                    if (PuttPuttGolfMIDlet.language == null)
                        game.loadStrings(pendingChoice);
                    break;
                case 15:
                    // Loads the font bank once and reads string 1, which state 5 draws centred.
                    if (game.fontBuffer == null)
                        game.fontBuffer = SpriteLoader.loadSprites(1024);
                    courseName = game.getString(1);
                    game.setFont(game.fontBuffer);
                    dirty = false;
                    break;
                case 16:
                    // Loads the title and footer images for state 7; sound effect 0 plays only
                    // with sound enabled.
                    if (titleImage == null)
                        titleImage = SpriteLoader.loadImage(3075);
                    if (footerImage == null)
                        footerImage = SpriteLoader.loadImage(3072);
                    if (SoundManager.enabled)
                        GameScreen.sound.playEffect(0);
                    dirty = false;
                    break;
            }
        } else
            setState(state);
        if (!dirty) {
            loaded = false;
            SpriteLoader.reset();
        }
        GameScreen.initialized = false;
        game.frameTimer.reset();
    }

    protected final void init() {
        lastTime += game.frameTimer.elapsed;
        // idleTicks grows only while loaded is clear, that is while the state is on screen, so the
        // splash timeouts count display time alone.
        if (!loaded)
            idleTicks += game.frameTimer.delta;
        else
            idleTicks = 0;
        switch (state) {
            case 1:
                if (idleTicks >= FixedMath.fromString("3.0")) {
                    setActive(false);
                    setState(3);
                }
                break;
            case 3:
                if (idleTicks >= FixedMath.fromString("3.0")) {
                    setActive(false);
                    // The language list is shown only when no language has been set.
                    if (PuttPuttGolfMIDlet.language == null)
                        setState(6);
                    else
                        setState(5);
                }
                break;
            case 5:
                if (loaded) {
                    setActive(false);
                    setState(7);
                }
                break;
            case 6:
                if (loaded) {
                    setActive(false);
                    setState(5);
                    // Setting dirty after setState keeps loaded set over several update calls, so
                    // setVisible can step cursorX through string and font loading.
                    dirty = true;
                }
                break;
            case 7:
                if (loaded) {
                    setActive(false);
                    // Hands over by setting sceneState to 1 and calling updateScene. Clearing
                    // loaded stops update from reloading this state.
                    game.sceneState = 1;
                    game.updateScene();
                    loaded = false;
                }
                break;
        }
    }

    protected final void update() {
        if (loaded) {
            selected = false;
            idleTicks = 0;
            setVisible(false);
        }
    }

    /**
     * Records the new state and sets loaded, so the next update loads that state's resources.
     */
    private void setState(int val) {
        if (val < 0 && val >= 24)
            return;
        loaded = true;
        state = (byte) val;
    }

    /**
     * Only states 5, 6 and 7 react to keys. A handled key sets loaded, which init takes as leaving
     * the state.
     */
    protected final void handleKey(int val) {
        switch (state) {
            case 5:
                if (GameScreen.leftPressed)
                    SoundManager.enabled = true;
                else
                    if (GameScreen.rightPressed)
                        SoundManager.enabled = false;
                    else
                        return;
                break;
            case 6:
                if (game.wasPressed((byte) 6) ||
                    game.wasPressed((byte) 24)) {
                    // Codes 6 or 24 move to the next row and 1 or 18 to the previous one, wrapping
                    // at both ends. Example with three entries: 3 goes to 1, and 1 goes to 3. Both
                    // only move the highlight and return.
                    selectedHole++;
                    if (selectedHole > courseData.size)
                        selectedHole = 1;
                    ScoreView.drawHoleIndex(holeSlots, selectedHole);
                    return;
                } else
                    if (game.wasPressed((byte) 1) ||
                        game.wasPressed((byte) 18)) {
                        selectedHole--;
                        if (selectedHole <= 0)
                            selectedHole = courseData.size;
                        ScoreView.drawHoleIndex(holeSlots, selectedHole);
                        return;
                    } else
                        if (GameScreen.leftPressed || GameScreen.upPressed || GameScreen.firePressed)
                            pendingChoice = PuttPuttGolfMIDlet.getStringTable(courseData, selectedHole - 1);
                        else
                            return;
                break;
            case 7:
                if (GameScreen.upPressed || GameScreen.firePressed)
                    break;
                else
                    return;
            default:
                return;
        }
        loaded = true;
    }

    protected final void paint(Graphics graphics) {
        // Each frame starts from a full fill, so nothing from the previous state remains.
        if (!loaded) {
            graphics.setColor(0xFFC400);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            switch (state) {
                case 1:
                case 2:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // (width - w) >> 1 centres the image because subtraction binds tighter than
                    // the shift; anchor 20 is TOP|LEFT.
                    graphics.drawImage(panelImage, screenWidth -
                                    panelImage.getWidth() >> 1, screenHeight -
                                    panelImage.getHeight() >> 1,
                            20);
                    break;
                case 3:
                case 4:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(panelImage, screenWidth -
                                    panelImage.getWidth() >> 1, screenHeight -
                                    panelImage.getHeight() >> 1,
                            20);
                    break;
                case 5:
                    game.setFont(game.fontBuffer);
                    game.drawText(graphics, courseName, screenWidth - game.
                            stringWidth(courseName) >> 1, screenHeight >> 1, 20);
                    game.drawButtonHints(3, 4, graphics, game.fontBuffer);
                    break;
                case 6:
                    scoreView.drawPlayers(graphics, courseData, holeSlots);
                    game.drawButtonHints(PuttPuttGolfMIDlet.languageCodes[selectedHole - 1], 30,
                            graphics, game.fontBuffer);
                    break;
                case 7:
                    graphics.drawImage(titleImage, screenWidth -
                                    titleImage.getWidth() >> 1, screenHeight -
                                    titleImage.getHeight() >> 1, 20);
                    graphics.setColor(0);
                    graphics.fillRect(0, screenHeight - footerImage.getHeight(), screenWidth,
                            footerImage.getHeight());
                    graphics.drawImage(footerImage, screenWidth - footerImage.getWidth() >> 1,
                            screenHeight - footerImage.getHeight(), 20);
                    // animTime accumulates frame time. The prompt shows below 500 and hides until
                    // 800, when it wraps to 0, which makes it blink.
                    animTime += game.frameTimer.elapsed;
                    if (animTime < 500) {
                        game.setFont(game.fontBuffer);
                        int h = game.stringWidth(game.getString(28)) + 10;
                        int h1 = game.getFontHeight();
                        // The box is the text width plus 10 wide and one font line high, sitting
                        // two and a quarter footer heights above the bottom. Example: a 320-high
                        // screen with a 40-high footer puts it at y 230.
                        scrollArea.setBounds(screenWidth - h >> 1, screenHeight - (footerImage.getHeight() << 1) - (footerImage.getHeight() >> 2), h, h1);
                        GameScreen.drawRectFrame(graphics, scrollArea);
                        game.drawText(graphics, game.getString(28), screenWidth >> 1, scrollArea.y, 17);
                    }
                    if (animTime >= 800)
                        animTime = 0;
                    break;
            }
        }
    }
}
