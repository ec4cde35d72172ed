package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The harness itself: the suite starts from its JAD, its frame loop runs, its statics can be read. */
public class PhoneSmokeTest {
    @Test
    public void startsFromTheJadAndRuns() {
        try (Phone phone = Phone.start()) {
            // canvasWidth reaching the default width shows the canvas has set itself up.
            phone.waitUntil("the canvas set up (state 0)", 10000,
                    () -> phone.getInt("unnamed.GameScreen", "canvasWidth") == Phone.WIDTH);
            phone.frames(10);
            assertSame(phone.get("unnamed.GameScreen", "getInstance"), phone.current());
            // The game's classes come from the MIDlet's own loader, not the test's.
            assertNotSame(GameScreen.class, phone.classOf("unnamed.GameScreen"));
            assertNotNull(phone.screenshot());
            // Compared as text so a failure shows the errors.
            assertEquals("[]", phone.errors().toString());
        }
    }
}
