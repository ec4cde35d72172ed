package unnamed;

import javax.microedition.lcdui.Graphics;

import main.PuttPuttGolfMIDlet;

/**
 * TextPanel - Controls text display panels used in the game.
 *
 * <p>Manages a scrollable text area with a frame, title, optional scroll arrows,
 * and page indicator. Supports both localized string messages and raw text with
 * embedded line breaks.</p>
 */
public final class TextPanel {
    /** Reference to the parent game screen. */
    private GameScreen host;

    /** Rendered text layout (word-wrapped lines). */
    private TextLayout textBox;

    /** Panel bounds (position and size on screen). */
    private Rect bounds;

    /** Title/header text. */
    private String message;

    /** Scroll arrow indicators. */
    private ImageSprite[] arrowSprites;

    /** Font sprites for body text rendering. */
    private ImageSprite[] tiles;

    /** Panel dimensions in pixels. */
    private int panelWidth;
    private int panelHeight;

    /** Number of visible text lines and pixel height per line. */
    private int visibleLines;
    private int lineHeight;

    /** Vertical scroll offset in pixels. */
    private int scrollOffset;

    /** Horizontal padding in pixels between the frame and the text. */
    private int padding;

    /** Bottom margin in pixels below the text area. */
    private int bottomMargin;

    /** Text drawing layout parameters. */
    private int textTop;  // Y offset from panel top where text starts
    private int originX, originY;  // Panel top-left corner position

    /** True if content exceeds visible area (should show arrows). */
    private boolean scrollable;

    /**
     * Creates a TextPanel attached to the specified game screen.
     *
     * @param host the parent GameScreen
     */
    public TextPanel(GameScreen host) {
        // The panel takes 75% of the canvas width and 65% of its height; a 240 by 320 canvas gives
        // 180 by 208.
        this.panelWidth = GameScreen.canvasWidth * 75 / 100;
        this.panelHeight = GameScreen.canvasHeight * 65 / 100;
        this.visibleLines = 10;
        this.lineHeight = 0;
        this.scrollOffset = 0;
        this.scrollable = false;
        this.padding = 6;
        this.bottomMargin = 8;
        this.host = host;
        init();
    }

    /**
     * Initializes panel resources (loads font tiles) and resets the scroll state.
     */
    private void init() {
        if (this.tiles == null)
            this.tiles = SpriteLoader.loadSprites(1025);
        // Font tiles load once, but the shared panel text height is recomputed on every call.
        GameScreen.panelTextHeight = this.host.loadFontHeight(this.tiles);

        // Reset scroll and arrow state
        this.scrollOffset = 0;
        this.scrollable = false;
    }

    /**
     * Renders the text panel to the graphics context.
     *
     * <p>Draws the frame, title, text content (scrolled), and arrow indicators.</p>
     *
     * @param g graphics context to render into
     */
    public final void paint(Graphics g) {
        // Draw frame
        GameScreen.drawRectFrame(g, this.bounds);

        // Switch to title font
        this.host.setFont(this.host.fontBuffer);

        if (this.message != null) {
            // Draw title text
            this.host.drawText(g, this.message, GameScreen.canvasWidth >> 1, this.bounds.y + padding, 17);

            this.host.setFont(this.tiles);
            // Draw page indicator for specific titles
            if (this.message.toUpperCase().compareTo(this.host.getString(14).toUpperCase()) == 0) {
                this.host.drawText(g, GameScreen.rangeOffset + "/" + 2, this.bounds.x + this.bounds.width - (padding >> 1),
                        this.bounds.y + padding, 24);
            } else if (this.message.toUpperCase().compareTo(this.host.getString(13).toUpperCase()) == 0) {
                this.host.drawText(g, GameScreen.rangeOffset + "/" + 4, this.bounds.x + this.bounds.width - (padding >> 1),
                        this.bounds.y + padding, 24);
            }
        }

        this.host.setFont(this.tiles);

        // Draw text with clipping to panel bounds (scrolled)
        g.setClip(this.bounds.x + padding, this.bounds.y + this.textTop,
                this.bounds.width - (padding << 1),
                this.lineHeight * this.visibleLines);

        this.textBox.draw(g, this.bounds.x + padding, this.bounds.y + this.textTop + this.scrollOffset, 4);
        if (GameScreen.showLeftArrow)
            this.drawArrow(g, 0, (GameScreen.canvasWidth >> 1) - (this.arrowSprites[0].width >> 1),
                        this.bounds.y + this.bounds.height - ((this.arrowSprites[0].height << 1) + (this.arrowSprites[0].height >> 1)));
        if (GameScreen.showRightArrow)
            this.drawArrow(g, 1, (GameScreen.canvasWidth >> 1) + (this.arrowSprites[0].width >> 1),
                        this.bounds.y + this.bounds.height - ((this.arrowSprites[0].height << 1) + (this.arrowSprites[0].height >> 1)));

        // drawArrow replaces the text clip, so the clip is reset to the whole canvas for later
        // drawing.
        g.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
    }

