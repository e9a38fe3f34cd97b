/*
 * Starts a new game and checks play on the early maps: the chain of loading states, walking by
 * arrow and digit keys against walls and objects, camera clamping, pausing by key and when the app
 * loses the screen, and the in-game menu. Every test after the first reaches play through
 * GameDriver.newGame, which passes through the title and skips any opening dialogue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PlayTest {

    @Test
    public void newGameLoadsMapZeroRevealsItAndSlidesItsTitleIn() {
        GameDriver.toTitle();
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        StringBuffer seen = new StringBuffer();
        for (int i = 0; i < 200 && GameCanvas.gameState != 7; i++) {
            if (!seen.toString().endsWith("," + GameCanvas.gameState)) {
                seen.append(",").append(GameCanvas.gameState);
            }
            GameDriver.frames(1);
        }
        // Each state is recorded once, as it first appears after FIRE: 28, then 1, 14 and 16,
        // before play (state 7).
        assertEquals(",28,1,14,16", seen.toString());
        GameWorld game = GameCanvas.instance.game;
        assertEquals(0, game.sceneId);
        assertEquals("\u7687\u5bab\u7981\u5730", game.level.mapName);
        assertEquals(112, game.players[0].x);
        // A loadStep of 0 shows that the load sequence has run to its end.
        assertEquals(0, game.loadStep);
    }

    @Test
    public void arrowsAndDigitsWalkUntilAWallStopsThem() {
        GameWorld game = GameDriver.newGame();
        Actor p = game.players[GameWorld.activeSlot];
        int y = p.y;
        // Digit '8' walks the player down, so y grows. Sixty frames of LEFT are enough to reach
        // the wall, where x stops at 16; after release the actor is in state 5.
        GameDriver.hold('8', 4);
        assertTrue(p.y > y);
        GameDriver.hold(GameDriver.LEFT, 60);
        assertEquals("flush with the left wall", 16, p.x);
        assertEquals(5, p.state);
    }

    @Test
    public void anObjectInTheWayStopsTheWalk() {
        GameWorld game = GameDriver.newGame();
        Actor p = game.players[GameWorld.activeSlot];
        // An entity row is set 48 pixels right of the player at the same y. Walking right must end
        // with the player's x 16 below the entity's x.
        MapScene.entities[0] = new short[]{(short) (p.x + 48), (short) p.y, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        GameDriver.hold(GameDriver.RIGHT, 30);
        assertEquals(p.x + 16, MapScene.entities[0][0]);
    }

    @Test
    public void cameraFollowsThePlayerAndHoldsAtTheMapEdge() {
        GameWorld game = GameDriver.newGame();
        // Setting sceneId and state 15 loads scene 5 directly. The camera then sits at the clamped
        // value of the player's y minus 4, the same offset GameDriver.place uses.
        game.sceneId = 5;
        GameCanvas.setState((byte) 15);
        GameDriver.waitState(7, 200);
        Actor p = game.players[GameWorld.activeSlot];
        assertEquals(game.level.clampCameraY(p.y - 4), MapScene.cameraY);
        // A hundred and twenty frames of UP reach the top, where cameraY clamps to 0 while the
        // player's y stays at 24 or more.
        GameDriver.hold(GameDriver.UP, 120);
        assertEquals("the camera stops at the top edge", 0, MapScene.cameraY);
        assertTrue(p.y >= 24);
        GameDriver.hold(GameDriver.DOWN, 80);
        assertEquals(game.level.clampCameraY(p.y - 4), MapScene.cameraY);
        assertTrue(MapScene.cameraY > 0);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() {
        GameDriver.newGame();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(9, GameCanvas.gameState);
        int x = GameCanvas.instance.game.players[0].x;
        GameDriver.hold(GameDriver.LEFT, 5);
        assertEquals("nothing moves while paused", x, GameCanvas.instance.game.players[0].x);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void leavingTheAppPauses() {
        GameDriver.newGame();
        // Showing another Displayable takes the canvas off screen, which must pause the game
        // within five seconds. When the canvas returns, the game stays in state 9 until resumed.
        GameDriver.display().setCurrent(new Form("away"));
        long end = System.currentTimeMillis() + 5000;
        while (GameCanvas.gameState != 9) {
            GameDriver.sleep(end);
        }
        GameDriver.display().setCurrent(GameCanvas.instance);
        GameDriver.frames(3);
        assertEquals(9, GameCanvas.gameState);
    }

    @Test
    public void inGameMenuContinuesOpensStoryAndSettingsAndReturnsToTheTitle() {
        GameDriver.newGame();
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(3, GameCanvas.gameState);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("continue", 7, GameCanvas.gameState);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(5, GameCanvas.gameState);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, GameCanvas.gameState);
        // In the in-game menu, '8' acts as DOWN and '5' as FIRE; two steps down from where the
        // menu opens, then select, reach settings (state 4).
        GameDriver.press('8');
        GameDriver.press('8');
        GameDriver.press('5');
        assertEquals(4, GameCanvas.gameState);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, GameCanvas.gameState);
        // UP then FIRE picks the entry that leaves play. State 21 comes first, and the title
        // (state 2) follows within 15 frames.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("returning to main", 21, GameCanvas.gameState);
        GameDriver.waitState(2, 15);
    }
}
