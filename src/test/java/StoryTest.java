/*
 * Follows story content by keys: the opening script's text panel, a map exit, a hint pad, a shrine
 * save with continue, and the last boss's ending. Dialogue is checked through GameCanvas's static
 * indexes: dialogIndex for the script entry, pageIndex for the page and charCount for how much of
 * the page is shown. The shrine test returns to the title and continues, so it relies on the save
 * made earlier in the same test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    @Test
    public void aStorySceneOpensThePanelRevealsTheTextAndFirePagesOnToPlay() {
        GameDriver.toTitle();
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(10, 250);
        // A new game's first script entry is 0, with no icon pending.
        assertEquals(0, GameCanvas.dialogIndex);
        assertEquals(-1, GameCanvas.pendingIcon);
        // After six frames the text is partly revealed. Two more frames must add characters but
        // stay below the page's 22.
        GameDriver.frames(6);
        int shown = GameCanvas.charCount;
        GameDriver.frames(2);
        assertTrue("one character a frame", GameCanvas.charCount > shown && GameCanvas.charCount < 22);
        // FIRE during the reveal shows all 22 characters, and the next FIRE turns the page.
        GameDriver.press(GameDriver.FIRE);
        assertEquals("fire completes the page", 22, GameCanvas.charCount);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("then turns it", 2, GameCanvas.pageIndex);
        // Two more FIREs finish entry 0; play resumes briefly, then the script opens entry 1.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(7, 12);
        GameDriver.waitState(10, 12);
        assertEquals("the script's next entry", 1, GameCanvas.dialogIndex);
        GameDriver.skipDialogues();
        assertEquals(7, GameCanvas.gameState);
        assertTrue("entry 7 brings the third role in", GameCanvas.instance.game.players[2].enabled);
    }

    @Test
    public void walkingIntoTheGapInTheWallLoadsTheNextMapWithThePartyAtItsSpawn() {
        GameWorld game = GameDriver.newGame();
        // Placed at (112, 40) facing up, the role walks into the gap. The map change goes through
        // states 15 and 16 to scene 1; in play, roles 0 and 2 share one x, and y is (32 - 3) * 16
        // = 464.
        GameDriver.place(GameWorld.activeSlot, 112, 40, 0);
        GameDriver.hold(GameDriver.UP, 6);
        GameDriver.waitState(15, 10);
        GameDriver.waitState(16, 120);
        assertEquals(1, game.sceneId);
        assertEquals("\u7687\u5bab\u5730\u7262", game.level.mapName);
        GameDriver.waitState(7, 30);
        assertEquals(game.players[0].x, game.players[2].x);
        assertEquals((32 - 3) * 16, game.players[0].y);
    }

    @Test
    public void aHintPadShowsItsText() {
        GameWorld game = GameDriver.newGame();
        GameDriver.loadScene(1);
        game.enemies = new Enemy[0];
        // Stepping up from (608, 480) onto the pad opens entry 15 with portrait 9.
        GameDriver.place(GameWorld.activeSlot, 608, 480, 0);
        GameDriver.hold(GameDriver.UP, 3);
        GameDriver.waitState(10, 20);
        assertEquals(15, GameCanvas.dialogIndex);
        assertEquals(9, GameCanvas.portraitIndex);
    }

    @Test
    public void aShrineSavesAndContinueRestoresTheSceneThePartyAndTheFlags() {
        GameWorld game = GameDriver.newGame();
        GameDriver.loadScene(7);
        game.enemies = new Enemy[0];
        // Role 0's hp is lowered to 1 before saving; after continue it must equal maxHp.
        game.players[0].hp = 1;
        GameDriver.place(GameWorld.activeSlot, 280, 264, 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(10, 10);
        assertEquals(50, GameCanvas.dialogIndex);
        assertTrue(GameCanvas.instance.hasSave);
        GameDriver.skipDialogues();
        GameDriver.toTitle();
        // Story flag 3, role 2's field 5 and sceneId are cleared in memory, so matching values
        // after continue show that they were restored.
        GameWorld.storyFlags[3] = 0;
        GameWorld.roleData[2][5] = 0;
        game.sceneId = 0;
        // On the title with entry 0 selected, FIRE continues the saved game.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(7, 200);
        assertEquals(7, game.sceneId);
        assertEquals(1, GameWorld.storyFlags[3]);
        assertTrue(game.players[2].enabled);
        assertEquals(game.players[0].maxHp, game.players[0].hp);
        assertEquals(280, game.players[0].x);
    }

    @Test
    public void theGolemsFallPlaysTheLastScriptTheEpilogueAndReturnsToTheTitle() {
        GameWorld game = GameDriver.newGame();
        GameDriver.loadScene(24);
        // Zero hp on every enemy ends the fight. Entry 104 opens within 400 frames, and FIRE pages
        // on until entry 125 is showing.
        for (int i = 0; i < game.enemies.length; i++) {
            game.enemies[i].hp = 0;
        }
        GameDriver.waitState(10, 400);
        assertEquals(104, GameCanvas.dialogIndex);
        for (int i = 0; i < 600 && GameCanvas.dialogIndex != 125; i++) {
            GameDriver.frames(1);
            if (GameCanvas.gameState == 10 && GameCanvas.dialogIndex != 125) {
                GameDriver.press(GameDriver.FIRE);
            }
        }
        assertEquals(10, GameCanvas.gameState);
        // Entry 125 is shown over end state 18 with levelDone set; paging past it returns to the
        // title and clears the flag.
        assertEquals("shown from the end state", 18, GameCanvas.prevState);
        assertEquals(125, GameCanvas.dialogIndex);
        assertTrue(GameWorld.levelDone);
        for (int i = 0; i < 200 && GameCanvas.gameState == 10; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals(2, GameCanvas.gameState);
        assertFalse(GameWorld.levelDone);
    }
}
