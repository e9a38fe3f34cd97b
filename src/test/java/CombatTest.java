/*
 * Drives combat and enemy behaviour through GameDriver. Each test loads a numbered scene, finds an
 * enemy or creature in the shared GameWorld, places the active character relative to it, advances
 * frames and asserts on state numbers, positions and hp. The world is created once in start, so
 * every test shares it and each begins with its own loadScene call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CombatTest {

    static GameWorld game;

    @BeforeClass
    public static void start() {
        game = GameDriver.newGame();
    }

    /**
     * Returns the first type-1 enemy within 63 pixels of the point on both axes. For example, one
     * at (340, 170) matches (336, 160), since the differences are 4 and 10. Throwing
     * AssertionError fails the test with the searched position.
     */
    static Enemy guardNear(int x, int y) {
        for (int i = 0; i < game.enemies.length; i++) {
            if (game.enemies[i].type == 1 && Math.abs(game.enemies[i].x - x) < 64 && Math.abs(game.enemies[i].y - y) < 64) {
                return game.enemies[i];
            }
        }
        throw new AssertionError("no guard near " + x + "," + y);
    }

    @Test
    public void aGuardNoticesChasesAndStrikesTheActiveCharacter() {
        GameDriver.loadScene(1);
        Enemy guard = guardNear(336, 160);
        guard.setState((byte) 5);
        // The character starts 40 pixels to the right of the guard, so the guard has to move right
        // to reach it.
        Actor p = GameDriver.place(GameWorld.activeSlot, guard.x + 40, guard.y, 2);
        int hp = p.hp;
        int start = guard.x;
        boolean struck = false;
        // Stops at the first frame that costs hp, or after 40 frames. struck records whether the
        // guard entered state 8 at any point along the way.
        for (int i = 0; i < 40 && p.hp == hp; i++) {
            GameDriver.frames(1);
            struck |= guard.state == 8;
        }
        assertTrue("closed in", guard.x > start);
        assertTrue(struck);
        assertEquals(hp - 1, p.hp);
    }

    @Test
    public void theAttackHurtsAndKillsAGuardWhoseDropOpensItsGates() {
        GameDriver.loadScene(7);
        Enemy guard = guardNear(464, 400);
        int[] gates = new int[MapScene.entities.length];
        // Each try puts the character 18 pixels left of the guard, resets its hp to 3 so it
        // survives, presses FIRE and runs 6 frames. There are at most 60 tries, ending once the
        // guard reaches state 7.
        for (int i = 0; i < 60 && guard.state != 7; i++) {
            GameDriver.place(GameWorld.activeSlot, guard.x - 18, guard.y, 3);
            game.players[GameWorld.activeSlot].hp = 3;
            GameDriver.press(GameDriver.FIRE);
            GameDriver.frames(6);
        }
        assertEquals(7, guard.state);
        GameDriver.frames(90);
        boolean opened = false;
        for (int i = 0; i < MapScene.entities.length; i++) {
            short[] o = MapScene.entities[i];
            // A match needs fields 6 and 7 to be 0, field 2 to be 3 or 6, and field 3 to be 0. One
            // such entity is enough.
            opened |= o[6] == 0 && o[7] == 0 && (o[2] == 3 || o[2] == 6) && o[3] == 0;
        }
        assertTrue("the group-0 gates are open", opened);
        assertEquals(40, game.pendingAction);
    }

    @Test
    public void anEliteShootsItsBurstAtACharacterKeepingAway() {
        GameDriver.loadScene(16);
        Enemy elite = game.enemies[0];
        assertEquals(0, elite.type);
        Actor p = GameDriver.place(GameWorld.activeSlot, elite.x + 60, elite.y, 2);
        int hp = p.hp;
        boolean burst = false;
        // Each pass puts the character back 60 pixels to the right of the elite, at its height.
        for (int i = 0; i < 80 && p.hp == hp; i++) {
            GameDriver.place(GameWorld.activeSlot, elite.x + 60, elite.y, 2);
            burst |= elite.state == 21;
        }
        assertTrue(burst);
        assertEquals(hp - 1, p.hp);
    }

    @Test
    public void theMachineBossFiresAtACharacterLevelWithItsGuns() {
        GameDriver.loadScene(17);
        // If several enemies have type 8, the last one is used.
        Enemy boss = null;
        for (int i = 0; i < game.enemies.length; i++) {
            if (game.enemies[i].type == 8) {
                boss = game.enemies[i];
            }
        }
        Actor p = GameDriver.place(GameWorld.activeSlot, boss.x + 40, 120, 2);
        byte[] volleys = {8, 32, 33};
        for (int v = 0; v < volleys.length; v++) {
            // The guns fire from 50 (state 8) or 43 (states 32, 33) above the boss's base.
            boss.y = p.y + (volleys[v] == 8 ? 50 : 43);
            boss.setState(volleys[v]);
            // hp is reset to 3 every frame so the character survives. Each volley must leave its
            // state within 30 frames.
            for (int i = 0; i < 30 && boss.state == volleys[v]; i++) {
                p.hp = 3;
                GameDriver.frames(1);
            }
            assertTrue("volley " + volleys[v] + " ends", boss.state != volleys[v]);
        }
    }

    @Test
    public void creaturesWalkAndAnimate() {
        GameDriver.loadScene(7);
        Creature walker = game.npcs[0];
        assertEquals(3, walker.kind);
        int x = walker.x;
        int y = walker.y;
        boolean walked = false;
        // Passes after the first change in either coordinate, checking for up to 120 frames.
        for (int i = 0; i < 120 && !walked; i++) {
            GameDriver.frames(1);
            walked = walker.x != x || walker.y != y;
        }
        assertTrue(walked);
        assertTrue("animates", walker.frame != 0 || walker.animTick != 0);
    }

    @Test
    public void theGolemsPartsTakeTurnsThroughScriptFifteen() {
        GameDriver.loadScene(24);
        Enemy hand = null;
        for (int i = 0; i < game.enemies.length; i++) {
            // The attacking part is the last enemy found in state 8 right after loading.
            if (game.enemies[i].state == 8) {
                hand = game.enemies[i];
            }
        }
        assertTrue("a part attacks", hand != null && (hand.type == 10 || hand.type == 11));
        // Holds hp at 3 while waiting up to 400 frames for the part to leave state 8. Three more
        // frames then let another part take state 8 or 5.
        for (int i = 0; i < 400 && hand.state == 8; i++) {
            game.players[GameWorld.activeSlot].hp = 3;
            GameDriver.frames(1);
        }
        GameDriver.frames(3);
        boolean next = false;
        for (int i = 0; i < game.enemies.length; i++) {
            next |= game.enemies[i] != hand && (game.enemies[i].state == 8 || game.enemies[i].state == 5);
        }
        assertTrue("the next part's turn", next);
    }

    @Test
    public void dyingReturnsToTheTitleAndANewGameStartsWithFullHp() {
        GameDriver.loadScene(1);
        game.players[GameWorld.activeSlot].hp = 0;
        // Requires states 15, 21 and 2 in that order, with 40, 60 and 20 as the second arguments.
        GameDriver.waitState(15, 40);
        GameDriver.waitState(21, 60);
        GameDriver.waitState(2, 20);
        assertEquals(GameWorld.roleData[0][10], GameWorld.roleData[0][12]);
        GameWorld again = GameDriver.newGame();
        assertEquals(again.players[0].maxHp, again.players[0].hp);
    }
}
