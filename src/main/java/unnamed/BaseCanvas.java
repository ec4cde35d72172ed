package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.PuttPuttGolfMIDlet;

/**
 * BaseCanvas - the game's engine: the frame loop, the keys as byte codes,
 * the string table and font of the chosen language, drawing helpers and
 * the hole loader.
 *
 * <p>Key codes: 1 up, 2 left, 5 right, 6 down, 8 fire (the game actions),
 * 16..25 the digits 0..9, 10 the '*' key, 3 the '#' key, 27 and 29 the
 * device's soft keys.</p>
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    private static final int FRAME_TIME = 50;
    private static final int KEY_COUNT = 32;

    private MIDlet midlet;
    private Thread loop;
    private volatile boolean running;

    private final boolean[] held = new boolean[KEY_COUNT];
    private final boolean[] pressedLatch = new boolean[KEY_COUNT];
    private final boolean[] releasedLatch = new boolean[KEY_COUNT];
    private final boolean[] pressed = new boolean[KEY_COUNT];
    private final boolean[] released = new boolean[KEY_COUNT];

    /** The font that text is drawn and measured with. */
    public TextRenderer renderer = new TextRenderer();
    private String[] strings;

    public BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void processInput();

    public abstract void render(Graphics g);

    public abstract boolean handleLevelCommand(byte hole, int step);

    public abstract void setTileSet(int tileCount, int tileSet, int tileWidth, int tileHeight);

    public abstract void readTileType(int tile);

    public abstract void setMapSize(int mapWidth, int mapHeight);

    public abstract void setTile(int x, int y, int tile);

    public abstract void loadObjectFrames(int kind);

    public abstract void addObject(int kind, int x, int y);

    // ---- life cycle

    /**
     * 0 start, 1 shown, 2 hidden, 3 save and end the MIDlet.
     */
    public void handleStateChange(int state) {
        if (state == 3) {
            // The loop ends after the frame it is in.
            running = false;
            midlet.notifyDestroyed();
        }
    }

    public void showNotify() {
        // The first show starts the frame loop with state 0, and later shows send 1. running is
        // set before the thread starts so that run doesn't end at once.
        if (loop == null) {
            handleStateChange(0);
            running = true;
            loop = new Thread(this);
            loop.start();
        } else {
            handleStateChange(1);
        }
    }

    public void hideNotify() {
        handleStateChange(2);
    }

    public final void run() {
        while (running) {
            // A frame lasts at least FRAME_TIME, so there are at most 20 frames a second; a slow
            // frame is not made up.
            long start = System.currentTimeMillis();
            processInput();
            repaint();
            // serviceRepaints makes this frame's paint finish before the next processInput.
            serviceRepaints();
            long spent = System.currentTimeMillis() - start;
            if (spent < FRAME_TIME) {
                try {
                    // An interrupt only ends the wait early.
                    Thread.sleep(FRAME_TIME - spent);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected final void paint(Graphics g) {
        render(g);
    }

    /** Milliseconds a frame stands for. */
    public final int getFrameTime() {
        return FRAME_TIME;
    }

    /** Opens the "more games" address on the phone. */
    public final void openCatalog() throws Exception {
        midlet.platformRequest(PuttPuttGolfMIDlet.catalogUrl);
    }

    // ---- keys

    private static int keyIndex(Canvas canvas, int keyCode) {
        // Digits are checked before game actions, so a digit that also maps to a direction reads
        // as the digit.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 10;
            case KEY_POUND:
                return 3;
            // Only -6 and -7 are mapped as soft keys; other codes fall through to getGameAction.
            case -6:
                return 27;
            case -7:
                return 29;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code the device doesn't know, and
        // that counts as no key.
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        // The game actions keep their values 1, 2, 5, 6 and 8; anything else gives -1 and is
        // ignored.
        return action >= UP && action <= FIRE ? action : -1;
    }

    /**
     * The latch holds a press until the frame loop takes it in pollKeys.
     */
    protected final synchronized void keyPressed(int keyCode) {
        int key = keyIndex(this, keyCode);
        if (key >= 0) {
            held[key] = true;
            pressedLatch[key] = true;
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        int key = keyIndex(this, keyCode);
        if (key >= 0) {
            held[key] = false;
            releasedLatch[key] = true;
        }
    }

    /** Takes the presses and releases since the last frame as this frame's. */
    public final synchronized void pollKeys() {
        // Called once per frame, this lets a press and a release inside one frame both show in
        // that frame. wasPressed and wasReleased see only what is copied here.
        for (int i = 0; i < KEY_COUNT; i++) {
            pressed[i] = pressedLatch[i];
            released[i] = releasedLatch[i];
            pressedLatch[i] = false;
            releasedLatch[i] = false;
        }
    }

    /** Forgets the presses and releases not yet taken by a frame. */
    public final synchronized void clearKeys() {
        for (int i = 0; i < KEY_COUNT; i++) {
            pressedLatch[i] = false;
            releasedLatch[i] = false;
        }
    }

    /** Forgets which keys are held. */
    public final synchronized void resetKeyState() {
        for (int i = 0; i < KEY_COUNT; i++) {
            held[i] = false;
        }
    }

    /** The key went down in this frame. */
    public final boolean wasPressed(byte key) {
        return pressed[key];
    }

    /** The key went up in this frame. */
    public final boolean wasReleased(byte key) {
        return released[key];
    }

    /** The key is down. */
    public final boolean isHeld(byte key) {
        return held[key];
    }

    // ---- text

    /** Loads the string table of the language whose bank id is tableId. */
    public final void loadStrings(int tableId) {
        String text;
        try {
            text = new String(SpriteLoader.readBytes(tableId), "UTF-8");
        } catch (Exception e) {
            // Any failure to read or decode the table is reported as IllegalArgumentException.
            throw new IllegalArgumentException("no string table " + tableId);
        }
        Vector lines = new Vector();
        int start = 0;
        // A final '\n' adds no empty string at the end. A line's index is its string id, counting
        // from 0.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            StringBuffer buffer = new StringBuffer(line);
            // Scanning from the end keeps the positions below i unchanged by the replacement; a
            // backslash followed by n becomes a newline.
            for (int i = buffer.length() - 2; i >= 0; i--) {
                if (buffer.charAt(i) == '\\' && buffer.charAt(i + 1) == 'n') {
                    buffer.delete(i, i + 2);
                    buffer.insert(i, '\n');
                }
            }
            lines.addElement(buffer.toString());
            start = end + 1;
        }
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    /** The text of id in the current language, or null. */
    public final String getString(int id) {
        return strings != null && id >= 0 && id < strings.length ? strings[id] : null;
    }

    /** Draws text with the given glyph sprites, or the phone's font when there are none. */
    public final void setFont(ImageSprite[] glyphs) {
        renderer.setGlyphs(glyphs != null && glyphs.length > 0 ? glyphs : null);
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        int length = text.length();
        TextRenderer.copyToCharBuffer(text, 0, length);
        renderer.drawText(g, TextRenderer.charBuffer, 0, length, x, y, anchor);
    }

    public final int stringWidth(String text) {
        int length = text.length();
        TextRenderer.copyToCharBuffer(text, 0, length);
        return renderer.getTextWidth(TextRenderer.charBuffer, 0, length);
    }

    public final int getFontHeight() {
        return renderer.getHeight();
    }

    public static int parseNumber(String text) {
        return Integer.parseInt(text.trim());
    }

    // ---- drawing and sorting

    public static void drawRect(Graphics g, int x, int y, int width, int height) {
        // Graphics.drawRect covers width + 1 pixels, so this outline is exactly width by height.
        g.drawRect(x, y, width - 1, height - 1);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    public static void drawImageRegion(Image image, int x, int y, int width, int height, Graphics g, int toX, int toY) {
        g.drawRegion(image, x, y, width, height, 0, toX, toY, Graphics.TOP | Graphics.LEFT);
    }

    /** Sorts the first count values ascending. */
    public static void sortInts(int[] values, int count) {
        // This is an insertion sort, so equal values keep their order, and values from count on
        // are left untouched.
        for (int i = 1; i < count; i++) {
            int value = values[i];
            int j = i - 1;
            while (j >= 0 && values[j] > value) {
                values[j + 1] = values[j];
                j--;
            }
            values[j + 1] = value;
        }
    }

    /** The first index in 0..last whose value is not below key (last + 1 if none). */
    public static int binarySearch(int[] values, int last, int key) {
        int low = 0;
        int high = last;
        while (low <= high) {
            // + binds tighter than >>. For {2, 4, 4, 7} with last 3, key 4 gives 1 and key 8 gives
            // 4.
            int mid = low + high >> 1;
            if (values[mid] < key) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    // ---- size

    public final int getCanvasWidth() {
        return getWidth();
    }

    public final int getCanvasHeight() {
        return getHeight();
    }

    /** 1 the phone was turned: the game pauses; 2 turned back: the paused game waits for a key. */
    public final void setLayoutState(int state) {
        // State 1 is passed on as hidden (2), and any other state as shown (1).
        handleStateChange(state == 1 ? 2 : 1);
    }

    // ---- level loading

    /** Runs one step of loading hole; true once the hole is loaded. */
    public final boolean loadHoleStep(byte hole, int step) {
        return handleLevelCommand(hole, step);
    }

    // A hole is text, resource 46080 + hole (bank 45, src/main/rp/45/<hole>.txt). Its numbers
    // are read in order; whatever is not a digit separates them, so words may label them:
    //   tile image id, tile count, tile width, tile height
    //   the type of each tile, 1 to tile count (read by readTileType through nextHoleNumber)
    //   map columns, map rows, then one cell a number, row after row (0 empty, else tile
    //     1..count, plus 4096 to flip it top to bottom, 8192 to mirror it, 12288 for both)
    //   object count, then kind x y for each object

    /** The text of the hole being read, and where reading has got to. */
    private byte[] holeText;
    private final int[] holeAt = new int[1];

    public final void loadHole(int id) {
        holeText = SpriteLoader.readBytes(id);
        holeAt[0] = 0;
        int tileImage = nextHoleNumber(32);
        int tileCount = nextHoleNumber(32);
        int tileWidth = nextHoleNumber(32);
        int tileHeight = nextHoleNumber(32);
        // The reads follow the file's order. readTileType takes its numbers from the same text,
        // between the tile line and the map, so it must read exactly its own numbers.
        setTileSet(tileCount, tileImage, tileWidth, tileHeight);
        for (int i = 1; i <= tileCount; i++) {
            readTileType(i);
        }
        int columns = nextHoleNumber(32);
        int rows = nextHoleNumber(32);
        setMapSize(columns, rows);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                setTile(x, y, nextHoleNumber(32));
            }
        }
        int objects = nextHoleNumber(32);
        for (int i = 0; i < objects; i++) {
            int kind = nextHoleNumber(32);
            int x = nextHoleNumber(32);
            int y = nextHoleNumber(32);
            // Each object's frames are loaded before the object is added.
            loadObjectFrames(kind);
            addObject(kind, x, y);
        }
    }

    /** The next number of the hole being read (the bit count is not needed in text). */
    public final int nextHoleNumber(int bits) {
        // bits is not used.
        return nextNumber(holeText, holeAt);
    }

    /** Lets go of the hole's text once the hole is built. */
    public final void releaseHoleText() {
        // The hole's text stays after loadHole until this is called.
        holeText = null;
        holeAt[0] = 0;
    }

    /**
     * The next whole number in text from at[0] on, at[0] moved past it; whatever is not a
     * digit separates numbers. Also read by CourseData.
     */
    public static int nextNumber(byte[] text, int[] at) {
        int start = at[0];
        // '-' is a separator, so "-5" reads as 5 and a hole can't hold negative numbers.
        while (start < text.length && (text[start] < '0' || text[start] > '9')) {
            start++;
        }
        int end = start;
        while (end < text.length && text[end] >= '0' && text[end] <= '9') {
            end++;
        }
        at[0] = end;
        // With no digit left, or with more digits than an int holds, parseInt throws
        // NumberFormatException.
        return parseNumber(new String(text, start, end - start));
    }
}