    /**
     * Calculates the panel layout (origin position and bounds).
     */
    private void layout() {
        // Center the panel on screen
        this.originX = GameScreen.canvasWidth - this.panelWidth >> 1;
        this.originY = GameScreen.canvasHeight - this.panelHeight >> 1;

        // Bounds are set only on the first call; later texts reuse the same position and size.
        if (this.bounds == null) {
            this.bounds = new Rect();
            this.bounds.setBounds(this.originX, this.originY, this.panelWidth, this.panelHeight);
        }
    }

    /**
     * Displays a panel with a localized message (string table ID).
     *
     * <p>Loads the specified string from BaseCanvas's string table and displays it with an optional title.</p>
     *
     * @param stringID string table ID
     * @param title optional title text (or null for no title)
     */
    public final void showMessage(int stringID, String title) {
        // Calculate text area offset based on whether title is present
        if (title != null) {
            // With a title, text starts 1.5 title font heights down; a height of 12 gives 18.
            this.textTop = this.host.loadFontHeight(this.host.fontBuffer) +
                          (this.host.loadFontHeight(this.host.fontBuffer) >> 1);
        } else {
            this.textTop = 8;
        }

        this.message = title;

        // Create text layout
        this.textBox = this.host.getTextBox(this.textBox);
        this.loadArrows();

        this.host.setFont(tiles);
        this.lineHeight = this.host.getFontHeight();
        // lineHeight must be nonzero here. For example, 208 - (18 + 8) = 182, divided by a line
        // height of 14, gives 13 visible lines.
        this.visibleLines = (this.panelHeight - (this.textTop + this.bottomMargin)) / this.lineHeight;
        this.init();

        // Get localized text
        StringBuffer text;
        if (stringID == 55) {
            String aboutText = "PuttPuttGolf " + this.host.getString(55);
            text = new StringBuffer(aboutText);
        } else if (stringID == 51) {
            String infoText = this.host.getString(stringID);

            // Insert strings 125 and 126, order depending on the key setting
            if (PuttPuttGolfMIDlet.motoKeys) {
                infoText = GameScreen.formatText(infoText, this.host.getString(126));
                infoText = GameScreen.formatText(infoText, this.host.getString(125));
            } else {
                infoText = GameScreen.formatText(infoText, this.host.getString(125));
                infoText = GameScreen.formatText(infoText, this.host.getString(126));
            }

            text = new StringBuffer(infoText);
        } else {
            text = new StringBuffer(this.host.getString(stringID));
        }

        // Replace <br> with newline characters
        replaceAll(text, "<br>", "\n");

        // Layout text with word-wrapping
        this.textBox.layout(text.toString(), this.panelWidth - (this.padding << 1) );

        // Check if scrolling is needed
        if (this.lineHeight * this.textBox.getLineCount() > this.lineHeight * this.visibleLines) {
            this.scrollable = true;
            GameScreen.showLeftArrow = false;
            GameScreen.showRightArrow = true;
        } else {
            this.scrollable = false;
            GameScreen.showLeftArrow = false;
            GameScreen.showRightArrow = false;
        }

        // Runs last so that bounds exist before paint().
        this.layout();
    }

    /**
     * Displays a panel with raw text (with <br> for line breaks).
     *
     * <p>Displays arbitrary text without localization lookup.</p>
     *
     * @param text raw text to display (may include <br> for line breaks)
     * @param title optional title text (or null for no title)
     */
    public final void showText(String text, String title) {
        // Calculate text area offset based on whether title is present
        if (title != null) {
            this.textTop = this.host.loadFontHeight(this.host.fontBuffer) +
                          (this.host.loadFontHeight(this.host.fontBuffer) >> 1);
        } else {
            this.textTop = 8;
        }

        this.message = title;

        // Create text layout
        this.textBox = this.host.getTextBox(this.textBox);
        this.loadArrows();

        this.host.setFont(this.tiles);
        this.lineHeight = this.host.getFontHeight();
        this.visibleLines = (this.panelHeight - (this.textTop + this.bottomMargin)) / this.lineHeight;
        this.init();

        // Replace <br> with newline characters
        StringBuffer sb = new StringBuffer(text);
        replaceAll(sb, "<br>", "\n");

        // Layout text with word-wrapping
        this.textBox.layout(sb.toString(), this.panelWidth - (this.padding << 1) );

        // Check if scrolling is needed
        if (this.lineHeight * this.textBox.getLineCount() > this.lineHeight * this.visibleLines) {
            this.scrollable = true;
            GameScreen.showLeftArrow = false;
            GameScreen.showRightArrow = true;
        } else {
            // Recenter text vertically if not scrolling
            this.textTop = this.panelHeight - this.lineHeight *
                          this.textBox.getLineCount() >> 1;
            this.scrollable = false;
            GameScreen.showLeftArrow = false;
            GameScreen.showRightArrow = false;
        }

        this.layout();
    }

