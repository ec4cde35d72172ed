/*
 * Each test starts a fresh game on a new Phone and closes it afterwards, so nothing carries over
 * between tests except what a test puts in the record store and then restarts into. The tests
 * reach the player object as element 0 of GameScreen's holes and its score card through
 * currentFrame. They set fields directly with GameCalls.put or phone.set, then call the game's own
 * save and load methods by name through GameCalls.call. A restart followed by GameCalls.loaded
 * shows what the store kept, and Storage.openRecord returning null shows that a record is absent.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Progress in the phone's record store: the settings record (0, tagged "NOVA PLAYS"), the profile (4),
 * the score cards of the tournament and practice (5, 6) and their best rounds (7, 8); kept across a
 * restart of the game, told apart from a first start.
 */
public class SaveLoadTest {
    private Phone phone;

    @Before
    public void startTheGame() {
        // GameCalls.loaded is called before any test reads SaveData or the player.
        phone = Phone.start("LangList", "en-GB");
        GameCalls.loaded(phone);
    }

    @After
    public void endTheGame() {
        phone.close();
    }

    private Object player() {
        return ((Object[]) phone.get("unnamed.GameScreen", "holes"))[0];
    }

    private Object card(Object player) {
        return call(player, "currentFrame");
    }

    private int number(Object o, String field) {
        return ((Number) phone.get(o, field)).intValue();
    }

    /**
     * The target is either an object or a class name string; the Storage calls use a class name to
     * reach a static method.
     */
    private Object call(Object target, String method, Object... args) {
        return GameCalls.call(phone, target, method, args);
    }

    @Test
    public void progressAndScoreCardOutliveARestart() {
        assertFalse("a first start: no saved player", phone.getBoolean("unnamed.SaveData", "loaded"));
        assertTrue("vibration starts on", phone.getBoolean("unnamed.GameScreen", "vibrationOn"));
        phone.set("unnamed.GameScreen", "vibrationOn", false);
        Object p = player();
        GameCalls.put(p, "name", "Zed");
        ((byte[]) phone.get(p, "mainValues"))[0] = 12;
        ((byte[]) phone.get(p, "sideValues"))[0] = 4;
        GameCalls.put(p, "health", (byte) 1);
        GameCalls.put(p, "flag", (byte) 2);
        GameCalls.put(p, "isRandom", true);
        phone.set("unnamed.GameScreen", "ballIndex", (byte) 1);
        // ensureFrame gives the player a score card to fill before currentFrame is read.
        call(p, "ensureFrame");
        Object card = card(p);
        GameCalls.put(card, "lastHole", (byte) 2);
        GameCalls.put(card, "totalOverPar", -1);
        GameCalls.put(card, "totalStrokes", 7);
        GameCalls.put(card, "totalPar", 27);
        GameCalls.put(card, "passedRoundEnd", (byte) 8);
        // Only holes 0 to 2 are set; hole index 3 is left alone and reads 100 after the reload.
        System.arraycopy(new byte[] {3, 2, 2}, 0, phone.get(card, "holeStrokes"), 0, 3);
        System.arraycopy(new byte[] {1, -1, -1}, 0, phone.get(card, "holeOverPar"), 0, 3);
        System.arraycopy(new byte[] {100, 1, 1}, 0, phone.get(card, "holeMedals"), 0, 3);
        // Slot 0's card is saved with saveFrame, the player with save, and the settings record
        // through SaveData's save; each is a separate call.
        call(p, "saveFrame", 0);
        call(p, "save");
        call(phone.get("unnamed.GameScreen", "saveData"), "save");
        // saved again further on: the later save replaces the first
        ((byte[]) phone.get(p, "mainValues"))[0] = 13;
        call(p, "save");

        phone.restart();
        GameCalls.loaded(phone);
        assertTrue("the saved player is taken up", phone.getBoolean("unnamed.SaveData", "loaded"));
        assertFalse("vibration stays off", phone.getBoolean("unnamed.GameScreen", "vibrationOn"));
        Object q = player();
        assertEquals("Zed", phone.get(q, "name"));
        // 13, not 12: the second save replaced the first.
        assertEquals(13, ((byte[]) phone.get(q, "mainValues"))[0]);
        assertEquals(4, ((byte[]) phone.get(q, "sideValues"))[0]);
        assertEquals(1, number(q, "health"));
        assertEquals(2, number(q, "flag"));
        assertEquals(true, phone.get(q, "isRandom"));
        assertEquals(1, phone.getInt("unnamed.GameScreen", "ballIndex"));
        // The card is not in the player until loadFrame(0) is called, and that call also sets
        // loaded.
        call(q, "loadFrame", 0);
        assertEquals(true, phone.get(q, "loaded"));
        Object back = card(q);
        assertEquals(2, number(back, "lastHole"));
        assertEquals(-1, number(back, "totalOverPar"));
        assertEquals(7, number(back, "totalStrokes"));
        assertEquals(27, number(back, "totalPar"));
        assertEquals(8, number(back, "passedRoundEnd"));
        byte[] strokes = (byte[]) phone.get(back, "holeStrokes");
        assertArrayEquals(new byte[] {3, 2, 2, 100}, new byte[] {strokes[0], strokes[1], strokes[2], strokes[3]});
        assertEquals(-1, ((byte[]) phone.get(back, "holeOverPar"))[2]);
        assertEquals(1, ((byte[]) phone.get(back, "holeMedals"))[1]);
    }

