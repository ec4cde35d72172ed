/*
 * Each test starts its own game from the JAD with a few entries changed, reaches into it by
 * reflection and presses keys on the first screens. The start scene is always element 0 of the
 * scene manager's sprites, and its state field says which screen is up. One test calls the static
 * BaseCanvas.keyIndex directly with a table of phone codes. The others wait for a scene state,
 * press keys, and check the list cursor, the scene state, the chosen language's text, the sound
 * setting and that the phone logged no errors.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The phone's keys as the game's key codes (1 up, 2 left, 5 right, 6 down, 8 fire, 16..25 the digits,
 * 10 '*' and 3 '#', the game's soft keys; 27 and 29 the phone's own soft keys), and what they do on the
 * first screens that wait for them.
 */
public class KeyCodesTest {
    /**
     * Unlike the check in waitForScene, this assumes the manager and its sprites already exist, so
     * call it only after waitForScene has passed.
     */
    private static Object scene(Phone phone) {
        Object manager = phone.get(phone.get("unnamed.GameScreen", "getInstance"), "sceneManager");
        return ((Object[]) phone.get(manager, "sprites"))[0];
    }

    private static int sceneField(Phone phone, String field) {
        return ((Number) phone.get(scene(phone), field)).intValue();
    }

    private static void waitForScene(Phone phone, int state) {
        // Right after start the manager or its sprites can still be null, hence the null checks; a
        // scene whose loaded flag is still true counts as not there yet.
        phone.waitUntil("scene state " + state, 20000, () -> {
            Object manager = phone.get(phone.get("unnamed.GameScreen", "getInstance"), "sceneManager");
            Object[] scenes = manager == null ? null : (Object[]) phone.get(manager, "sprites");
            return scenes != null && scenes[0] != null && ((Number) phone.get(scenes[0], "state")).intValue() == state
                    && !(Boolean) phone.get(scenes[0], "loaded");
        });
        // Two more frames run before the test presses keys on the new scene.
        phone.frames(2);
    }

    @Test
    public void eachPhoneKeyBecomesItsGameKeyCode() {
        try (Phone phone = Phone.start("LangList", "en-GB")) {
            GameCalls.loaded(phone);
            Object game = phone.get("unnamed.GameScreen", "getInstance");
            // Each pair is a phone key code and the game code keyIndex must return; 'a', -8 and 0
            // stand for keys the game does not know and must give -1.
            int[][] keys = {{Phone.UP, 1}, {Phone.LEFT, 2}, {Phone.RIGHT, 5}, {Phone.DOWN, 6}, {Phone.FIRE, 8},
                {Phone.STAR, 10}, {Phone.POUND, 3}, {Phone.SOFT1, 27}, {Phone.SOFT2, 29},
                {Phone.NUM0, 16}, {Phone.NUM5, 21}, {Phone.NUM9, 25}, {'a', -1}, {-8, -1}, {0, -1}};
            for (int[] k : keys) {
                assertEquals("key " + k[0], k[1], GameCalls.call(phone, "unnamed.BaseCanvas", "keyIndex", game, k[0]));
            }
        }
    }

    @Test
    public void onTheLanguageListOnlyMovingAndChoosingDoAnything() {
        try (Phone phone = Phone.start("LangList", "en-GB,fr-FR")) {
            waitForScene(phone, 6);
            // With two languages listed, the list cursor is kept in selectedHole and starts at 1,
            // the first entry.
            assertEquals(1, sceneField(phone, "selectedHole"));
            phone.press('#', '0', '7', 'a', Phone.SOFT1, Phone.SOFT2, Phone.LEFT, Phone.RIGHT);
            phone.frames(3);
            assertEquals("keys that mean nothing here", 1, sceneField(phone, "selectedHole"));
            assertEquals(6, sceneField(phone, "state"));
            // With only two entries, every move flips the cursor between 1 and 2: DOWN takes 1 to
            // 2, NUM8 takes 2 back to 1, UP from 1 wraps round to 2, NUM2 takes it to 1, and NUM8
            // takes it to 2 again.
            int[][] moves = {{Phone.DOWN, 2}, {Phone.NUM8, 1}, {Phone.UP, 2}, {Phone.NUM2, 1}, {Phone.NUM8, 2}};
            for (int[] m : moves) {
                phone.press(m[0]);
                phone.frames(2);
                assertEquals("after key " + m[0], m[1], sceneField(phone, "selectedHole"));
            }
            // The cursor is on entry 2, the second language given in LangList, so string 1 comes
            // out in French only if 5 chose it.
            phone.press(Phone.NUM5);
            waitForScene(phone, 5);
            assertEquals("Activer le son ?", GameCalls.call(phone, phone.get("unnamed.GameScreen", "getInstance"), "getString", 1));
            assertEquals("[]", phone.errors().toString());
        }
    }

    /** Answers the sound question with the key; true when the sound was turned on. */
    private static boolean answerSound(Phone phone, int key) {
        waitForScene(phone, 5);
        // DOWN and 0 must leave the question open, which the state check below proves.
        phone.press(Phone.DOWN, Phone.NUM0);
        phone.frames(2);
        assertEquals("keys that mean nothing here", 5, sceneField(phone, "state"));
        phone.press(key);
        waitForScene(phone, 7);
        // After the answer the scene moves on to state 7, and only then is the sound flag read.
        return phone.getBoolean("unnamed.SoundManager", "enabled");
    }

    @Test
    public void motoKeysSwapTheGamesTwoSoftKeys() {
        try (Phone phone = Phone.start("LangList", "en-GB")) {
            assertEquals("'#' is the right soft key: no", false, answerSound(phone, Phone.POUND));
        }
        // The same '#' key gives the opposite answer when MOTO_KEYS is set.
        try (Phone phone = Phone.start("LangList", "en-GB", "MOTO_KEYS", "yes")) {
            assertEquals("with MOTO_KEYS '#' is the left soft key: yes", true, answerSound(phone, Phone.POUND));
            assertEquals("[]", phone.errors().toString());
        }
    }
}
