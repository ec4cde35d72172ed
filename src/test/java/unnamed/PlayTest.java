/*
 * Drives one running game through a Phone handle: it presses keys and reads the game's fields by
 * name with get, getInt and getBoolean, and Golf supplies the waits, menu choices and cheat entry.
 * Each test begins with Golf.inHole() and either carries on from the state the previous test left
 * or jumps to a hole with cheat digits. Renaming a test or changing what it leaves behind
 * therefore changes what the next test sees. Two local helpers support the assertions: aimLine
 * turns the aim line's end into text to compare, and messagesUntil collects the dialog texts shown
 * while waiting.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tournament, practice, a shot, what a hole holds, the tee, the records, the cheats. The tests share one game,
 * in the order of their names, each taking it on from where the last one left it (or from a new game's first
 * tournament hole), and use the cheats to get to the hole they need.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Runs once after every test, because the tests share the game and it is not restarted between
     * them.
     */
    @AfterClass
    public static void end() {
        Golf.close();
    }

    /**
     * Reads GolfScreen's static aimCollider and writes its end point as "x,y", so two aims can be
     * compared as strings; a change in either coordinate makes the strings differ.
     */
    private static String aimLine(Phone p) {
        Object line = p.get("unnamed.GolfScreen", "aimCollider");
        Object end = p.get(line, "end");
        return p.get(end, "x") + "," + p.get(end, "y");
    }

    /** Waits until the condition, noting the texts of the messages shown meanwhile. */
    private static String messagesUntil(Phone p, String what, BooleanSupplier condition) {
        // Holds distinct texts in the order they first appeared; a dialog that stays open across
        // many polls is added once, and a poll with no dialog (null) adds nothing.
        List<String> said = new ArrayList<String>();
        Golf.await(p, what, 40000, () -> {
            String t = Golf.dialogText(p);
            if (t != null && !said.contains(t)) {
                said.add(t);
            }
            // The text is gathered before the condition is checked, so the poll on which the
            // condition turns true still records its dialog.
            return condition.getAsBoolean();
        });
        // Joined with "|" so an assertion can search the whole sequence with contains, and a
        // failure message shows all of it.
        return String.join("|", said);
    }

    /** The round's last hole (9) at par passes the round, says so, shows the score card, opens round two. */
    @Test
    public void test1TournamentRoundPassedOpensTheNextRound() {
        Phone p = Golf.inHole();
        // The tournament plays with ballIndex 0; the practice test below expects 1.
        assertEquals(0, p.getInt("unnamed.GameScreen", "ballIndex"));
        Golf.cheatsOn(p);
        // With cheats on, 9 followed by two digits jumps to a hole: 0 and 9 give hole 9, which
        // holeNumber reports as index 8.
        p.keys("909");
        Golf.toTee(p);
        assertEquals(8, Golf.holeNumber(p));
        p.keys("73");
        // The wait ends only at state 7 with the game ready and no dialog open, so every dialog
        // shown on the way to the score card has been recorded.
        String said = messagesUntil(p, "the score card",
                () -> Golf.holeState(p) == 7 && Golf.ready(p) && !Golf.dialogOpen(p));
        // The text is compared in upper case, which is how the messages carry it.
        assertTrue(said, said.contains(Golf.text(p, 64).toUpperCase()));
        assertTrue("round passed: " + said, said.contains(Golf.text(p, 81)));
        Object card = p.get(p.get(Golf.hole(p), "scoreboard"), "table");
        // holeStrokes is indexed from 0, so element 8 is hole 9, and it must equal that hole's
        // par.
        assertEquals("the score card's hole 9", Golf.par(p, 8), ((byte[]) p.get(card, "holeStrokes"))[8]);

        // The first FIRE closes the score card; the next-round question must appear before the
        // second FIRE answers it.
        p.press(Phone.FIRE);
        Golf.await(p, "the next round question", 5000, () -> Golf.text(p, 86).equals(Golf.dialogText(p)));
        p.press(Phone.FIRE);
        Golf.toTee(p);
        assertEquals("the next round starts at hole 10", 9, Golf.holeNumber(p));
    }

    /** Practice: pick hole 3 from the list, sink it under par: a silver medal, kept with the best score. */
    @Test
    public void test2PracticePickedHoleKeepsBestScoreAndMedal() {
        Phone p = Golf.inHole();
        Golf.quitToMainMenu(p);
        // Entry 10, then entry 22 on menu 7, reaches the practice hole list (menu 16); test8
        // repeats this path.
        Golf.choose(p, 10);
        Golf.awaitMenu(p, 7);
        Golf.choose(p, 22);
        Golf.awaitMenu(p, 16);
        // Two downs from the top entry select the third entry, hole 3, which holeNumber gives as
        // 2.
        p.press(Phone.DOWN, Phone.DOWN);
        p.press(Phone.FIRE);
        Golf.toTee(p);
        assertEquals(1, p.getInt("unnamed.GameScreen", "ballIndex"));
        assertEquals(2, Golf.holeNumber(p));
        int par = Golf.par(p, 2);

        Golf.cheatsOn(p);
        p.keys("72");
        // In practice the wait ends at state 18 with a dialog open, which is the medal message
        // asserted next.
        String said = messagesUntil(p, "the medal", () -> Golf.holeState(p) == 18 && Golf.dialogOpen(p));
        assertTrue(said, said.contains(Golf.text(p, 63).toUpperCase()));
        assertEquals(Golf.text(p, 84), Golf.dialogText(p));
        p.press(Phone.FIRE);
        Golf.awaitHole(p, 7);
        // Record 6 holds three bytes per hole from byte 10 (medal, over par, strokes); hole index
        // 2 starts at 10 + 3 * 2 = 16, so its bytes are 16, 17 and 18.
        byte[] saved = Golf.record(6);
        assertNotNull("practice results saved", saved);
        assertArrayEquals("hole 3: silver medal, one under par, par - 1 strokes", new byte[] {1, -1, (byte) (par - 1)},
                new byte[] {saved[16], saved[17], saved[18]});
        // FIRE from state 7 goes on to the next hole of the list, hole 4.
        p.press(Phone.FIRE);
        Golf.toTee(p);
        assertEquals("on to hole 4", 3, Golf.holeNumber(p));
    }

    /** Aim with the aim line, the power meter, the ball rolls, bounces off a wall, slows and stops. */
    @Test
    public void test3ShotAimedPoweredRollsBouncesAndStops() {
        Phone p = Golf.inHole();
        int x0 = Golf.ballX(p);
        int y0 = Golf.ballY(p);
        int strokes = Golf.strokes(p);
        // The aiming steps below start from state 1; FIRE leaves state 15 for it.
        if (Golf.holeState(p) == 15) {
            p.press(Phone.FIRE);
            Golf.awaitHole(p, 1);
        }
        String line = aimLine(p);
        // Turning 20 away from the current aim guarantees a change to compare; the absolute aim of
        // 10 then sets the shot.
        Golf.turnTo(p, Golf.aim(p) - 20);
        assertFalse("the aim line follows the aim", line.equals(aimLine(p)));
        Golf.turnTo(p, 10);

        p.press(Phone.FIRE);
        Golf.awaitHole(p, 2);
        int meter = Golf.meter(p);
        // Three frames after the meter opens, its value must differ, which shows the meter is
        // moving.
        p.frames(3);
        assertTrue("the power meter moves", Golf.meter(p) != meter);
        // The shot fires once the meter reads 8 or 9, the range the message calls 3/4.
        Golf.await(p, "the meter at 3/4", 5000, () -> Golf.meter(p) >= 8 && Golf.meter(p) <= 9);
        p.press(Phone.FIRE);
        Golf.await(p, "the ball rolling", 3000, () -> Golf.holeState(p) == 4);
        assertEquals("a stroke counted", strokes + 1, Golf.strokes(p));

        List<Integer> speeds = new ArrayList<Integer>();
        List<Integer> angles = new ArrayList<Integer>();
        // While the state is 4, the callback records speed and angle and steps one frame itself,
        // so each sample comes from a new frame; it returns true only after the ball has left
        // state 4 for state 1 with the game ready.
        Golf.await(p, "the ball stopped", 20000, () -> {
            if (Golf.holeState(p) == 4) {
                speeds.add((Integer) p.get(Golf.ball(p), "speed"));
                angles.add((Integer) p.get(Golf.ball(p), "angle"));
                p.frames(1);
                return false;
            }
            return Golf.holeState(p) == 1 && Golf.ready(p);
        });
        assertTrue("it rolled: " + speeds, speeds.size() > 5);
        assertTrue("it slowed: " + speeds, speeds.get(speeds.size() - 1) < speeds.get(0));
        // More than one distinct angle means the direction changed during the roll.
        assertTrue("it bounced off a wall: " + angles, angles.stream().distinct().count() > 1);
        // This is a Manhattan distance from the start: for example 15 across and 6 down gives 21,
        // just enough to pass.
        assertTrue("it left where it was", Math.abs(Golf.ballX(p) - x0) + Math.abs(Golf.ballY(p) - y0) > 20);
        // Checked again after the roll, so stopping adds no stroke of its own.
        assertEquals(strokes + 1, Golf.strokes(p));
    }

    /** On hole 3 a weak shot at the left wall stops near it; aimed at it again, the aim line shows the bounce. */
    @Test
    public void test4TheAimLineShowsTheBounceOffAWallWithinItsReach() {
        Phone p = Golf.inHole();
        Golf.toTeeOf(p, 2);
        Golf.shootFromTee(p, 180, 2, 3);
        Golf.await(p, "the ball stopped", 20000, () -> Golf.holeState(p) == 1 && Golf.ready(p));
        // Aiming at 180 again points the aim line back at the wall the ball stopped beside.
        Golf.turnTo(p, 180);
        // Below 34 leaves at most 17 units between the ball and the wall at x 16.
        assertTrue("the ball within reach of the wall at x 16: " + Golf.ballX(p), Golf.ballX(p) < 34);
        Object bounce = p.get("unnamed.GolfScreen", "ballCollider");
        // The test takes a ballCollider whose start and end x differ as the drawn bounce; the
        // failure message shows the aim line's end.
        assertFalse("a bounce off the wall at " + aimLine(p), p.get(p.get(bounce, "start"), "x").equals(p.get(p.get(bounce, "end"), "x")));
    }

    /** On hole 4 a shot from the tee at the obstacle on the right (kind 13 at 184,100) turns aside where it meets it. */
    @Test
    public void test5MovingObstacleTurnsTheBallAside() {
        Phone p = Golf.inHole();
        Golf.toTeeOf(p, 3);
        Golf.shootFromTee(p, 66, 9, 11);
        List<String> turns = new ArrayList<String>();
        // A one-element array, so the lambda can update the last angle it saw.
        int[] angle = {(Integer) p.get(Golf.ball(p), "angle")};
        Golf.await(p, "the ball stopped", 20000, () -> {
            int now = (Integer) p.get(Golf.ball(p), "angle");
            if (now != angle[0]) {
                int x = Golf.ballX(p);
                int y = Golf.ballY(p);
                // Each change of angle is logged with the ball's position, and marked when the
                // ball is within 14 across and 12 down of 192,105, that is x 178 to 206 and y 93
                // to 117.
                turns.add(x + "," + y + (Math.abs(x - 192) <= 14 && Math.abs(y - 105) <= 12 ? " at the obstacle" : ""));
                angle[0] = now;
            }
            p.frames(1);
            return Golf.holeState(p) == 1 && Golf.ready(p);
        });
        // Only a turn inside that window passes; turns elsewhere, such as off the walls, stay in
        // the message for diagnosis.
        assertTrue("the ball turned at the obstacle, far from the walls: " + turns,
                turns.stream().anyMatch(t -> t.endsWith(" at the obstacle")));
    }

    /** On hole 4 the ball shot into the water goes under and comes back to the tee, the stroke counted. */
    @Test
    public void test6WaterSendsTheBallBackToTheTee() {
        Phone p = Golf.inHole();
        Golf.toTeeOf(p, 3);
        int x0 = Golf.ballX(p);
        int y0 = Golf.ballY(p);
        Golf.shootFromTee(p, 90, 8, 9);
        List<String> trail = new ArrayList<String>();
        Golf.await(p, "the ball back", 20000, () -> {
            // Every poll logs the ball's position and appends " under" while the ball is not
            // visible.
            trail.add(Golf.ballX(p) + "," + Golf.ballY(p) + ((Boolean) p.get(Golf.ball(p), "visible") ? "" : " under"));
            return Golf.holeState(p) == 1 && Golf.ready(p);
        });
        // The pattern needs an " under" entry with a three-digit y from 130 to 169, for example
        // "190,150 under".
        assertTrue("the ball went under in the water (y 145..161): " + trail,
                trail.stream().anyMatch(t -> t.endsWith(" under") && t.matches("\\d+,1[3-6]\\d under")));
        // The ball must be back on the tee exactly where the shot began, with the one stroke
        // counted.
        assertEquals(x0, Golf.ballX(p));
        assertEquals(y0, Golf.ballY(p));
        assertEquals(1, Golf.strokes(p));
    }

    /** Before the first shot the ball moves on the tee, and stays on it; # looks around the big hole. */
    @Test
    public void test7TeePlacementAndLookingAround() {
        Phone p = Golf.inHole();
        // With cheats on, # brings the hole back to state 15; the condition skips this when the
        // tee is still untouched.
        if (Golf.holeState(p) != 15 || Golf.strokes(p) > 0) {
            Golf.cheatsOn(p);
            p.press(Phone.POUND);
            Golf.awaitHole(p, 15);
        }
        // Cheats go off so the # presses below look around instead of acting as the cheat.
        Golf.cheatsOff(p);
        assertTrue("a hole bigger than the screen", p.getBoolean("unnamed.GameScreen", "scrolling"));
        int x0 = Golf.ballX(p);
        p.hold(Phone.RIGHT, 3);
        p.frames(2);
        assertTrue("right moves the ball", Golf.ballX(p) > x0);
        // A long hold would carry the ball far if nothing stopped it; ending under 150 units from
        // the start shows the tee holds it.
        p.hold(Phone.RIGHT, 100);
        p.frames(2);
        int x1 = Golf.ballX(p);
        assertTrue("the ball stays on the tee: " + x0 + " to " + x1, x1 - x0 < 150);
        int y1 = Golf.ballY(p);
        p.hold(Phone.UP, 3);
        p.frames(2);
        assertTrue("up moves the ball up the tee: " + y1 + " to " + Golf.ballY(p), Golf.ballY(p) < y1);
        x1 = Golf.ballX(p);
        y1 = Golf.ballY(p);

        // # leaves state 15 for state 3, in which up moves the camera (tileY) instead of the ball.
        p.press(Phone.POUND);
        Golf.awaitHole(p, 3);
        int camera = p.getInt("unnamed.GameScreen", "tileY");
        p.hold(Phone.UP, 10);
        p.frames(2);
        assertTrue("up looks up the course", p.getInt("unnamed.GameScreen", "tileY") < camera);
        // A second # returns to state 15, and the ball must be where it was left.
        p.press(Phone.POUND);
        Golf.awaitHole(p, 15);
        assertEquals("looking leaves the ball where it was", x1, Golf.ballX(p));
        assertEquals(y1, Golf.ballY(p));
    }

    /** The records: no tournament record before a tournament ends; the practice table holds the holes played. */
    @Test
    public void test8RecordsShowWhatWasPlayed() {
        Phone p = Golf.inHole();
        // Record 6 is only written once a practice hole has been finished, so the table check
        // below needs at least one.
        if (Golf.record(6) == null) {
            // nothing practised yet in this game: practise hole 1 first
            Golf.quitToMainMenu(p);
            Golf.choose(p, 10);
            Golf.awaitMenu(p, 7);
            Golf.choose(p, 22);
            Golf.awaitMenu(p, 16);
            p.press(Phone.FIRE);
            Golf.toTee(p);
            Golf.cheatsOn(p);
            p.keys("73");
            Golf.await(p, "the medal", 40000, () -> Golf.holeState(p) == 18 && Golf.dialogOpen(p));
            p.press(Phone.FIRE);
            Golf.awaitHole(p, 7);
            p.press(Phone.FIRE);
            Golf.toTee(p);
        }
        Golf.quitToMainMenu(p);
        Golf.choose(p, 12);
        Golf.awaitMenu(p, 2);
        Golf.choose(p, 11);
        Golf.awaitMenu(p, 12);
        Golf.choose(p, 21);
        // With no tournament finished, entry 21 shows text 78 instead of a table; # returns to
        // menu 12.
        Golf.await(p, "no tournament records", 5000, () -> Golf.text(p, 78).equals(Golf.dialogText(p)));
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 12);

        Golf.choose(p, 22);
        Golf.awaitMenu(p, 15);
        Object table = p.get(p.get(Golf.menus(p), "scoreCard"), "table");
        assertNotNull("the practice table", table);
        byte[] strokes = (byte[]) p.get(table, "holeStrokes");
        byte[] medals = (byte[]) p.get(table, "holeMedals");
        byte[] saved = Golf.record(6);
        int played = 0;
        // saved[6] bounds the loop, so holes 0 to saved[6] are compared; hole index h has its
        // medal at 10 + 3h and its strokes at 10 + 3h + 2, so h = 2 reads bytes 16 and 18.
        for (int h = 0; h <= saved[6]; h++) {
            assertEquals("strokes of hole " + (h + 1), saved[10 + 3 * h + 2], strokes[h]);
            assertEquals("medal of hole " + (h + 1), saved[10 + 3 * h], medals[h]);
            // A hole counts as played when its strokes differ from 100, the value a hole that was
            // never set reads back with.
            played += strokes[h] != 100 ? 1 : 0;
        }
        assertTrue("a hole in the table", played > 0);
        // Three # presses climb back through menus 12 and 2 to menu 0.
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 12);
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 2);
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 0);
    }
    /** *27481# on the in-game help page turns cheats on and off; 9 and digits jump; * finishes at par. */
    @Test
    public void test9CheatCodes() {
        Phone p = Golf.inHole();
        boolean on = p.getBoolean("unnamed.GameScreen", "cheatEnabled");
        // The expected message is picked from the starting setting, so the test passes whether
        // cheats began on or off; the second code restores that setting, and cheatsOn then leaves
        // cheats on for the jumps.
        Golf.typeCheatCode(p, on ? "CHEAT DE-ACTIVATED" : "CHEAT ACTIVATED");
        assertEquals(!on, p.getBoolean("unnamed.GameScreen", "cheatEnabled"));
        Golf.typeCheatCode(p, on ? "CHEAT ACTIVATED" : "CHEAT DE-ACTIVATED");
        assertEquals(on, p.getBoolean("unnamed.GameScreen", "cheatEnabled"));
        Golf.cheatsOn(p);

        // 9, 1, 2 jumps to hole 12, index 11.
        p.keys("912");
        Golf.toTee(p);
        assertEquals("9 1 2: hole 12", 11, Golf.holeNumber(p));
        // Two FIREs step the hole through states 1 and 2 before * is pressed.
        p.press(Phone.FIRE);
        Golf.awaitHole(p, 1);
        p.press(Phone.FIRE);
        Golf.awaitHole(p, 2);
        p.press(Phone.STAR);
        Golf.toTee(p);
        // results is read by hole index, so element 11 is hole 12.
        assertEquals("* finished hole 12 at par", Golf.par(p, 11), Golf.results(p, "holeStrokes")[11]);
        assertEquals("and went on to hole 13", 12, Golf.holeNumber(p));
    }
}
