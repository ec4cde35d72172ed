package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Test steps shared by the play tests: where the game is, and the ways a player gets somewhere. */
final class Golf {
    /** The game the tests of this JVM share while it stays where the next test needs it. */
    private static Phone shared;

    private Golf() {
    }

    /** Ends the shared game, if any. */
    static void close() {
        // Shared is cleared before closing, so a close that throws cannot leave an ended game
        // shared.
        Phone p = shared;
        shared = null;
        if (p != null) {
            p.close();
        }
    }

    /** A new game from the JAD (with these JAD changes) and an empty record store; it becomes the shared one. */
    static Phone fresh(String... jad) {
        // At most one game runs at a time. The old one is ended before the new one starts.
        close();
        shared = Phone.start(jad);
        return shared;
    }

    private static boolean sharedAt(int screen, int state) {
        Phone p = shared;
        if (p == null || p.destroyed()) {
            return false;
        }
        int now = screen == 1 ? menuState(p) : holeState(p);
        // Cheats must be off too, because with cheats on '*' does the cheat instead of opening the
        // menu.
        return now == state && ready(p) && !dialogOpen(p) && !p.getBoolean("unnamed.GameScreen", "cheatEnabled");
    }

    /** The shared game at its main menu (cheats off), or a new one brought there. */
    static Phone atMainMenu() {
        if (sharedAt(1, 0)) {
            return shared;
        }
        Phone p = fresh();
        toMainMenu(p);
        return p;
    }

    /**
     * The shared game in a hole, at the tee or aiming (tutorial done, cheats as the last test left them); from the
     * main menu Play and Tournament bring it there; else a new game is brought to the tournament's first tee.
     */
    static Phone inHole() {
        Phone p = shared;
        // Reuse needs state 15 (tee) or 1 (aiming), with no tutorial message showing.
        if (p != null && !p.destroyed() && ready(p) && !dialogOpen(p)
                && (holeState(p) == 15 || holeState(p) == 1) && !(Boolean) p.get(hole(p), "showMessage")) {
            return p;
        }
        // From anywhere but the main menu, a new game is brought there before the tournament
        // starts.
        if (!sharedAt(1, 0)) {
            p = fresh();
            toMainMenu(p);
        }
        startTournament(shared);
        return shared;
    }

    /** In a hole: cheats on, then to the tee of hole n (0 the first): 9 and its number, or # when already there. */
    static void toTeeOf(Phone p, int n) {
        cheatsOn(p);
        if (holeNumber(p) != n) {
            // Two digits, one-based: n = 4 types "905".
            p.keys(String.format("9%02d", n + 1));
        } else if (holeState(p) != 15 || strokes(p) > 0) {
            p.press(Phone.POUND);
        }
        toTee(p);
        if (holeNumber(p) != n) {
            throw new AssertionError("not at hole " + (n + 1) + "; " + where(p));
        }
    }

    /** From a hole at the tee or aiming to the main menu: cheats off (else * is the cheat), the menu, yes. */
    static void quitToMainMenu(Phone p) {
        // Cheats must be off before '*' is pressed, or '*' does the cheat instead of opening the
        // menu.
        cheatsOff(p);
        p.press(Phone.STAR);
        awaitHole(p, 14);
        choose(p, 31);
        awaitDialog(p);
        p.press(Phone.STAR);
        awaitMenu(p, 0);
    }

    /** The bytes of the game's saved record id (Storage keeps record id in the store "save" + id), or null. */
    static byte[] record(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("save" + id, false);
            try {
                // A store's first record has id 1. An empty store gives null.
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // A store that does not exist yet, so nothing has been saved, also gives null.
            return null;
        }
    }

    /** Cheats on, typed on the in-game help page, unless they are on already. */
    static void cheatsOn(Phone p) {
        if (!p.getBoolean("unnamed.GameScreen", "cheatEnabled")) {
            typeCheatCode(p, "CHEAT ACTIVATED");
        }
    }

    /** Cheats off, unless they are off already. */
    static void cheatsOff(Phone p) {
        if (p.getBoolean("unnamed.GameScreen", "cheatEnabled")) {
            typeCheatCode(p, "CHEAT DE-ACTIVATED");
        }
    }

