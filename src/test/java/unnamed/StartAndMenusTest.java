/*
 * Drives the game on an emulated phone through its start sequence, main menu, help and about
 * panels, exit paths and a turned screen, checking reflected game fields and screenshots. The
 * tests run in name order, and Golf is closed once after the last one. Each test gets its Phone
 * from Golf, presses keys, and waits on Golf's await helpers before it asserts. The helpers at the
 * end read the menu's item list and dialog text, and count pure white or pure black pixels in a
 * screenshot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Starting the game, its menus, leaving it, and the phone turned; in the order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenusTest {
    /**
     * Runs once after all six tests, not after each, so Golf's cleanup is shared by the whole
     * class.
     */
    @AfterClass
    public static void end() {
        Golf.close();
    }

    private static int cursor(Phone p) {
        // Reads the menu object's selectedIndex through Number, so any boxed integral type works.
        // On the main menu the four entries sit at indexes 1 to 4.
        return ((Number) p.get(Golf.menus(p), "selectedIndex")).intValue();
    }

    /** Splash 3074, splash 3073, the language list (the JAD names two), the sound prompt, the title. */
    @Test
    public void test1StartsThroughSplashesLanguageSoundPromptAndTitle() {
        Phone p = Golf.fresh();
        List<Integer> seen = new ArrayList<Integer>();
        List<BufferedImage> splashes = new ArrayList<BufferedImage>();
        // Polls until state 6 is ready. Each poll appends a positive state only when it differs
        // from the last one recorded, so repeats collapse: 1,1,3,3,6 becomes [1,3,6]. Zero and
        // negative states are ignored.
        Golf.await(p, "the language list", 20000, () -> {
            int s = Golf.startState(p);
            if (s > 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != s)) {
                seen.add(s);
            }
            // The size check takes one shot per splash state. On state 1, seen=[1] and splashes is
            // empty, so a shot is taken. Later polls have 1<1 false. When state 3 arrives,
            // seen=[1,3] and 1<2 takes the second shot. The two frames let the splash draw first.
            if ((s == 1 || s == 3) && Golf.ready(p) && splashes.size() < seen.size()) {
                p.frames(2);
                splashes.add(p.screenshot());
            }
            return s == 6 && Golf.ready(p);
        });
        // Exactly these three states, in this order: any other positive state in between fails the
        // test.
        assertEquals(Arrays.asList(1, 3, 6), seen);
        assertEquals(2, splashes.size());
        assertFalse("two different splash screens", Arrays.equals(pixels(splashes.get(0)), pixels(splashes.get(1))));

        // Text 1 is read before a language is picked. DOWN then FIRE choose the second entry of
        // the list.
        String englishPrompt = Golf.text(p, 1);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        Golf.awaitStart(p, 5);
        assertNotEquals("Français chosen: the prompt is no longer English", englishPrompt, Golf.text(p, 1));

        // STAR answers yes to the sound prompt, and state 7 must follow before the static enabled
        // flag is read.
        p.press(Phone.STAR);
        Golf.awaitStart(p, 7);
        assertTrue("sound on after yes (*)", p.getBoolean("unnamed.SoundManager", "enabled"));
        p.press(Phone.FIRE);
        Golf.awaitMenu(p, 0);
        // The phone's error list must be empty, compared through its string form.
        assertEquals("[]", p.errors().toString());
    }

    /** The main menu moves with up/down and 2/8, chooses with fire, 5 and *, goes back with #. */
    @Test
    public void test2MainMenuMovesChoosesAndGoesBack() {
        Phone p = Golf.atMainMenu();
        Object menu = p.get(Golf.menus(p), "subMenu");
        assertEquals("Play, Options, Help, About (no more games without UNITYGAMECATALOG)",
                Arrays.asList(10, 12, 13, 14), entries(p, menu));
        // The cursor starts on the first entry. DOWN and NUM8 move it the same way, so DOWN, 8, 8,
        // 2 go 1→2→3→4→3.
        assertEquals(1, cursor(p));
        p.press(Phone.DOWN);
        assertEquals(2, cursor(p));
        p.press(Phone.NUM8);
        assertEquals(3, cursor(p));
        p.press(Phone.NUM8);
        p.press(Phone.NUM2);
        assertEquals(3, cursor(p));
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.UP);
        // From entry 3, two UPs reach 1, and a third wraps round to 4.
        assertEquals("up from the first entry wraps to the last", 4, cursor(p));

        // FIRE on entry 4 opens menu 4. POUND returns to menu 0 with the cursor still on that
        // entry.
        p.press(Phone.FIRE);
        Golf.awaitMenu(p, 4);
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 0);
        assertEquals("back on the entry left", 4, cursor(p));
        // UP moves to entry 3, and NUM5 chooses it like FIRE, opening menu 3.
        p.press(Phone.UP);
        p.press(Phone.NUM5);
        Golf.awaitMenu(p, 3);
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 0);
        // Two UPs from entry 3 reach entry 1, and STAR chooses it, opening menu 7.
        p.press(Phone.UP, Phone.UP);
        p.press(Phone.STAR);
        Golf.awaitMenu(p, 7);
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 0);

        // POUND on the main menu asks the quit question, and a second POUND declines it, so the
        // MIDlet must still be running.
        p.press(Phone.POUND);
        Golf.await(p, "the quit question", 5000, () -> Golf.text(p, 15).equals(Golf.dialogText(p)));
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 0);
        assertFalse(p.destroyed());
    }

    /** Help's four pages turned with fire, then About with the version. */
    @Test
    public void test3HelpPagesAndAboutWithVersion() {
        Phone p = Golf.atMainMenu();
        Golf.choose(p, 13);
        Golf.awaitMenu(p, 3);
        List<String> pages = new ArrayList<String>();
        // Five reads for four pages: the fifth read shows whether the pages wrap round to the
        // first. The two frames after FIRE let the panel redraw.
        for (int i = 0; i < 5; i++) {
            pages.add(panelText(p));
            p.press(Phone.FIRE);
            p.frames(2);
        }
        // Only the first twenty characters of the first page are compared with text 51.
        assertTrue(pages.get(0), pages.get(0).startsWith(Golf.text(p, 51).substring(0, 20)));
        assertEquals(Golf.text(p, 52), pages.get(1));
        assertEquals(Golf.text(p, 53), pages.get(2));
        assertEquals(Golf.text(p, 54), pages.get(3));
        assertEquals("after page 4 the help starts again", pages.get(0), pages.get(4));
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 0);

        Golf.choose(p, 14);
        Golf.awaitMenu(p, 4);
        assertTrue(panelText(p), panelText(p).contains("1.0.4"));
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 0);
    }

    /** Exit and its confirmation save and end the MIDlet; the next start is not a first start. */
    @Test
    public void test4ExitSavesAndEnds() {
        Phone p = Golf.atMainMenu();
        // Reads firstTime from the static saveData object. It is true on a fresh start.
        assertTrue("a first start", (Boolean) p.get(p.get("unnamed.GameScreen", "saveData"), "firstTime"));
        p.press(Phone.POUND);
        Golf.await(p, "the quit question", 5000, () -> Golf.text(p, 15).equals(Golf.dialogText(p)));
        // STAR answers yes to the quit question, and the MIDlet must then report itself destroyed
        // within five seconds.
        p.press(Phone.STAR);
        p.waitUntil("the MIDlet ended", 5000, p::destroyed);

        // The same Phone is started again, so the saved data must come from the exit above. The
        // test waits until saveData exists and a screen is showing.
        p.restart();
        Golf.await(p, "the saved data read", 10000, () -> p.get("unnamed.GameScreen", "saveData") != null
                && Golf.screen(p) >= 0);
        assertFalse("the exit saved: not a first start",
                (Boolean) p.get(p.get("unnamed.GameScreen", "saveData"), "firstTime"));
        assertFalse(p.log().contains("FIRST TIME"));
    }

    /** With UNITYGAMECATALOG the menu offers more games, which opens that address and ends the game. */
    @Test
    public void test5MoreGamesOpensTheCatalogAndEnds() {
        String url = "http://games.example.com/more";
        // The catalog address goes in as a start property. This puts entry 118 on the main menu.
        Phone p = Golf.fresh("UNITYGAMECATALOG", url);
        Golf.toMainMenu(p);
        Golf.choose(p, 118);
        Golf.await(p, "the leave question", 5000, () -> Golf.text(p, 119).equals(Golf.dialogText(p)));
        p.press(Phone.STAR);
        p.waitUntil("the MIDlet ended", 5000, p::destroyed);
        // The address must have been requested exactly once, with nothing else requested.
        assertEquals(Arrays.asList(url), p.platformRequests());
    }

    /** Turned wider than at start, the game shows its two "turn the phone" lines until turned back. */
    @Test
    public void test6TurnedPhoneShowsTwoLinesUntilTurnedBack() {
        Phone p = Golf.atMainMenu();
        // Swaps width and height, so the screen becomes wider than at start. Four frames let the
        // game redraw.
        p.resize(Phone.HEIGHT, Phone.WIDTH);
        p.frames(4);
        BufferedImage turned = p.screenshot();
        assertEquals(Phone.HEIGHT, turned.getWidth());
        // Splits the screenshot at its middle row. Each half must hold at least one pure white
        // pixel, and over nine tenths of all pixels must be pure black.
        int half = turned.getHeight() / 2;
        assertTrue("a line of text above the middle", lit(turned, 0, half) > 0);
        assertTrue("a line of text from the middle down", lit(turned, half, turned.getHeight()) > 0);
        assertTrue("on black", dark(turned) > turned.getWidth() * turned.getHeight() * 9 / 10);
        p.press(Phone.DOWN);
        // DOWN while turned must leave the cursor on entry 1.
        assertEquals("no menu keys while turned", 1, cursor(p));

        p.resize(Phone.WIDTH, Phone.HEIGHT);
        p.frames(4);
        // Back in the start shape, fewer than half the pixels may be pure black, so the black turn
        // screen is gone.
        assertTrue("the lines are gone", dark(p.screenshot()) < Phone.WIDTH * Phone.HEIGHT / 2);
        Golf.awaitMenu(p, 0);
        assertEquals(1, cursor(p));
    }

    /**
     * Copies only the first size entries of the items array, since the array may be longer than
     * the list.
     */
    private static List<Integer> entries(Phone p, Object list) {
        int[] items = (int[]) p.get(list, "items");
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < (Integer) p.get(list, "size"); i++) {
            out.add(items[i]);
        }
        return out;
    }

    private static String panelText(Phone p) {
        // Follows menus → dialog → textBox → text to reach the text shown on the open panel.
        return (String) p.get(p.get(p.get(Golf.menus(p), "dialog"), "textBox"), "text");
    }

    private static int[] pixels(BufferedImage image) {
        // Reads the whole image, row by row, into a new array with the image width as scan size.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** White pixels in rows from..to. */
    private static int lit(BufferedImage image, int from, int to) {
        int n = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Masks off alpha, so a pixel counts only when its RGB is exactly white.
                n += (image.getRGB(x, y) & 0xffffff) == 0xffffff ? 1 : 0;
            }
        }
        return n;
    }

    private static int dark(BufferedImage image) {
        int n = 0;
        for (int v : pixels(image)) {
            // Masks off alpha, so a pixel counts only when its RGB is exactly black.
            n += (v & 0xffffff) == 0 ? 1 : 0;
        }
        return n;
    }
}