    /**
     * Scrolls the text by one line.
     *
     * @param up true to scroll back toward the top, false to scroll further down
     */
    public final void scroll(boolean up) {
        // Offset is 0 at the top and falls to -(lineHeight * (lines - visibleLines)); 20 lines of
        // 14 pixels with 13 visible stop at -98. The left arrow means more text above, the right
        // arrow more below.
        if (!this.scrollable) {
            return;
        }

        if (up) {
            // Move text down (toward the top of the content)
            this.scrollOffset += this.lineHeight;
            if (this.scrollOffset >= 0) {
                // Reached top
                this.scrollOffset = 0;
                GameScreen.showRightArrow = true;
                GameScreen.showLeftArrow = false;
            } else {
                GameScreen.showLeftArrow = true;
                GameScreen.showRightArrow = true;
            }
        } else {
            // Move text up (toward the end of the content)
            this.scrollOffset -= this.lineHeight;
            if (this.scrollOffset <= -(this.lineHeight * (this.textBox.getLineCount() - this.visibleLines))) {
                // Reached bottom
                GameScreen.showRightArrow = false;
                GameScreen.showLeftArrow = true;
                this.scrollOffset = -(this.lineHeight * (this.textBox.getLineCount() - this.visibleLines));
            } else {
                GameScreen.showLeftArrow = true;
                GameScreen.showRightArrow = true;
            }
        }
    }

    /**
     * Draws a scroll arrow at the specified position.
     *
     * @param g graphics context
     * @param arrowIndex 0 for left arrow, 1 for right arrow
     * @param x x coordinate
     * @param y y coordinate
     */
    private void drawArrow(Graphics g, int arrowIndex, int x, int y) {
        // Clip and draw use the same box, centered on x and one arrow height below y.
        g.setClip(x - (this.arrowSprites[arrowIndex].getWidth() >> 1),
                y + this.arrowSprites[arrowIndex].getHeight(),
                this.arrowSprites[arrowIndex].getWidth(),
                this.arrowSprites[arrowIndex].getHeight());

        this.arrowSprites[arrowIndex].drawAt(g,
                                    x - (this.arrowSprites[arrowIndex].getWidth() >> 1),
                                    y + this.arrowSprites[arrowIndex].getHeight(),
                                    0);
    }

    /**
     * Loads arrow sprites (only if not yet loaded).
     */
    private void loadArrows() {
        if (this.arrowSprites == null) {
            this.arrowSprites = SpriteLoader.loadSprites(4096);
        }
    }

    /**
     * Default constructor (unused, typically instantiated with parent reference).
     */
    private TextPanel() {
        super();
    }

    /**
     * Replaces all occurrences of a search string with a replacement string.
     *
     * @param sb StringBuffer to modify
     * @param searchStr string to find and replace
     * @param replaceStr replacement string
     */
    private static void replaceAll(StringBuffer sb, String searchStr, String replaceStr) {
        int searchLen;
        // An empty search string would match at every position without advancing, so the buffer is
        // left unchanged.
        if ((searchLen = searchStr.length()) == 0) {
            return;
        }

        int replaceLen = replaceStr.length();
        int index = indexOf(sb, searchStr, 0);

        while (index != -1) {
            sb.delete(index, index + searchLen);
            sb.insert(index, replaceStr);
            // Search resumes after the inserted text, so a replacement containing the search
            // string is not matched again. For example, "a<br>b" matches at 1, becomes "a\nb", and
            // resumes at 2.
            index = indexOf(sb, searchStr, index + replaceLen);
        }
    }

    /**
     * Finds the index of a substring within a StringBuffer.
     *
     * @param haystack StringBuffer to search
     * @param needle string to find
     * @param startIndex index to start searching from
     * @return index of first occurrence, or -1 if not found
     */
    private static int indexOf(StringBuffer haystack, String needle, int startIndex) {
        int haystackLen = haystack.length();
        int needleLen = needle.length();

        // Past the end, an empty needle matches at the length and any other needle fails, as with
        // String.indexOf.
        if (startIndex >= haystackLen) {
            return needleLen == 0 ? haystackLen : -1;
        }

        if (startIndex < 0) {
            startIndex = 0;
        }

        if (needleLen == 0) {
            return startIndex;
        }

        char firstChar = needle.charAt(0);
        // This is the last start that leaves room for the needle; haystack length 5 and needle
        // length 4 give 1.
        int maxStartIndex = haystackLen - needleLen;

        // Search for matching substring
        for (int i = startIndex; i <= maxStartIndex; ++i) {
            if (haystack.charAt(i) != firstChar) {
                // Find next occurrence of first character
                while (++i <= maxStartIndex &&
                       haystack.charAt(i) != firstChar);
            }

            // Check if rest of substring matches
            if (i <= maxStartIndex) {
                boolean matches = true;
                // The first character already matched, so checking resumes at needle index 1 for
                // the remaining needleLen - 1 characters.
                int startI = i + 1;
                int endI = startI + needleLen - 1;
                int needleI = 1;

                while (startI < endI && matches) {
                    matches = haystack.charAt(startI) == needle.charAt(needleI);
                    ++startI;
                    ++needleI;
                }

                if (matches) {
                    return i;
                }
            }
        }

        return -1;
    }
}