    static Object game(Phone p) {
        return p.get("unnamed.GameScreen", "getInstance");
    }

    private static Object scenes(Phone p) {
        return p.get(game(p), "sceneManager");
    }

    private static Object scene(Phone p, int i) {
        Object[] s = (Object[]) p.get(scenes(p), "sprites");
        // Sprites is null until the scene manager has any screen.
        return s == null ? null : s[i];
    }

    /** The screen in front: 0 start (GameScene), 1 menus (GolfGameScreen), 2 a hole (GolfScreen); -1 none yet. */
    static int screen(Phone p) {
        return (Integer) p.get(scenes(p), "current");
    }

    /** The GameScene's state (1, 3 splashes, 6 language, 5 sound, 7 title); -1 when it is not in front. */
    static int startState(Phone p) {
        // Read through Number because the state field is not read as an Integer.
        return screen(p) == 0 && scene(p, 0) != null ? ((Number) p.get(scene(p, 0), "state")).intValue() : -1;
    }

    /** GolfGameScreen's state when the menus are in front, else -1. */
    static int menuState(Phone p) {
        return screen(p) == 1 ? p.getInt("unnamed.GolfGameScreen", "state") : -1;
    }

    /** GolfScreen's state when a hole is in front, else -1. */
    static int holeState(Phone p) {
        return screen(p) == 2 ? p.getInt("unnamed.GolfScreen", "state") : -1;
    }

    static Object menus(Phone p) {
        return scene(p, 1);
    }

    static Object hole(Phone p) {
        return scene(p, 2);
    }

    /** The message box of the screen in front (the menus' or the hole's), or null. */
    static Object dialog(Phone p) {
        int s = screen(p);
        return s == 1 ? p.get(menus(p), "messageBox") : s == 2 ? p.get(hole(p), "hud") : null;
    }

    static boolean dialogOpen(Phone p) {
        Object d = dialog(p);
        return d != null && (Boolean) p.get(d, "active");
    }

    /** The text of the open message box, or null. */
    static String dialogText(Phone p) {
        Object d = dialog(p);
        if (d == null || !(Boolean) p.get(d, "active") || p.get(d, "content") == null) {
            return null;
        }
        return (String) p.get(p.get(d, "content"), "text");
    }

    static Object ball(Phone p) {
        return p.get(hole(p), "ball");
    }

    static int ballX(Phone p) {
        return (Integer) p.get(ball(p), "posX");
    }

    static int ballY(Phone p) {
        return (Integer) p.get(ball(p), "posY");
    }

    static int strokes(Phone p) {
        return (Integer) p.get(hole(p), "strokes");
    }

    /** The hole being played, 0 for the first. */
    static int holeNumber(Phone p) {
        return p.getInt("unnamed.GameScreen", "selectedHole");
    }

    static int par(Phone p, int hole) {
        // levelData holds one par byte per hole, index 0 for the first hole.
        return ((byte[]) p.get("unnamed.GameScreen", "levelData"))[hole];
    }

    /** The player's progress and results (GameScreen.holes[currentHole]). */
    static Object player(Phone p) {
        Object[] players = (Object[]) p.get("unnamed.GameScreen", "holes");
        return players[p.getInt("unnamed.GameScreen", "currentHole")];
    }

    /** The player's results of the mode being played (Player.currentFrame(): an ActorState), or null. */
    static Object results(Phone p) {
        Object[] buckets = (Object[]) p.get(p.get(player(p), "frames"), "buckets");
        // Only the chain of bucket 0 is walked, looking for the entry with key 0.
        for (Object e = buckets[0]; e != null; e = p.get(e, "next")) {
            if ((Integer) p.get(e, "key") == 0) {
                return p.get(e, "value");
            }
        }
        return null;
    }

    /** Per hole of the results: "holeStrokes" strokes, "holeOverPar" over par, "holeMedals" medal (100: none). */
    static byte[] results(Phone p, String which) {
        return (byte[]) p.get(results(p), which);
    }

