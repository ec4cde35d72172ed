/*
 * Tests the game's text lookup by calling GameScreen methods through GameCalls on a phone started
 * with a chosen LangList. Texts are read by id, tables are switched with loadStrings, and
 * out-of-range ids return null. A one-column text layout and an unknown language are also covered.
 * Each test starts its own Phone in try-with-resources, so it is closed even when an assertion
 * fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The texts: one table a language (en-GB 51200, fr-FR 52224), the same ids in each; the JAD's LangList picks. */
public class StringTableTest {
    private static String text(Phone phone, int id) {
        // Calls getString with the id on the object read from the static getInstance field, and
        // casts the result to String.
        return (String) GameCalls.call(phone, phone.get("unnamed.GameScreen", "getInstance"), "getString", id);
    }

    @Test
    public void eachLanguageHasItsOwnTextUnderTheSameIds() {
        try (Phone phone = Phone.start("LangList", "en-GB,fr-FR")) {
            GameCalls.loaded(phone);
            Object game = phone.get("unnamed.GameScreen", "getInstance");
            // No language has been chosen yet, so lookups use the first language in LangList.
            assertEquals("the first language listed until one is chosen", "Do you really want to quit?", text(phone, 15));
            assertEquals("Exit", text(phone, 9));
            assertEquals("Saving your progress...", text(phone, 132));
            // 132 is the last id, so 133 and -1 both fall outside the table.
            assertNull("past the last id", text(phone, 133));
            assertNull(text(phone, -1));
            // "\n" in a text is a line break
            assertTrue(text(phone, 59).startsWith("Made with Java ME (MIDP 2.0, CLDC 1.1).\nYour settings"));
            // A line break shows as a real newline, and no backslash is left in the text.
            assertFalse(text(phone, 59).contains("\\"));
            // Switching tables keeps the ids: id 15 now gives the French quit question.
            GameCalls.call(phone, game, "loadStrings", 52224);
            assertEquals("Voulez-vous vraiment quitter ?", text(phone, 15));
            assertEquals("Quitter", text(phone, 9));
            assertEquals("Français", text(phone, 47));
            assertTrue(text(phone, 59).contains(".\nVos "));
            GameCalls.call(phone, game, "loadStrings", 51200);
            assertEquals("Exit", text(phone, 9));
        }
    }

    /**
     * The timeout stops the test if layout never finishes on a line too narrow for one letter.
     */
    @Test(timeout = 30000)
    public void aLineNarrowerThanOneLetterStillTakesTheTextOnALetterALine() {
        try (Phone phone = Phone.start()) {
            GameCalls.loaded(phone);
            Object box = GameCalls.call(phone, phone.get("unnamed.GameScreen", "getInstance"), "getTextBox", (Object) null);
            // At width 1, the four letters of "Exit" take one line each, giving 4.
            assertEquals(4, GameCalls.call(phone, box, "layout", "Exit", 1));
        }
    }

    @Test
    public void aLanguageTheGameDoesNotKnowStartsItInEnglish() {
        // An unknown language code must fall back to English, and five frames must then run
        // without errors.
        try (Phone phone = Phone.start("LangList", "xx-XX")) {
            GameCalls.loaded(phone);
            assertEquals("Do you really want to quit?", text(phone, 15));
            phone.frames(5);
            assertEquals("[]", phone.errors().toString());
        }
    }
}
