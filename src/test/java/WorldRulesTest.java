/*
 * Checks rules of the game world through its public and reflected members: staged reset and load,
 * map parsing from streams that return short reads, table loading, random numbers and scaled trig.
 * Most tests call GameDriver.start and then work on the GameWorld held by GameCanvas.instance, so
 * they share static state such as storyFlags, roleData and partyOrder and set what they assert on
 * before calling. The map test instead loads MapScene through its own class loader and compares
 * the parsed fields with a direct read of the same file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;

public class WorldRulesTest {

    @Test
    public void resetStepsClearEverythingANewGameStartsFromInFiveSteps() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        // Dirties each field the reset must restore: scene, a story flag, a role value, the active
        // slot and the party order.
        game.sceneId = 9;
        GameWorld.storyFlags[5] = 1;
        GameWorld.roleData[0][12] = 1;
        GameWorld.activeSlot = 2;
        GameWorld.partyOrder[2] = 0;
        game.cursorProgress = 0;
        // Reset is spread over calls: the first four return false and only the fifth returns true,
        // after which the fields hold their starting values.
        for (int i = 0; i < 4; i++) {
            assertFalse(game.runResetStep());
        }
        assertTrue(game.runResetStep());
        assertEquals(0, game.sceneId);
        assertEquals(0, GameWorld.storyFlags[5]);
        assertEquals(3, GameWorld.roleData[0][12]);
        assertEquals(0, GameWorld.activeSlot);
        assertArrayEquals(new byte[]{0, 1, 2}, GameWorld.partyOrder);
        assertEquals(0, GameWorld.roleData[1][5]);
    }

    @Test
    public void loadStepsBuildTheSceneOfSceneIdInSevenPaints() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        // The loop runs under the canvas monitor, so any code synchronizing on GameCanvas.instance
        // waits until the count is done.
        synchronized (GameCanvas.instance) {
            game.sceneId = 3;
            game.loadStep = 0;
            // Starts at one to count the call whose true return ends the loop, so seven calls
            // means six false returns.
            int calls = 1;
            while (!game.runLoadStep()) {
                calls++;
            }
            assertEquals(7, calls);
        }
        assertEquals(3, game.level.mapIndex);
        assertEquals(47, game.level.mapSize[0]);
        assertEquals(3, game.players.length);
        assertEquals(2, game.players[2].role);
        assertEquals(GameWorld.roleData[0][0], game.players[0].x);
    }

    /**
     * A stream may hand a map over in pieces (an inflating jar entry does): MapScene is loaded
     * from a loader whose streams give at most 64 bytes a read.
     */
    @Test
    public void aMapFileArrivingInPiecesLoadsWhole() throws Exception {
        // Defines MapScene itself from its class bytes, so resource lookups made through
        // MapScene's class go through this loader and meet the capped streams; other classes come
        // from the parent.
        ClassLoader pieces = new ClassLoader(MapScene.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("MapScene")) {
                    return super.loadClass(name, resolve);
                }
                // Reuses a class already defined here, since defining the same name twice in one
                // loader throws LinkageError.
                Class c = findLoadedClass(name);
                if (c == null) {
                    byte[] code = readAll(getParent().getResourceAsStream("MapScene.class"));
                    c = defineClass(name, code, 0, code.length);
                }
                return c;
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(getParent().getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Caps each bulk read at 64 bytes; single-byte reads pass through
                        // unchanged.
                        return super.read(b, off, Math.min(len, 64));
                    }
                };
            }
        };
        Class scene = pieces.loadClass("MapScene");
        // Built with a null world and a 240 by 320 size; only the parsed fields are checked.
        Object map = scene.getConstructor(GameWorld.class, int.class, int.class).newInstance(null, 240, 320);
        scene.getMethod("loadMapFile", String.class).invoke(map, "map1.dat");

        // Two unsigned bytes give width and height, whose product is the tile count; a short is
        // skipped, then the tiles follow, then a short compared with the number of resource names.
        DataInputStream whole = new DataInputStream(getClass().getResourceAsStream("/map1.dat"));
        byte[] tiles = new byte[whole.readUnsignedByte() * whole.readUnsignedByte()];
        whole.readShort();
        whole.readFully(tiles);
        Field tileMap = scene.getDeclaredField("tileMap");
        Field names = scene.getDeclaredField("resourceNames");
        tileMap.setAccessible(true);
        names.setAccessible(true);
        assertArrayEquals(tiles, (byte[]) tileMap.get(map));
        assertEquals(whole.readShort(), ((String[]) names.get(map)).length);
    }

    /**
     * Reads one byte at a time until -1, so the 64-byte cap never applies; an IOException fails
     * the test as an AssertionError.
     */
    static byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tablesReadTheirRowsAndAMissingOneIsEmpty() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        assertEquals(49, game.loadByteTable("eFrame1.dat").length);
        assertArrayEquals(new short[]{0, 0, 16, 24}, game.loadRectTable("role2ClipData.dat")[0]);
        // A table file that does not exist yields an empty array rather than an exception.
        assertEquals(0, game.loadRectTable("enemy99.dat").length);
    }

    @Test
    public void randomIntCoversZeroToNInclusive() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 400; i++) {
            // 400 draws make missing any of 0 to 3 unlikely, and a value of 4 would throw
            // ArrayIndexOutOfBoundsException.
            seen[game.randomInt(3)] = true;
        }
        assertArrayEquals(new boolean[]{true, true, true, true}, seen);
    }

    @Test
    public void trigGivesSineAndCosineTimesAThousandPastAFullTurn() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        // dx is sine and dy cosine times 1000: sin 90 is 1, cos 180 is -1, and 390 degrees wraps
        // to 30.
        assertEquals(1000, game.trig.dx(90));
        assertEquals(-1000, game.trig.dy(180));
        assertEquals(game.trig.dx(30), game.trig.dx(390));
    }
}
