/*
 * Checks the scoring rules by running the game's own code on one phone started for the whole
 * class. Before each test a new Player goes into GameScreen.holes[0], hole and level are reset,
 * tournament mode is set, and a GolfScreen is allocated with only holeCount set. play sets the
 * hole and stroke count, then calls ensureFrame and recordHoleScore, so scores build up on the
 * player's current frame. Medals, trophies and open holes are then read back from GolfScreen and
 * Player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Strokes, par, medals, trophies and what is open, on the game's own 18 holes (pars from its par list),
 * run in the game: a finished hole is recorded as GolfScreen records it (recordHoleScore), awards are
 * what GolfScreen.awardMedal (practice medal) and awardTrophy (trophy) decide. 100 means "none".
 */
public class StrokeRulesTest {
    /**
     * Pars of holes 1 to 18. Holes 1 to 9 sum to 28 and all 18 sum to 60, the totalPar values
     * asserted.
     */
    private static final int[] PAR = {3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 3, 3, 4, 3, 4, 3, 4, 4};
    private static final int NONE = 100;
    /**
     * Medal and trophy codes rise with quality, so the lowest code is the worst award.
     */
    private static final int BRONZE = 0, SILVER = 1, GOLD = 2;

    /**
     * Shared by every test and closed once. The player and screen are rebuilt before each test.
     */
    private static Phone phone;
    private Object player;
    private Object screen;

    @BeforeClass
    public static void startTheGame() {
        phone = Phone.start("LangList", "en-GB");
        GameCalls.loaded(phone);
    }

    @AfterClass
    public static void endTheGame() {
        phone.close();
    }