    /** Text id of the string table in use (read from the table: Phone.call fails after 15 calls of one method). */
    static String text(Phone p, int id) {
        // Reading the array directly avoids a getString call, which fails after 15 calls through
        // Phone.call.
        return ((String[]) p.get(game(p), "strings"))[id];
    }

    /** The screen in front takes keys: loaded, painted, no change pending. */
    static boolean ready(Phone p) {
        Object sm = scenes(p);
        Object[] s = (Object[]) p.get(sm, "sprites");
        int cur = (Integer) p.get(sm, "current");
        // A pending index of 0 or more means a screen change is queued, so keys would reach the
        // wrong screen.
        if (s == null || cur < 0 || s[cur] == null || (Integer) p.get(sm, "pending") >= 0) {
            return false;
        }
        // The screen counts as ready only when dirty and loaded are false and finished is true.
        return !(Boolean) p.get(s[cur], "dirty") && (Boolean) p.get(s[cur], "finished")
                && !(Boolean) p.get(s[cur], "loaded");
    }

    static String where(Phone p) {
        if (p.destroyed()) {
            return "ended";
        }
        StringBuilder b = new StringBuilder("screen " + screen(p) + " start " + startState(p) + " menu " + menuState(p)
                + " hole " + holeState(p) + " ready " + ready(p) + " dialog " + dialogText(p));
        if (screen(p) == 2) {
            Object h = hole(p);
            b.append(" tutorial ").append(p.get(h, "showMessage")).append(" tip ").append(p.get(h, "message"))
                    .append(" hints ").append(p.get(h, "hintX")).append(',').append(p.get(h, "hintY"))
                    .append(" holeNo ").append(holeNumber(p));
        }
        return b.toString();
    }

    /** Waits until the condition holds; the failure tells where the game was then. */
    static void await(Phone p, String what, long ms, BooleanSupplier condition) {
        try {
            p.waitUntil(what, ms, condition);
        } catch (AssertionError e) {
            throw new AssertionError(what + " not reached; now " + where(p), e);
        }
    }

    static void awaitStart(Phone p, int state) {
        await(p, "start state " + state, 15000, () -> startState(p) == state && ready(p));
        // Two more frames let the reached state paint and settle before the next key.
        p.frames(2);
    }

    static void awaitMenu(Phone p, int state) {
        await(p, "menu state " + state, 15000, () -> menuState(p) == state && ready(p));
        p.frames(2);
    }

    /** Waits for a hole state with no message box up. */
    static void awaitHole(Phone p, int state) {
        await(p, "hole state " + state, 20000, () -> holeState(p) == state && ready(p) && !dialogOpen(p));
        p.frames(2);
    }

    static void awaitDialog(Phone p) {
        await(p, "a message", 10000, () -> ready(p) && dialogOpen(p));
        p.frames(2);
    }

    /** From the start of the MIDlet to the main menu: English, sound off, past the title. */
    static void toMainMenu(Phone p) {
        awaitStart(p, 6);
        // Fire takes the highlighted language, which is English when it is the only one offered.
        p.press(Phone.FIRE);
        awaitStart(p, 5);
        // '#' answers the sound question with no, leaving sound off.
        p.press(Phone.POUND);
        awaitStart(p, 7);
        p.press(Phone.FIRE);
        awaitMenu(p, 0);
    }

    /** Moves the cursor of a menu in front (menus or in-game) to the entry showing text id and chooses it with fire. */
    static void choose(Phone p, int id) {
        boolean inHole = screen(p) == 2;
        Object owner = inHole ? hole(p) : menus(p);
        Object list = p.get(owner, inHole ? "menuItems" : "subMenu");
        int[] items = (int[]) p.get(list, "items");
        int size = (Integer) p.get(list, "size");
        int at = -1;
        for (int i = 0; i < size; i++) {
            if (items[i] == id) {
                // The cursor is one-based. If the id appears twice, the last match is used.
                at = i + 1;
            }
        }
        if (at < 0) {
            throw new AssertionError("no entry " + id + " (" + text(p, id) + ") in the menu; " + where(p));
        }
        String cursor = inHole ? "selectedSlot" : "selectedIndex";
        // At most size presses, so a cursor that never reaches the entry cannot loop forever.
        for (int i = 0; i < size && ((Number) p.get(owner, cursor)).intValue() != at; i++) {
            p.press(Phone.DOWN);
        }
        if (((Number) p.get(owner, cursor)).intValue() != at) {
            throw new AssertionError("the cursor did not reach " + text(p, id) + "; " + where(p));
        }
        p.press(Phone.FIRE);
    }