    @Test
    public void aMissingRecordLeavesANewPlayersDefaults() {
        // A fresh game has no record 4, so the player keeps the defaults checked below.
        assertNull(call("unnamed.Storage", "openRecord", 4));
        Object p = player();
        assertEquals("Buster", phone.get(p, "name"));
        assertEquals(0, ((byte[]) phone.get(p, "mainValues"))[0]);
        assertEquals(100, number(p, "health"));
        // no score card saved: the hole to play is the progress, and nothing is loaded
        ((byte[]) phone.get(p, "mainValues"))[0] = 5;
        // With no card for slot 0, loadFrame leaves loaded false, sets selectedHole from
        // mainValues[0] (5 here) and leaves currentFrame null.
        call(p, "loadFrame", 0);
        assertEquals(false, phone.get(p, "loaded"));
        assertEquals(5, phone.getInt("unnamed.GameScreen", "selectedHole"));
        assertNull(card(p));
        // There is no best for slot 1 either, so storedRange and storedLimit both read 100.
        call(p, "loadBest", 1);
        assertEquals(100, number(p, "storedRange"));
        assertEquals(100, number(p, "storedLimit"));
    }

    @Test
    public void anotherGamesSettingsRecordCountsAsAFirstStart() {
        Object p = player();
        ((byte[]) phone.get(p, "mainValues"))[0] = 12;
        call(p, "save");
        assertNotNull(call("unnamed.Storage", "openRecord", 4));
        // the game ended (it saves its settings as it ends), record 0 then under another tag, and the game started again
        phone.close();
        call("unnamed.Storage", "saveRecord", 0, new byte[] {0, 4, 'S', 'N', 'A', 'K', 1, 0, 0, 0, 0, 0});
        phone.restart();
        GameCalls.loaded(phone);
        // The foreign tag makes this a first start: the defaults come back and record 4 is
        // deleted, with no errors logged by the phone.
        assertFalse(phone.getBoolean("unnamed.SaveData", "loaded"));
        assertEquals(0, ((byte[]) phone.get(player(), "mainValues"))[0]);
        assertEquals("Buster", phone.get(player(), "name"));
        assertNull("the old profile is let go", call("unnamed.Storage", "openRecord", 4));
        assertEquals("[]", phone.errors().toString());
    }

    /**
     * Builds a card at its last hole (17) with the given total against a par of 59, so saveBest
     * has a total and a par to store.
     */
    private void cardWithTotal(Object p, int total) {
        call(p, "ensureFrame");
        GameCalls.put(card(p), "lastHole", (byte) 17);
        GameCalls.put(card(p), "totalOverPar", total);
        GameCalls.put(card(p), "totalPar", 59);
    }

    @Test
    public void theBestTournamentIsKeptAndAWorseOneDoesNotReplaceIt() {
        Object p = player();
        // Each pair is a round's total and the best expected after it, lower being better: -5 is
        // kept, -3 leaves -5, another -5 keeps it, -7 replaces it, and 2 leaves -7.
        int[][] rounds = {{-5, -5}, {-3, -5}, {-5, -5}, {-7, -7}, {2, -7}};
        for (int[] r : rounds) {
            cardWithTotal(p, r[0]);
            call(p, "saveBest", 0);
            call(p, "loadBest", 0);
            assertEquals("after a round at " + r[0], r[1], number(p, "storedRange"));
            // The par saved with the best stays 59 throughout.
            assertEquals(59, number(p, "storedLimit"));
        }
        call(p, "loadBest", 1);
        assertEquals("practice has its own", 100, number(p, "storedRange"));
    }

    @Test
    public void resettingTheTournamentLeavesPractice() {
        Object p = player();
        ((byte[]) phone.get(p, "mainValues"))[0] = 12;
        ((byte[]) phone.get(p, "sideValues"))[0] = 6;
        GameCalls.put(p, "health", (byte) 2);
        // The same -4 card and best go to slot 0 (the tournament) and slot 1 (practice), as the
        // assertion messages name them.
        for (int side = 0; side < 2; side++) {
            cardWithTotal(p, -4);
            call(p, "saveFrame", side);
            call(p, "saveBest", side);
        }
        // After resetMode(0) and clearFrames, slot 0's card and best are gone while slot 1's
        // remain.
        call(p, "resetMode", 0);
        call(p, "clearFrames");
        call(p, "loadFrame", 0);
        assertEquals("the tournament's card is gone", false, phone.get(p, "loaded"));
        call(p, "loadBest", 0);
        assertEquals(100, number(p, "storedRange"));
        call(p, "loadFrame", 1);
        assertEquals("practice's card is kept", true, phone.get(p, "loaded"));
        call(p, "loadBest", 1);
        assertEquals(-4, number(p, "storedRange"));
        // A new Player built with 0 reads the saved profile back: mainValues[0] is reset to 0,
        // sideValues[0] is still 6, and health is back to 100.
        Object q = GameCalls.make(phone, "unnamed.Player", (byte) 0);
        call(q, "load");
        assertEquals(0, ((byte[]) phone.get(q, "mainValues"))[0]);
        assertEquals(6, ((byte[]) phone.get(q, "sideValues"))[0]);
        assertEquals("the trophy goes with the tournament", 100, number(q, "health"));
    }
}