    @Before
    public void newPlayerInTournament() throws Exception {
        player = GameCalls.make(phone, "unnamed.Player", (byte) 0);
        ((Object[]) phone.get("unnamed.GameScreen", "holes"))[0] = player;
        phone.set("unnamed.GameScreen", "currentHole", 0);
        phone.set("unnamed.GameScreen", "currentLevel", (byte) 0);
        mode(0);
        // the hole screen's bookkeeping only, without its pictures: what GolfScreen's constructor would set
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        screen = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, phone.classOf("unnamed.GolfScreen"));
        GameCalls.put(screen, "holeCount", (byte) 18);
    }

    /** 0 tournament, 1 practice. */
    private static void mode(int ballIndex) {
        phone.set("unnamed.GameScreen", "ballIndex", (byte) ballIndex);
    }

    private static void at(int hole) {
        phone.set("unnamed.GameScreen", "selectedHole", (byte) hole);
    }

    /** Finishes the hole in strokes, as the hole screen records it. */
    private void play(int hole, int strokes) {
        at(hole);
        // The hole is set before the strokes, and ensureFrame runs before recordHoleScore, so the
        // score goes into a frame that exists.
        GameCalls.put(screen, "strokes", strokes);
        GameCalls.call(phone, player, "ensureFrame");
        GameCalls.call(phone, screen, "recordHoleScore", player);
    }

    /** Plays every hole from..to at par, but the first ones under (total < 0) or the first over (total > 0). */
    private void playRound(int from, int to, int total) {
        for (int h = from; h <= to; h++) {
            int strokes = PAR[h];
            // With total -3 from hole 0, holes 0, 1 and 2 are each played one under. With total
            // +2, only the first hole gets both extra strokes.
            if (total < 0 && h - from < -total) {
                strokes--;
            } else if (total > 0 && h == from) {
                strokes += total;
            }
            play(h, strokes);
        }
    }

    private Object card() {
        return GameCalls.call(phone, player, "currentFrame");
    }

    private int card(String field) {
        return ((Number) phone.get(card(), field)).intValue();
    }

    private int medal() {
        // awardMedal is called on the class itself, while awardTrophy needs the screen instance.
        return ((Number) GameCalls.call(phone, "unnamed.GolfScreen", "awardMedal")).intValue();
    }

    private int trophy() {
        return ((Number) GameCalls.call(phone, screen, "awardTrophy")).intValue();
    }

    private int number(String method, Object... args) {
        return ((Number) GameCalls.call(phone, player, method, args)).intValue();
    }

    @Test
    public void theScoreCardAddsTheStrokesAndTheStrokesOverParOfTheHolesPlayed() {
        play(0, 4);   // par 3: one over
        play(1, 2);   // par 3: one under
        play(2, 5);   // two over
        play(3, 3);   // par
        // Strokes 4+2+5+3 give 14, and over par is +1-1+2+0, giving 2.
        assertEquals(14, card("totalStrokes"));
        assertEquals(2, card("totalOverPar"));
        assertEquals(2, number("getTotal"));
        assertEquals(3, number("getLastHolePlayed"));
        assertEquals("par of the round being played, holes 1-9", 28, card("totalPar"));
        assertEquals(5, ((byte[]) phone.get(card(), "holeStrokes"))[2]);
        assertEquals(2, ((byte[]) phone.get(card(), "holeOverPar"))[2]);
        // Tournament progress holds the last hole index played, here 3.
        assertEquals("tournament progress", 3, ((byte[]) phone.get(player, "mainValues"))[0]);
        // playing hole 3 again replaces its score
        play(2, 3);
        // Replacing hole 3's 5 with 3 gives 14-5+3=12 strokes and 0 over par.
        assertEquals(12, card("totalStrokes"));
        assertEquals(0, card("totalOverPar"));
        // into the second round: the par to beat is the whole course's
        playRound(4, 9, 0);
        assertEquals(9, number("getLastHolePlayed"));
        // Holes 5 to 10 at par are 3,3,3,3,4,4, which is 20, so the total is 12+20=32.
        assertEquals(12 + 4 * 3 + 4 + 4, card("totalStrokes"));
        assertEquals(0, card("totalOverPar"));
        assertEquals(60, card("totalPar"));
    }

    @Test
    public void aRoundIsDecidedAtItsNinthHoleAndPassesAtParOrBetter() {
        for (int hole = 0; hole < 18; hole++) {
            at(hole);
            // isMilestone reads only the selected hole, and only indexes 8 and 17 end a round.
            assertEquals("hole " + (hole + 1) + " ends a round", hole == 8 || hole == 17,
                    GameCalls.call(phone, "unnamed.Player", "isMilestone"));
        }
        playRound(0, 8, 0);
        assertTrue("round 1 at par passes", (Boolean) GameCalls.call(phone, player, "roundPassed"));
        // Replaying hole 9 one over replaces its par score, which puts the round at +1.
        play(8, PAR[8] + 1);
        assertFalse("round 1 one over fails", (Boolean) GameCalls.call(phone, player, "roundPassed"));
        play(8, PAR[8] - 1);
        assertTrue("round 1 one under passes", (Boolean) GameCalls.call(phone, player, "roundPassed"));
    }

    @Test
    public void aPracticeMedalGoesByTheStrokesUnderParAndOnlyABetterOneIsAwarded() {
        mode(1);
        int hole = 4;   // par 3
        // Hole 5 has par 3: one over wins nothing, par gives bronze, one under silver and two
        // under gold.
        int[][] results = {{4, NONE}, {3, BRONZE}, {2, SILVER}, {1, GOLD}};
        for (int[] r : results) {
            play(hole, r[0]);
            assertEquals(r[0] + " strokes", r[1], medal());
            assertEquals(r[1], number("getMedal", (byte) hole));
        }
        // the same again wins nothing new; the gold stays
        play(hole, 1);
        assertEquals(NONE, medal());
        assertEquals(GOLD, number("getMedal", (byte) hole));
        // three under is gold too
        play(8, 1);
        assertEquals(GOLD, medal());
    }

    @Test
    public void theTournamentTrophyGoesByTheTotalAtTheLastHoleAndTheBestIsKept() throws Exception {
        playRound(0, 16, -3);
        // The round stops at hole 17, before the last hole is played.
        assertEquals("no trophy before the last hole", NONE, trophy());
        // Totals map to trophies: +1 none, 0 to -3 bronze, -4 to -7 silver, -8 and below gold.
        int[][] results = {{1, NONE}, {0, BRONZE}, {-3, BRONZE}, {-4, SILVER}, {-7, SILVER}, {-8, GOLD}, {-12, GOLD}};
        for (int[] r : results) {
            // Called directly, so each total starts from a new player.
            newPlayerInTournament();
            playRound(0, 17, r[0]);
            assertEquals("total " + r[0], r[1], trophy());
            assertEquals(r[1], number("getTrophy"));
        }
        // a gold held: a later bronze round wins nothing and the gold stays
        playRound(0, 17, 0);
        assertEquals(NONE, trophy());
        assertEquals(GOLD, number("getTrophy"));
    }

    @Test
    public void thePracticeTrophyIsTheLowestMedalOnceEveryHoleHasOne() {
        mode(1);
        for (int h = 0; h < 18; h++) {
            // gold everywhere but par on hole 6 (bronze)
            play(h, h == 5 ? PAR[h] : PAR[h] - 2);
            // Each medal must be awarded before trophy() is asked, since the trophy follows the
            // medals held.
            medal();
            // With 17 medals held there is no trophy yet. After the eighteenth, the trophy is the
            // lowest medal, bronze.
            assertEquals("after hole " + (h + 1), h < 17 ? NONE : BRONZE, trophy());
        }
        assertEquals(BRONZE, number("getTrophy"));
        // One under on hole 6 raises its bronze to silver, which lifts the lowest medal, and so
        // the trophy, to silver.
        play(5, PAR[5] - 1);
        assertEquals(SILVER, medal());
        assertEquals(SILVER, trophy());
        assertEquals(SILVER, number("getTrophy"));
    }

    @Test
    public void practiceOpensTheTournamentsRoundsSoFarAndEveryHoleOnceItIsWon() {
        mode(1);
        assertEquals("a new player practises round 1", 8, ((Number) GameCalls.call(phone, "unnamed.GameScreen", "lastHoleOfRound")).intValue());
        ((byte[]) phone.get(player, "mainValues"))[0] = 8;
        assertEquals("round 1 passed, round 2 not yet begun", 8, ((Number) GameCalls.call(phone, "unnamed.GameScreen", "lastHoleOfRound")).intValue());
        ((byte[]) phone.get(player, "mainValues"))[0] = 9;
        assertEquals(17, ((Number) GameCalls.call(phone, "unnamed.GameScreen", "lastHoleOfRound")).intValue());
        ((byte[]) phone.get(player, "mainValues"))[0] = 2;
        // With isRandom set and progress only 2, practice opens all 18 holes. Tournament mode
        // still goes by the progress.
        GameCalls.put(player, "isRandom", true);
        assertEquals("the tournament won: all 18", 17, number("getLastOpenHole"));
        assertEquals(17, ((Number) GameCalls.call(phone, "unnamed.GameScreen", "lastHoleOfRound")).intValue());
        mode(0);
        assertEquals("the tournament itself goes on from its progress", 2, number("getLastOpenHole"));
    }
}