    /** Waits for the tee of a hole (state 15) with no message up, skipping the tutorial with # when it asks. */
    static void toTee(Phone p) {
        await(p, "the tee", 25000, () -> {
            if (holeState(p) != 15 || !ready(p)) {
                return false;
            }
            Object h = hole(p);
            boolean tutorial = (Boolean) p.get(h, "showMessage");
            // An open box with usePosition false, or a tutorial tip with hintY 2, is asking to be
            // skipped.
            boolean asks = dialogOpen(p) ? !(Boolean) p.get(dialog(p), "usePosition")
                    : tutorial && p.get(h, "message") != null && ((Number) p.get(h, "hintY")).intValue() == 2;
            if (tutorial && asks) {
                p.press(Phone.POUND);
                // After '#' the condition is polled again, since the tip may be followed by
                // another.
                return false;
            }
            return !tutorial && !dialogOpen(p);
        });
        p.frames(2);
    }

    /** From the main menu into the first mode's (Tournament) hole, at its tee. */
    static void startTournament(Phone p) {
        choose(p, 10);
        awaitMenu(p, 7);
        choose(p, 21);
        toTee(p);
    }

    /** In a hole, at the tee or aiming: the in-game menu's help page, the code, back to play. */
    static void typeCheatCode(Phone p, String answer) {
        // The state to return to, 15 or 1, is saved before '*' leaves it.
        int back = holeState(p);
        p.press(Phone.STAR);
        awaitHole(p, 14);
        choose(p, 13);
        awaitHole(p, 12);
        p.keys("*27481#");
        await(p, "the answer " + answer, 5000, () -> answer.equals(dialogText(p)));
        awaitHole(p, 14);
        choose(p, 34);
        awaitHole(p, back);
    }

    /** The aim, in degrees. */
    static double aim(Phone p) {
        // The field is fixed point at 4096 per degree: 368640 is 90°.
        return p.getInt("unnamed.GolfScreen", "shotAngle") / 4096.0;
    }

    /** Aiming (state 1): turns the aim (left: counter-clockwise, right: clockwise) until it reaches degrees. */
    static void turnTo(Phone p, double degrees) {
        // Angles grow counterclockwise, so a larger target is reached by turning left. The
        // direction is chosen once.
        boolean left = aim(p) < degrees;
        p.keyDown(left ? Phone.LEFT : Phone.RIGHT);
        try {
            await(p, "the aim at " + degrees, 15000, () -> left ? aim(p) >= degrees : aim(p) <= degrees);
        } finally {
            p.keyUp(left ? Phone.LEFT : Phone.RIGHT);
        }
        p.frames(2);
    }

    /** The power meter's frame (0..23: up to 11, then down again). */
    static int meter(Phone p) {
        return ((Number) p.get(p.get(hole(p), "flagSprite"), "curFrame")).intValue();
    }

    /** At the tee: fire to aim, the aim turned to degrees, then the shot with the meter between from and to. */
    static void shootFromTee(Phone p, double degrees, int from, int to) {
        p.press(Phone.FIRE);
        awaitHole(p, 1);
        turnTo(p, degrees);
        shoot(p, from, to);
    }

    /** Aiming (state 1): fire starts the meter, fire again (when the meter is at from..to) shoots. */
    static void shoot(Phone p, int from, int to) {
        p.press(Phone.FIRE);
        awaitHole(p, 2);
        await(p, "the meter at " + from + ".." + to, 5000, () -> meter(p) >= from && meter(p) <= to);
        p.press(Phone.FIRE);
        // State 4 is the ball moving. Without this wait the next step could start before the shot
        // took.
        await(p, "the ball rolling", 3000, () -> holeState(p) == 4);
    }
}
