/*
 * Lays out and draws a score table panel on a MIDP canvas for one player entry. setup must run
 * before paint. It picks a layout mode from GameScreen.ballIndex and type, loads the sprite font
 * and background once, and gathers the values. It then sizes a frame centred above a text footer,
 * places the cell grid inside it and cuts the caption to the frame width. paint draws the frame, a
 * checkerboard grid, row numbers and one of three table bodies from offset onward. select scrolls
 * rows through GameScreen and copies the new base into offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreTablePanel {
    private GameScreen owner;
    private Image background;
    private ActorState table;
    private Rect highlight;
    /**
     * setup resets cellHeight to 15 or 10 before measuring, so these starting values matter only
     * before the first setup.
     */
    private int cellWidth = 24;
    private int cellHeight = 10;
    /**
     * Inset between the grid border and its cells; setup sets it to 2.
     */
    private int margin;
    /**
     * Top-left corner of the grid, placed inside highlight by setup.
     */
    private int originX;
    private int originY;
    /**
     * Layout passed to heightFor and widthFor: 0 for the summary, 1 and 2 for the nine-row tables.
     */
    private byte mode;
    private ValueList valueList;
    private int[] scoresA;
    private int[] scoresB;
    /**
     * Index of the first row shown in the scrolling tables, copied from GameScreen.rangeBase.
     */
    private int offset;
    private int type;
    private String label;
    private ImageSprite[] sprites;

    public ScoreTablePanel(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * With sprites and background null, the next setup loads them again.
     */
    public final void release() {
        this.highlight = null;
        this.scoresA = null;
        this.scoresB = null;
        this.sprites = null;
        this.background = null;
    }

    /**
     * Two rows for layout 0 and nine rows (header, seven values, totals) for the others, plus a
     * margin on each side. With cellHeight 10 and margin 2 this gives 24 or 94; an unknown layout
     * returns -1.
     */
    private int heightFor(int layout) {
        switch(layout) {
        case 0:
            return (this.cellHeight << 1) + (this.margin << 1);
        case 1:
            return this.cellHeight * 9 + (this.margin << 1);
        case 2:
            return this.cellHeight * 9 + (this.margin << 1);
        default:
            return -1;
        }
    }

    /**
     * Four columns for layouts 0 and 1 and three for layout 2, plus margins. With cellWidth 24 and
     * margin 2 this gives 100 or 76; an unknown layout returns -1.
     */
    private int widthFor(int layout) {
        switch(layout) {
        case 0:
            return (this.cellWidth << 2) + (this.margin << 1);
        case 1:
            return (this.cellWidth << 2) + (this.margin << 1);
        case 2:
            return this.cellWidth * 3 + (this.margin << 1);
        default:
            return -1;
        }
    }

    /**
     * Fills every field paint reads and rewrites GameScreen statics: panelTextHeight, maxRange,
     * the arrow flags and, for ballIndex 1 with type 1, selectedHole.
     */
    public final void setup(int type, Player[] models, int index) {
        this.type = type;
        this.offset = 0;
        this.margin = 2;
        if (this.highlight != null) {
            this.highlight = null;
        }

        if (this.sprites == null) {
            this.sprites = SpriteLoader.loadSprites(1025);
        }

        if (this.background == null) {
            this.background = SpriteLoader.loadImage(2051);
        }

        // The font height depends on the sprite set, so it is read after the lazy load above.
        GameScreen.panelTextHeight = this.owner.loadFontHeight(this.sprites);
        GameScreen.maxRange = 7;
        switch(GameScreen.ballIndex) {
        case 0:
            // With ballIndex 0, only type 1 builds the summary below; other types use the
            // three-column table.
            if (this.type != 1) {
                this.mode = 2;
            } else {
                Player model = models[index];
                byte ball = GameScreen.ballIndex;
                if (this.valueList != null) {
                    // empty the previous list before dropping it
                    for(int pos = 0; pos < this.valueList.size; ++pos) {
                        ValueList list = this.valueList;
                        list.checkIndex(pos);
                        int tail = list.size - pos - 1;
                        if (tail > 0) {
                            System.arraycopy(list.items, pos + 1, list.items, pos, tail);
                        }

                        list.size--;
                        list.items[list.size] = null;
                    }

                    this.valueList = null;
                }

                // Each value array starts at 100, which the painters show as "-". It is
                // overwritten only from a best record whose storedRange is not 100.
                this.valueList = new ValueList(3, (byte)0);
                int[] valuesB = new int[1];
                int[] valuesA = new int[1];
                int[] valuesC = new int[1];
                int[] totals = new int[2];
                totals[0] = 0;
                totals[1] = 0;

                for(int pos = 0; pos <= 0; pos = 1) {
                    valuesB[0] = 100;
                    valuesA[0] = 100;
                    valuesC[0] = 100;
                }

                byte last = 0;
                if (ball == 0) {
                    last = model.mainIndex;
                }

                for(byte pos = 0; pos <= last; ++pos) {
                    model.clearFrames();
                    model.loadBest(GameScreen.ballIndex);
                    // totals[0] sums the storedLimit values and totals[1] the storedRange values
                    // taken from the records read.
                    if (ball == 0 && model.storedRange != 100) {
                        valuesB[pos] = model.storedLimit;
                        valuesA[pos] = model.storedRange;
                        valuesC[pos] = model.storedVolume;
                        totals[0] += valuesB[pos];
                        totals[1] += valuesA[pos];
                    }
                }

                this.valueList.add(valuesB);
                this.valueList.add(valuesA);
                this.valueList.add(valuesC);
                this.valueList.add(totals);
                this.scoresA = (int[])this.valueList.get(0);
                this.scoresB = (int[])this.valueList.get(1);
                this.valueList.get(2);
                this.valueList.get(3);
                this.mode = 0;
                this.cellHeight = 15;
            }

            this.cellWidth = 24;
            break;
        case 1:
            if (this.type == 1) {
                // The scrolling table marks the row that matches selectedHole, so it is read from
                // the frame just loaded for the current level.
                models[index].clearFrames();
                models[index].loadFrame(GameScreen.ballIndex);
                GameScreen.selectedHole = models[index].sideValues[GameScreen.currentLevel];
            }

            this.mode = 1;
            this.cellWidth = 24;
            break;
        default:
            break;
        }

        this.table = models[index].currentFrame();
        // A total still equal to 100 is shown as missing, so the player's totals are refreshed
        // before painting.
        if (this.table != null && (this.table.totalPar == 100 || this.table.totalOverPar == 100)) {
            models[index].updateTotals(this.table);
        }

        GameScreen.showRightArrow = false;
        GameScreen.showLeftArrow = false;
        // Only the scrolling tables (any type but 1, or ballIndex 1) get arrows and a row offset;
        // the summary keeps offset 0.
        if (this.table != null && (this.type != 1 || GameScreen.ballIndex == 1)) {
            GameScreen.updateArrows(0);
            this.offset = GameScreen.rangeBase;
            if (GameScreen.rangeBase == 0) {
                GameScreen.showLeftArrow = false;
            }

            if (GameScreen.rangeEnd - GameScreen.rangeBase == GameScreen.maxRange) {
                GameScreen.showRightArrow = false;
            }

            this.offset = GameScreen.rangeBase;
        }

        // Space kept below the frame for text. A text height of 12 gives 12 + 3 + 8 - 3 = 20
        // pixels.
        int footerHeight = GameScreen.textHeight + (GameScreen.textHeight >> 2) + 8;
        int padX;
        // Canvases at most 150 pixels high get no horizontal padding and padY -1. The check below
        // can only push padY lower, so they always get the compact frame.
        if (GameScreen.canvasHeight > 150) {
            padX = 4;
        } else {
            padX = 0;
        }

        int padY;
        if (GameScreen.canvasHeight > 150) {
            padY = 15;
        } else {
            padY = -1;
        }

        footerHeight -= 3;
        // cellHeight is fixed here, before heightFor sizes the frame, so the measurements match
        // the rows paint draws.
        if (GameScreen.ballIndex == 0 && this.type == 1) {
            this.cellHeight = 15;
        } else {
            this.cellHeight = 10;
        }

        int freeHeight = GameScreen.canvasHeight - footerHeight - this.heightFor(this.mode) - 8;
        int freeWidth = GameScreen.canvasWidth - this.widthFor(this.mode);
        // Padding that does not fit shrinks to half the free space minus 8. That can turn negative
        // and select the compact frame.
        if (freeHeight < (padY << 1) + 8) {
            padY = (freeHeight >> 1) - 8;
        }

        if (freeWidth < padX << 1) {
            padX = (freeWidth >> 1) - 8;
        }

        // Without vertical padding, a tall canvas fills the height above the footer less 8. A
        // short one wraps the grid tightly, with 8 extra pixels except in layout 0.
        if (padY < 0) {
            if (GameScreen.canvasHeight > 150) {
                this.highlight = new Rect(this.widthFor(this.mode) + (padX << 1), GameScreen.canvasHeight - footerHeight - 8);
            } else {
                this.highlight = new Rect(this.widthFor(this.mode) + (padX << 1), this.heightFor(this.mode) + (this.mode != 0 ? 8 : 0));
            }
        } else {
            this.highlight = new Rect(this.widthFor(this.mode) + (padX << 1), this.heightFor(this.mode) + (padY << 1) + 8);
        }

        // Shifts bind after subtraction, so this is (canvasWidth - width) / 2; canvas 176 and
        // frame 108 give x = 34.
        this.highlight.x = GameScreen.canvasWidth - this.highlight.width >> 1;
        int maxBottom = GameScreen.canvasHeight - footerHeight;
        // Centres the frame vertically, moves it down 8 pixels, then clamps its bottom to the
        // footer top. With canvas 208, frame 132 and footer 20, bottom is 38 + 8 + 132 = 178,
        // under 188, so y becomes 46.
        int bottom = (GameScreen.canvasHeight - this.highlight.height >> 1) + 8 + this.highlight.height;
        if (bottom > maxBottom) {
            bottom -= bottom - maxBottom;
        }

        this.highlight.y = bottom - this.highlight.height;
        if (this.type == 1 && GameScreen.ballIndex != 1) {
            // The grid is centred horizontally. On a tall canvas it ends 8 pixels above the frame
            // bottom, leaving room above it for the caption. In the example, originX = 34 + (108 -
            // 100) / 2 = 38 and originY = 46 + 132 - 94 - 8 = 76.
            this.originX = this.highlight.x + (this.highlight.width - this.widthFor(this.mode) >> 1);
            if (GameScreen.canvasHeight > 150) {
                this.originY = this.highlight.y + (this.highlight.height - this.heightFor(this.mode) - 8);
            } else {
                this.originY = this.highlight.y;
            }
        } else {
            this.originX = this.highlight.x + (this.highlight.width - this.widthFor(this.mode) >> 1);
            if (GameScreen.canvasHeight > 150) {
                this.originY = this.highlight.y + (this.highlight.height - this.heightFor(this.mode) - 8);
            } else {
                this.originY = this.highlight.y;
            }
        }

        if (GameScreen.currentHole != -1) {
            this.label = (new StringBuffer(String.valueOf(this.owner.getString(23)))).append(": ").append(GameScreen.holes[GameScreen.currentHole].name).toString();
        } else {
            this.label = "";
        }

        this.owner.setFont(this.sprites);

        // shorten the label until it fits into the frame
        for(int width = this.owner.stringWidth(this.label); width > this.highlight.width; width = this.owner.stringWidth(this.label)) {
            this.label = this.label.substring(0, this.label.length() - 1);
        }

    }

    /**
     * Reads highlight, sprites and the origins set by setup, so setup must have run first.
     */
    public final void paint(Graphics graphics) {
        GameScreen.drawRectFrame(graphics, this.highlight);
        int width = this.widthFor(this.mode);
        int height = this.heightFor(this.mode);
        // The margins are smaller than a cell, so integer division recovers the counts: 100 / 24 =
        // 4 columns and 94 / 10 = 9 rows.
        int columns = width / this.cellWidth;
        int rows = height / this.cellHeight;
        int left = this.originX + this.margin;
        int top = this.originY + this.margin;

        for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
                // Row parity and column parity together pick one of four fill colours, giving a
                // checkerboard.
                if (row % 2 == 0) {
                    if (column % 2 == 0) {
                        graphics.setColor(16707743);
                        graphics.fillRect(left + column * this.cellWidth, top + row * this.cellHeight, this.cellWidth, this.cellHeight);
                    } else {
                        graphics.setColor(16757760);
                        graphics.fillRect(left + column * this.cellWidth, top + row * this.cellHeight, this.cellWidth, this.cellHeight);
                    }
                } else if (column % 2 == 0) {
                    graphics.setColor(16709845);
                    graphics.fillRect(left + column * this.cellWidth, top + row * this.cellHeight, this.cellWidth, this.cellHeight);
                } else {
                    graphics.setColor(16768768);
                    graphics.fillRect(left + column * this.cellWidth, top + row * this.cellHeight, this.cellWidth, this.cellHeight);
                }
            }
        }

        int frameX = left - this.margin;
        int frameY = top - this.margin;
        graphics.setColor(13801728);
        // Two rounded outlines one pixel apart form a two-pixel border around the grid.
        graphics.drawRoundRect(frameX, frameY, width - 1, height - 1, 8, 8);
        graphics.drawRoundRect(frameX + 1, frameY + 1, width - 3, height - 3, 8, 8);
        this.owner.setFont(this.sprites);
        // Shifts bind after addition, so the header text sits (cellHeight + panelTextHeight) / 2
        // below the grid top, less 2. Later rows add whole multiples of cellHeight.
        int textY = this.originY + this.margin + (this.cellHeight + GameScreen.panelTextHeight >> 1) - 2;
        int textX = this.originX + (this.cellWidth >> 1);
        // Row numbers count from offset + 1, so with offset 3 the seven rows read 4 to 10.
        if (this.type == 2 || GameScreen.ballIndex == 1) {
            ++textX;

            for(int row = 0; row < GameScreen.maxRange; ++row) {
                int number = row + 1 + this.offset;
                String text = (new StringBuffer()).append(number).toString();
                if (number == GameScreen.selectedHole + 1) {
                    // small red marker in front of the selected row
                    int markerX = this.originX + this.margin;
                    // Four one-pixel columns of heights 7, 5, 3 and 1, each one pixel further
                    // right and down, form a small triangle centred in the row.
                    int markerY = this.originY + this.margin + (row + 1) * this.cellHeight + (this.cellHeight - 7 >> 1) - 2 + 3;

                    for(int step = 0; step < 4; ++step) {
                        graphics.setColor(16711680);
                        graphics.fillRect(markerX + step, markerY + step, 1, 7 - (step << 1));
                    }
                }

                this.owner.drawText(graphics, text, textX, textY + (row + 1) * this.cellHeight, 65);
            }
        }

        // ballIndex 0 draws the three-column table for type 2 and the summary otherwise; ballIndex
        // 1 draws the table with icons.
        switch(GameScreen.ballIndex) {
        case 0:
            if (this.type == 2) {
                if (this.table != null) {
                    this.paintTable(graphics, textX, textY);
                }
                break;
            }

            this.paintSummary(graphics, textX, this.originY + (this.margin << 1) + (this.cellHeight - GameScreen.panelTextHeight >> 1) + 2);
            break;
        case 1:
            if (this.table != null) {
                this.paintTableWithIcons(graphics, textX, textY);
            }
            break;
        default:
            break;
        }

        GameScreen.drawArrows(graphics, this.highlight.y + this.highlight.height, -1);
    }

    /**
     * Draws one data row with three labelled columns from scoresA and scoresB, "-" for 100, and a
     * header image plus health icon in the fourth column.
     */
    private void paintSummary(Graphics graphics, int x, int y) {
        y -= 2;
        ++x;
        if (GameScreen.canvasHeight > 150) {
            this.owner.drawText(graphics, this.label, GameScreen.canvasWidth >> 1, this.highlight.y + (this.originY - this.highlight.y - GameScreen.panelTextHeight >> 1), 17);
        }

        this.owner.drawText(graphics, this.owner.getString(101), x, y - this.margin, 17);
        this.owner.drawText(graphics, this.owner.getString(64), x + this.cellWidth, y - this.margin, 17);
        this.owner.drawText(graphics, this.owner.getString(102), x + 2 * this.cellWidth, y - this.margin, 17);
        // Anchor 20 is TOP|LEFT, so subtracting half the image width from the column's middle
        // centres the image in the fourth column.
        graphics.drawImage(this.background, this.originX + this.margin + 3 * this.cellWidth + (this.cellWidth - this.background.getWidth() >> 1) - 1, this.originY + this.margin, 20);
        y -= 2;

        for(int row = 1; row <= 1; ++row) {
            this.owner.drawText(graphics, (new StringBuffer(String.valueOf(row))).toString(), x, y + row * this.cellHeight, 17);
            if (this.scoresA[row - 1] == 100) {
                this.owner.drawText(graphics, "-", x + this.cellWidth, y + row * this.cellHeight, 17);
            } else {
                this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.scoresA[row - 1]))).toString(), x + this.cellWidth, y + row * this.cellHeight, 17);
            }

            if (this.scoresB[row - 1] == 100) {
                this.owner.drawText(graphics, "-", x + 2 * this.cellWidth, y + row * this.cellHeight, 17);
            } else {
                this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.scoresB[row - 1]))).toString(), x + 2 * this.cellWidth, y + row * this.cellHeight, 17);
            }
        }

        byte health = GameScreen.holes[GameScreen.currentHole].health;
        if (health != 100) {
            // x is a column centre, so subtracting half the icon width centres it; health icons
            // sit three slots into scratchBuffer.
            int iconX = x + 3 * this.cellWidth - (this.owner.scratchBuffer[health + 3].getWidth() >> 1);
            int iconY = y + this.cellHeight - 2;
            iconY += 3;
            this.owner.scratchBuffer[health + 3].drawAt(graphics, iconX, iconY, 0);
            return;
        }

        this.owner.drawText(graphics, "-", x + 3 * this.cellWidth, y + this.cellHeight, 17);
    }

    /**
     * Header row, one row per visible entry starting at offset, and a totals row at maxRange + 1
     * cells down.
     */
    private void paintTable(Graphics graphics, int x, int y) {
        if (GameScreen.canvasHeight > 150) {
            this.owner.drawText(graphics, this.label, GameScreen.canvasWidth >> 1, this.highlight.y + (this.originY - this.highlight.y - GameScreen.panelTextHeight >> 1), 17);
        }

        this.owner.drawText(graphics, this.owner.getString(94), x + 1, y - 1, 65);
        this.owner.drawText(graphics, this.owner.getString(64), x + this.cellWidth + 1, y - 1, 65);
        this.owner.drawText(graphics, this.owner.getString(102), x + 2 * this.cellWidth + 1, y - 1, 65);
        this.owner.drawText(graphics, this.owner.getString(100), x + 1, y - 1 + (GameScreen.maxRange + 1) * this.cellHeight, 65);

        for(int row = 0; row < GameScreen.maxRange; ++row) {
            this.owner.drawText(graphics, (new StringBuffer(String.valueOf(GameScreen.levelData[row + this.offset]))).toString(), x + this.cellWidth, y + (row + 1) * this.cellHeight - 1, 65);
            // Whether a dash is drawn depends on holeStrokes, while the number shown comes from
            // holeOverPar.
            if (this.table.holeStrokes[row + this.offset] == 100) {
                this.owner.drawText(graphics, "-", x + 2 * this.cellWidth, y + (row + 1) * this.cellHeight - 1, 65);
            } else {
                this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.table.holeOverPar[row + this.offset]))).toString(), x + 2 * this.cellWidth, y + (row + 1) * this.cellHeight - 1, 65);
            }
        }

        this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.table.totalPar))).toString(), x + this.cellWidth, y - 1 + (GameScreen.maxRange + 1) * this.cellHeight, 65);
        this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.table.totalOverPar))).toString(), x + 2 * this.cellWidth + 1, y + (GameScreen.maxRange + 1) * this.cellHeight - 1, 65);
    }

    /**
     * Adds a fourth column to the paintTable layout, with a medal icon per row and the current
     * hole's trophy icon in the totals row.
     */
    private void paintTableWithIcons(Graphics graphics, int x, int y) {
        if (GameScreen.canvasHeight > 150) {
            this.owner.drawText(graphics, this.label, GameScreen.canvasWidth >> 1, this.highlight.y + (this.originY - this.highlight.y - GameScreen.panelTextHeight >> 1), 17);
        }

        this.owner.drawText(graphics, this.owner.getString(94), x, y - 1, 65);
        this.owner.drawText(graphics, this.owner.getString(64), x + this.cellWidth, y - 1, 65);
        this.owner.drawText(graphics, this.owner.getString(102), x + 2 * this.cellWidth, y - 1, 65);
        graphics.drawImage(this.background, this.originX + this.margin + 3 * this.cellWidth + (this.cellWidth - this.background.getWidth() >> 1), this.originY + this.margin, 20);
        this.owner.drawText(graphics, this.owner.getString(100), x, y - 1 + (GameScreen.maxRange + 1) * this.cellHeight, 65);
        if (this.table != null) {
            for(int row = 0; row < GameScreen.maxRange; ++row) {
                this.owner.drawText(graphics, (new StringBuffer(String.valueOf(GameScreen.levelData[row + this.offset]))).toString(), x + this.cellWidth, y + (row + 1) * this.cellHeight - 1, 65);
                if (this.table.holeOverPar[row + this.offset] != 100) {
                    this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.table.holeOverPar[row + this.offset]))).toString(), x + 2 * this.cellWidth, y + (row + 1) * this.cellHeight - 1, 65);
                } else {
                    this.owner.drawText(graphics, "-", x + 2 * this.cellWidth, y + (row + 1) * this.cellHeight - 1, 65);
                }

                if (this.table.holeMedals[row + this.offset] != 100) {
                    // Every medal icon is centred using the size of scratchBuffer[0]. The icon
                    // itself is indexed directly by holeMedals, while trophy icons sit three slots
                    // further on.
                    int iconX = x + 3 * this.cellWidth - (this.owner.scratchBuffer[0].getWidth() >> 1);
                    int iconY = this.originY + this.margin + (row + 1) * this.cellHeight + (this.cellHeight - this.owner.scratchBuffer[0].getHeight() >> 1);
                    this.owner.scratchBuffer[this.table.holeMedals[row + this.offset]].drawAt(graphics, iconX, iconY, 0);
                } else {
                    this.owner.drawText(graphics, "-", x + 3 * this.cellWidth, y + (row + 1) * this.cellHeight, 65);
                }
            }

            this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.table.totalPar))).toString(), x + this.cellWidth, y - 1 + (GameScreen.maxRange + 1) * this.cellHeight, 65);
            this.owner.drawText(graphics, (new StringBuffer(String.valueOf(this.table.totalOverPar))).toString(), x + 2 * this.cellWidth, y - 1 + (GameScreen.maxRange + 1) * this.cellHeight, 65);
            byte bonus = GameScreen.holes[GameScreen.currentHole].getTrophy();
            // A trophy value of 100 leaves this totals cell empty instead of drawing a dash.
            if (bonus != 100) {
                int iconX = x + 3 * this.cellWidth - (this.owner.scratchBuffer[bonus + 3].getWidth() >> 1);
                int iconY = y + (GameScreen.maxRange + 1) * this.cellHeight - (this.owner.scratchBuffer[bonus + 3].getHeight() >> 1) - 4;
                this.owner.scratchBuffer[bonus + 3].drawAt(graphics, iconX, iconY, 0);
            }

        }
    }

    /**
     * Up passes a count of 1 and direction 1, down a count of 9 and direction 2, to
     * GameScreen.updateArrows. The resulting rangeBase becomes offset for the next paint.
     */
    public final void select(boolean up) {
        if (this.type != 1 || GameScreen.ballIndex == 1) {
            if (up) {
                GameScreen.rangeCount = 1;
                GameScreen.updateArrows(1);
            } else {
                GameScreen.rangeCount = 9;
                GameScreen.updateArrows(2);
            }

            // Same edge checks as setup: the left arrow hides at base 0 and the right arrow when
            // the span equals maxRange.
            if (GameScreen.rangeBase == 0) {
                GameScreen.showLeftArrow = false;
            }

            if (GameScreen.rangeEnd - GameScreen.rangeBase == GameScreen.maxRange) {
                GameScreen.showRightArrow = false;
            }

            this.offset = GameScreen.rangeBase;
        }
    }
}
