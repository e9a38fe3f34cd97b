import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldRulesTest {

    @Test
    public void resetStepsClearEverythingANewGameStartsFromInFiveSteps() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        game.sceneId = 9;
        GameWorld.storyFlags[5] = 1;
        GameWorld.roleData[0][12] = 1;
        GameWorld.activeSlot = 2;
        GameWorld.partyOrder[2] = 0;
        game.cursorProgress = 0;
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
        synchronized (GameCanvas.instance) {
            game.sceneId = 3;
            game.loadStep = 0;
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

    @Test
    public void tablesReadTheirRowsAndAMissingOneIsEmpty() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        assertEquals(49, game.loadByteTable("eFrame1.dat").length);
        assertArrayEquals(new short[]{0, 0, 16, 24}, game.loadRectTable("role2ClipData.dat")[0]);
        assertEquals(0, game.loadRectTable("enemy99.dat").length);
    }

    @Test
    public void randomIntCoversZeroToNInclusive() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 400; i++) {
            seen[game.randomInt(3)] = true;
        }
        assertArrayEquals(new boolean[]{true, true, true, true}, seen);
    }

    @Test
    public void trigGivesSineAndCosineTimesAThousandPastAFullTurn() {
        GameDriver.start();
        GameWorld game = GameCanvas.instance.game;
        assertEquals(1000, game.trig.dx(90));
        assertEquals(-1000, game.trig.dy(180));
        assertEquals(game.trig.dx(30), game.trig.dx(390));
    }
}
