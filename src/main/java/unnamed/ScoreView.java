/*
 * Lays out and draws a vertically centred list of text rows with a highlight bar. computeSlots
 * gives each row's y position, and drawHoleIndex moves the shared GolfGameScreen.painter rectangle
 * onto a 1-based row. drawPlayers paints that highlight, then draws every row centred, adding an
 * on/off word to three setting labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreView {
    GameScreen game;
    Rect viewport;

    public ScoreView() {
        game = GameScreen.getInstance();
        // The view spans the canvas width and the canvas height minus one and a half text lines.
        if (viewport == null) {
            viewport = new Rect(GameScreen.canvasWidth, GameScreen.canvasHeight -
                 (GameScreen.textHeight + (GameScreen.textHeight >> 1)));

            viewport.setPosition(0, 0);
        }
    }

    public final int[] computeSlots(int count) {
        // An empty list still yields two slots.
        if (count == 0)
            count = 2;
        int[] slots = new int[count];
        int divisions = count + 1;
        int minSpacing = GameScreen.textHeight;
        int maxSpacing = GameScreen.textHeight + (GameScreen.textHeight >> 1);
        int rawSpacing = viewport.height / divisions;
        // Spacing is the height split into count + 1 parts, clamped between one and one and a half
        // text lines. Example: height 280, textHeight 16 and count 3 give 70, clamped to 24. The
        // block is then 24*2 + 4 = 52 high, so the rows sit at 114, 138 and 162.
        int spacing = rawSpacing > maxSpacing ? maxSpacing : rawSpacing <
                minSpacing ? minSpacing : rawSpacing;
        int totalHeight = spacing * (divisions - 2) + (GameScreen.textHeight >> 2);
        int y0 = viewport.height - totalHeight >> 1;
        for (int i = 0; i < count; i++)
            slots[i] = y0 + spacing * i;
        return slots;
    }

    public final void drawPlayers(Graphics graphics, IntList courseData, int[] holeSlots) {
        game.setFont(game.fontBuffer);
        // The highlight is painted first so the text lands on top, and only when there are rows.
        if (courseData.size > 0) {
            GolfGameScreen.painter.fillFrame(graphics, 16580352);
            GolfGameScreen.painter.drawFrame(graphics, 113151);
        }

        for (int i = 0; i < courseData.size; i++) {
            int id = courseData.items[i];

            // Labels are matched by text against strings 16, 40 and 39. They gain string 17 when
            // SoundManager.enabled, vibrationOn or effectsOn is set, and string 18 otherwise.
            // Every row is centred in the view width at its slot.
            if (game.getString(id).compareTo(game.
                                            getString(16)) == 0) {
                if (SoundManager.enabled) {
                    game.drawText(graphics, (new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(17)).toString(), viewport.width -
                            game.stringWidth((new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(17)).toString()) >> 1, holeSlots[i], 20);
                } else {
                    game.drawText(graphics, (new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(18)).toString(), viewport.width -
                            game.stringWidth((new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(18)).toString()) >> 1, holeSlots[i], 20);
                }
                continue;
            }
            if (game.getString(id).compareTo(game.
                                            getString(40)) == 0) {
                if (GameScreen.vibrationOn) {
                    game.drawText(graphics, (new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(17)).toString(), viewport.width -
                            game.stringWidth((new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(17)).toString()) >> 1, holeSlots[i], 20);
                } else {
                    game.drawText(graphics, (new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(18)).toString(), viewport.width -
                            game.stringWidth((new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(18)).toString()) >> 1, holeSlots[i], 20);
                }
                continue;
            }
            if (game.getString(id).compareTo(game.
                                            getString(39)) == 0) {
                if (GameScreen.effectsOn) {
                    game.drawText(graphics, (new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(17)).toString(), viewport.width -
                            game.stringWidth((new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(17)).toString()) >> 1, holeSlots[i], 20);
                } else {
                    game.drawText(graphics, (new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(18)).toString(), viewport.width -
                            game.stringWidth((new StringBuffer()).append(
                            game.getString(id)).append(" ").append(game.getString(18)).toString()) >> 1, holeSlots[i], 20);
                }
            } else {
                game.drawText(graphics, game.getString(id), viewport.width -
                        game.stringWidth(game.getString(id)) >> 1, holeSlots[i], 20);
            }
        }
    }

    public static void drawHoleIndex(int[] holeSlots, int hole) {
        // hole is 1-based and must be at least 1; a value past the last slot falls back to row 1.
        if (holeSlots.length < hole)
            hole = 1;
        int rowHeight = GameScreen.textHeight;
        int w = GameScreen.canvasWidth - 10;
        // The bar is inset 5 pixels on each side and is one text line high.
        GolfGameScreen.painter.setBounds(5, holeSlots[hole - 1], w, rowHeight);
    }

}
