/*
 * Shares one game across its tests in name order, and each test starts from Golf.inHole() or
 * Golf.atMainMenu() on whatever the previous test left. Menus are reached by choosing entries by
 * text number and waiting for the hole state or menu number that follows. Dialogs are recognised
 * by comparing their text with a text number. Record-store checks go through Golf.record, and a
 * null result means the record is absent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu, the options, what the record store keeps across a restart, pausing; in the order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsAndSavingTest {
    @AfterClass
    public static void end() {
        Golf.close();
    }

    /**
     * The sound setting as SoundManager holds it.
     */
    private static boolean sound(Phone p) {
        return p.getBoolean("unnamed.SoundManager", "enabled");
    }

    /** {@code *} while aiming opens the in-game menu: options, help pages, resume, restart, quit with a question. */
    @Test
    public void test1InGameMenu() {
        Phone p = Golf.inHole();
        Golf.cheatsOff(p);
        // Aiming starts from state 1, so state 15 is left with FIRE first.
        if (Golf.holeState(p) == 15) {
            p.press(Phone.FIRE);
            Golf.awaitHole(p, 1);
        }
        // The aim is turned by 10 so the resumed aim is checked against a changed value, compared
        // exactly with a delta of 0.
        Golf.turnTo(p, Golf.aim(p) + 10);
        double aim = Golf.aim(p);

        // * opens the in-game menu (state 14); entry 12 opens the options (state 16), where entry
        // 16 toggles the sound.
        p.press(Phone.STAR);
        Golf.awaitHole(p, 14);
        Golf.choose(p, 12);
        Golf.awaitHole(p, 16);
        boolean sound = sound(p);
        Golf.choose(p, 16);
        p.frames(2);
        assertEquals("the sound option turns the sound", !sound, sound(p));
        p.press(Phone.POUND);
        Golf.awaitHole(p, 14);
        Golf.choose(p, 13);
        Golf.awaitHole(p, 12);
        // Entry 13 opens state 12, where FIRE turns to help page 52.
        p.press(Phone.FIRE);
        p.frames(2);
        assertEquals("fire turns the help page", 52, ((Number) p.get(Golf.hole(p), "helpPage")).intValue());
        p.press(Phone.POUND);
        Golf.awaitHole(p, 14);
        Golf.choose(p, 34);
        Golf.awaitHole(p, 1);
        assertEquals("resumed aiming as it was", aim, Golf.aim(p), 0.0);

        p.press(Phone.STAR);
        Golf.awaitHole(p, 14);
        // Restart is entries 44 then 42, the question, and * as yes; the first hole then starts
        // again with no strokes.
        Golf.choose(p, 44);
        Golf.awaitHole(p, 9);
        Golf.choose(p, 42);
        Golf.await(p, "the restart question", 5000, () -> Golf.text(p, 79).equals(Golf.dialogText(p)));
        p.press(Phone.STAR);
        Golf.toTee(p);
        assertEquals("restarted at the first hole", 0, Golf.holeNumber(p));
        assertEquals(0, Golf.strokes(p));

        p.press(Phone.STAR);
        Golf.awaitHole(p, 14);
        Golf.choose(p, 31);
        // For quit, # answers no and returns to the menu; the second time, * answers yes and menu
        // 0 follows.
        Golf.await(p, "the quit question", 5000, () -> Golf.text(p, 27).equals(Golf.dialogText(p)));
        p.press(Phone.POUND);
        Golf.awaitHole(p, 14);
        Golf.choose(p, 31);
        Golf.awaitDialog(p);
        p.press(Phone.STAR);
        Golf.awaitMenu(p, 0);
    }

    /** Options: sound on (heard) and off, language, records reset after the question. */
    @Test
    public void test2OptionsSoundLanguageAndResetRecords() {
        Phone p = Golf.atMainMenu();
        // Record 4 only exists after play; when it is absent, a tournament is started and left so
        // the reset below has something to delete.
        if (Golf.record(4) == null) {
            // nothing saved yet in this game: play into the tournament and leave it, which saves
            Golf.startTournament(p);
            Golf.quitToMainMenu(p);
        }
        Golf.choose(p, 12);
        Golf.awaitMenu(p, 2);
        // Sound is turned off first so that turning it on can be counted; soundsStarted must rise
        // by exactly one.
        if (sound(p)) {
            Golf.choose(p, 16);
        }
        assertFalse(sound(p));
        int sounds = PhoneSpeaker.soundsStarted();
        Golf.choose(p, 16);
        p.frames(2);
        assertTrue("sound on", sound(p));
        assertEquals("a sound heard", sounds + 1, PhoneSpeaker.soundsStarted());
        Object music = p.get("unnamed.Music", "current");
        assertNotNull("a sound plays", music);
        assertEquals("the sound of slot 1 (bank 40)", 1, ((Number) p.get(music, "slot")).intValue());
        // FIRE alone turns the sound off again, so the selection is still on the sound entry;
        // Music.current then reads null.
        p.press(Phone.FIRE);
        p.frames(2);
        assertFalse("sound off", sound(p));
        assertNull("and silent", p.get("unnamed.Music", "current"));

        // The English text 10 is kept so the switch back can be shown to restore it.
        String play = Golf.text(p, 10);
        Golf.choose(p, 45);
        Golf.awaitMenu(p, 10);
        Golf.choose(p, 47);
        Golf.awaitMenu(p, 2);
        assertEquals("the menus in French", "Jouer", Golf.text(p, 10));
        Golf.choose(p, 45);
        Golf.awaitMenu(p, 10);
        Golf.choose(p, 46);
        Golf.awaitMenu(p, 2);
        assertEquals(play, Golf.text(p, 10));

        assertNotNull("there is progress to delete", Golf.record(4));
        Golf.choose(p, 20);
        Golf.await(p, "the reset question", 5000, () -> Golf.text(p, 77).equals(Golf.dialogText(p)));
        // # declines the reset and record 4 survives; * confirms it, and records 4 and 5 are gone.
        p.press(Phone.POUND);
        Golf.awaitMenu(p, 2);
        assertNotNull("no: nothing deleted", Golf.record(4));
        Golf.choose(p, 20);
        Golf.awaitDialog(p);
        p.press(Phone.STAR);
        Golf.awaitMenu(p, 0);
        assertNull("yes: the player's progress deleted", Golf.record(4));
        assertNull("and the tournament's results", Golf.record(5));
    }

    /** Progress is in the record store: after the phone ends the game and starts it, play resumes there. */
    @Test
    public void test3ProgressKeptAcrossARestart() {
        Phone p = Golf.inHole();
        Golf.cheatsOn(p);
        // 903 jumps to hole 3, index 2, which is the progress that must survive the restart.
        p.keys("903");
        Golf.toTee(p);
        assertEquals(2, Golf.holeNumber(p));

        // restart ends the game and starts it again; once at the main menu, SaveData's firstTime
        // must be false.
        p.restart();
        Golf.toMainMenu(p);
        assertFalse("not a first start", (Boolean) p.get(p.get("unnamed.GameScreen", "saveData"), "firstTime"));
        Golf.choose(p, 10);
        Golf.awaitMenu(p, 7);
        Golf.choose(p, 21);
        boolean[] tutorial = new boolean[1];
        // The wait notes whether showMessage was ever true on the way in, and reads it only once
        // holeState is non-negative.
        Golf.await(p, "the hole", 20000, () -> {
            if (Golf.holeState(p) >= 0 && (Boolean) p.get(Golf.hole(p), "showMessage")) {
                tutorial[0] = true;
            }
            return Golf.holeState(p) == 15 && Golf.ready(p);
        });
        assertEquals("the tournament goes on at hole 3", 2, Golf.holeNumber(p));
        assertFalse("the tutorial, seen before, is not shown again", tutorial[0]);
        Golf.toTee(p);
    }

    /** Hidden while aiming, the game pauses; shown again it waits on its menu; a key and play goes on. */
    @Test
    public void test4PauseAndResume() {
        Phone p = Golf.inHole();
        if (Golf.holeState(p) == 15) {
            p.press(Phone.FIRE);
            Golf.awaitHole(p, 1);
        }
        Golf.turnTo(p, Golf.aim(p) + 15);
        double aim = Golf.aim(p);
        int x = Golf.ballX(p);
        int y = Golf.ballY(p);

        // The state right after hideNotify is captured as text now, because later frames change it
        // and it only appears in the failure message.
        p.hideNotify();
        String hidden = "after hideNotify: " + Golf.where(p) + " transitioning "
                + p.get("unnamed.GolfScreen", "transitioning") + " saved "
                + Arrays.toString((byte[]) p.get(Golf.hole(p), "savedStates")) + " paused " + p.get(Golf.game(p), "paused");
        p.frames(5);
        p.showNotify();
        p.frames(10);
        // After showNotify and 10 frames the game sits in state 14; 20 more frames show it does
        // not leave that state by itself.
        assertEquals("paused on the in-game menu; " + hidden, 14, Golf.holeState(p));
        p.frames(20);
        assertEquals("still waiting", 14, Golf.holeState(p));
        // FIRE resumes play in state 1, with the aim and the ball exactly as they were before the
        // pause.
        p.press(Phone.FIRE);
        Golf.awaitHole(p, 1);
        assertEquals(aim, Golf.aim(p), 0.0);
        assertEquals(x, Golf.ballX(p));
        assertEquals(y, Golf.ballY(p));
    }
}
