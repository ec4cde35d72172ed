/*
 * One game is started for the whole class and loaded before any test runs, and every test reads
 * the state of that same game object. loadHole runs the game's own loading steps for one hole, and
 * the test then checks the map size, the tile types, the tee, the cup and the objects that the
 * game now holds. Walls come from a new CourseData loaded with a new Ball, so they do not depend
 * on which hole the game loaded last. Line checks go through Collider's static intersect and a
 * boundary line's sideOfCoords.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loading the course: the par list (47140), a hole's map and objects (46080 + hole, BaseCanvas.loadHole
 * as the game's load steps run it) and its walls (47104 + hole, CourseData.load), in the game.
 */
public class LevelLoadingTest {
    /**
     * Each loadHole overwrites the game's map fields, so a test must load the hole it reads and
     * must not rely on what an earlier test loaded.
     */
    private static Phone phone;
    private static Object game;

    @BeforeClass
    public static void startTheGame() {
        phone = Phone.start("LangList", "en-GB");
        GameCalls.loaded(phone);
        game = phone.get("unnamed.GameScreen", "getInstance");
    }

    @AfterClass
    public static void endTheGame() {
        phone.close();
    }

    private static int number(Object o, String field) {
        return ((Number) phone.get(o, field)).intValue();
    }

    /** Runs the game's hole loading steps, as GolfScreen does, until the last says the hole is built. */
    private static void loadHole(int hole) {
        // The steps start at 1, and loadHoleStep returns true on the step that finishes the hole.
        int step = 1;
        // The hole is passed as a byte, the type loadHoleStep takes, because GameCalls.call
        // matches a method only by its name and argument count.
        while (!(Boolean) GameCalls.call(phone, game, "loadHoleStep", (byte) hole, step)) {
            // This bound fails the test if the steps never end, at the latest when step would
            // reach 20.
            assertTrue(++step < 20);
        }
    }

    @Test
    public void theParListGivesEachOfThe18HolesItsPar() {
        // the pars of src/main/rp/46/36.txt, hole 1 to 18
        byte[] par = {3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 3, 3, 4, 3, 4, 3, 4, 4};
        assertArrayEquals(par, (byte[]) phone.get("unnamed.GameScreen", "levelData"));
        assertEquals(18, phone.getInt("unnamed.GameScreen", "maxHole"));
        assertEquals(18, phone.getInt("unnamed.GameScreen", "NUM_LEVELS"));
    }

    @Test
    public void aHoleFileLaysOutTheMapTheTeeTheCupAndTheObjects() {
        loadHole(0);
        assertEquals(15, number(game, "mapWidth"));
        assertEquals(20, number(game, "mapHeight"));
        assertEquals(240, number(game, "mapPixelWidth"));
        assertEquals(320, number(game, "mapPixelHeight"));
        int[][] types = (int[][]) phone.get(game, "tileTypes");
        // The first index is the column and the second the row, in 16-pixel tiles: 15 columns
        // times 16 gives mapPixelWidth 240, and 20 rows times 16 gives 320.
        assertEquals("the tee tile (map tile 4, type 9)", 9, types[7][15]);
        assertEquals("the cup's green (map tile 8, type 50)", 50, types[7][4]);
        assertEquals("grass", 0, types[6][10]);
        // Tee tile (7, 15) gives x 7*16+8 = 120, the middle of the column, and y 15*16+4 = 244,
        // four pixels into the row.
        assertEquals("the ball starts on the tee tile", 7 * 16 + 8, number(game, "teeX"));
        assertEquals(15 * 16 + 4, number(game, "teeY"));
        Object[] objects = (Object[]) phone.get(game, "objects");
        assertEquals("decoration and actors are not obstacles", 1, objects.length);
        assertEquals(23, number(objects[0], "type"));
        assertEquals("the cup", 117, number(game, "cupX"));
        assertEquals(70, number(game, "cupY"));
        Object[] actors = (Object[]) phone.get(game, "sprites");
        assertEquals(1, actors.length);
        assertEquals(160, number(actors[0], "posX"));
    }

    @Test
    public void aTunnelLeadsToTheExitOfItsHole() {
        loadHole(4);
        Object[] objects = (Object[]) phone.get(game, "objects");
        int[] kinds = new int[objects.length];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = number(objects[i], "type");
        }
        assertArrayEquals(new int[] {23, 24, 25, 7}, kinds);
        // The tunnel's index field is the position of its exit in objects: element 2, the object
        // of type 25.
        assertEquals("tunnel 24 comes out at 25", 2, number(objects[1], "index"));
    }

    private static Object walls(int hole) {
        Object walls = GameCalls.make(phone, "unnamed.CourseData");
        // A new Ball goes into load, so reading walls never touches the game's own ball.
        GameCalls.call(phone, walls, "load", GameCalls.make(phone, "unnamed.Ball"), (byte) hole);
        return walls;
    }

    private static String segment(Object walls, int i) {
        Object c = ((Object[]) phone.get(walls, "segments"))[i];
        Object a = phone.get(c, "start");
        Object b = phone.get(c, "end");
        return number(a, "x") + "," + number(a, "y") + "-" + number(b, "x") + "," + number(b, "y");
    }

    @Test
    public void aHolesWallsCloseAroundTheCourseAndItsLinesAreRead() {
        Object hole1 = walls(0);
        // Angles are fixed degrees with 4096 for one degree, so 90 << 12 is 90 degrees.
        assertEquals(90 << 12, number(hole1, "resetAngle"));
        assertEquals(4, number(hole1, "segmentCount"));
        assertEquals(1, number(hole1, "polygonCount"));
        // polyEnd[0] is 3: the one polygon ends at segment 3, so segments 0 to 3 make its four
        // walls.
        assertEquals(3, ((int[]) phone.get(hole1, "polyEnd"))[0]);
        // The four walls close a rectangle from x 80 to 160 and from y 32 to 288, each wall
        // starting where the one before it ended.
        assertEquals("80,32-160,32 160,32-160,288 160,288-80,288 80,288-80,32",
                segment(hole1, 0) + " " + segment(hole1, 1) + " " + segment(hole1, 2) + " " + segment(hole1, 3));
        assertEquals(0, number(hole1, "hazardCount"));
        Object path = GameCalls.make(phone, "unnamed.Collider");
        GameCalls.call(phone, path, "setPoints", 0, 0, 300, 300);
        // The path from (0,0) to (300,300) runs right through the rectangle, yet intersect with
        // hole 1's boundary finds nothing.
        assertTrue("no out of bounds line: nothing crosses it",
                (Boolean) GameCalls.call(phone, GameCalls.call(phone, "unnamed.Collider", "intersect", phone.get(hole1, "boundary"), path), "isNone"));

        Object hole3 = walls(2);
        assertEquals(45 << 12, number(hole3, "resetAngle"));
        assertEquals(10, number(hole3, "segmentCount"));
        assertEquals("the last wall closes the outline", "16,304-16,224", segment(hole3, 9));
        assertEquals(1, number(hole3, "hazardCount"));
        Object gate = ((Object[]) phone.get(hole3, "hazards"))[0];
        Object first = phone.get(gate, "firstLine");
        assertEquals(80, number(phone.get(first, "start"), "x"));
        assertEquals(208, number(phone.get(first, "end"), "y"));

        // hole 7's out of bounds line: the course is below it, out is above
        Object line = phone.get(walls(6), "boundary");
        // Two points share x 120 and differ only in y: the point at y 200 lies on side -1 and the
        // point at y 30 on side 1.
        assertEquals(-1, GameCalls.call(phone, line, "sideOfCoords", 120, 200));
        assertEquals(1, GameCalls.call(phone, line, "sideOfCoords", 120, 30));
    }
}
