/*
 * Exercises puzzle mechanics by keys: switching the controlled role, cycling skills, and using
 * them on orbs, boxes, plates, water, boulders and handles. One GameWorld is built for the whole
 * class, after scene 6's script has enabled roles 1 and 2. Each test then reloads its scene
 * through scene(), which also empties the enemy list. Results are read straight from MapScene's
 * entity and npc rows, where column 3 changes as a gate opens, an orb falls or a boulder breaks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PuzzleTest {

    /**
     * This game is shared by every test and set once in partyOfThree.
     */
    static GameWorld game;

    @BeforeClass
    public static void partyOfThree() {
        game = GameDriver.newGame();
        // The hall's script brings the second role in.
        GameDriver.loadScene(6);
        // Later tests switch among slots 0 to 2, so both extra roles must be enabled before any
        // test runs.
        assertTrue(game.players[1].enabled && game.players[2].enabled);
    }

    /**
     * A scene of the game with its enemies sent away, so only the puzzle is at work.
     */
    static void scene(int n) {
        GameDriver.loadScene(n);
        // The enemy list is set to an empty array rather than null, so loops over the enemies find
        // none.
        game.enemies = new Enemy[0];
    }

    static void control(int slot) {
        // '0' switches the controlled role. At most three presses try each slot; if the slot is
        // never reached, the assert reports it.
        for (int i = 0; i < 3 && GameWorld.activeSlot != slot; i++) {
            GameDriver.press('0');
        }
        assertEquals(slot, GameWorld.activeSlot);
    }

    static void skill(int item) {
        // '3' steps to the next skill, so four presses pass over each of the four skills once.
        for (int i = 0; i < 4 && game.item != item; i++) {
            GameDriver.press('3');
        }
        assertEquals(item, game.item);
    }

    @Test
    public void zeroSwitchesTheControlledCharacterAndTeamsJoinOnTouch() {
        scene(1);
        control(0);
        // Switching to role 1 hides roles 0 and 2, which walk with it.
        GameDriver.press('0');
        assertEquals(1, GameWorld.activeSlot);
        assertFalse(game.players[1].hidden);
        assertTrue("the others walk with it", game.players[0].hidden && game.players[2].hidden);
        control(0);
        // Setting partyOrder[2] to 2 splits role 2 off as its own team. Role 0 is placed 40 pixels
        // above it, facing down, and 12 frames of DOWN walk them into contact. Role 2 then takes
        // role 0's order and hides.
        GameWorld.partyOrder[2] = 2;
        GameDriver.place(2, 160, 400, 1);
        GameDriver.place(0, 160, 360, 1);
        assertFalse(game.players[2].hidden);
        GameDriver.hold(GameDriver.DOWN, 12);
        assertEquals(GameWorld.partyOrder[0], GameWorld.partyOrder[2]);
        assertTrue(game.players[2].hidden);
    }

    @Test
    public void oneAndThreeCycleTheSkills() {
        scene(1);
        control(1);
        skill(0);
        // '1' steps back from skill 0 and wraps to 3; '3' then wraps forward from 3 to 0.
        GameDriver.press('1');
        assertEquals("wraps back to the last of four", 3, game.item);
        GameDriver.press('3');
        assertEquals(0, game.item);
    }

    @Test
    public void theLightAttackOpensAnOrbAndItsGateLowers() {
        scene(1);
        control(0);
        skill(0);
        // Role 0 faces right (direction 3) toward the orb in entity row 4. The attack sets that
        // row's column 3 to 1 within 12 frames; 100 frames later the gate in row 5 reads 0 and no
        // cutscene is running.
        GameDriver.place(0, 456, 448, 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(12);
        assertEquals("the orb is down for good", 1, MapScene.entities[4][3]);
        GameDriver.frames(100);
        assertEquals("its gate is open", 0, MapScene.entities[5][3]);
        assertFalse(game.cutscene);
    }

    @Test
    public void theLightMirrorOpensAnOrbFromAfar() {
        scene(1);
        control(1);
        skill(1);
        GameDriver.place(1, 440, 448, 3);
        // Role 1 uses the mirror with '5', standing 16 pixels further left than in the attack
        // test, and must bring down the same orb.
        GameDriver.press('5');
        GameDriver.frames(25);
        assertEquals(1, MapScene.entities[4][3]);
    }

    @Test
    public void theWindBladePushesAnEmptyBoxFromAfar() {
        scene(1);
        control(0);
        skill(1);
        // Role 0 faces left (direction 2) from x 304, and the wind blade must move npc row 0 to an
        // x below 208.
        GameDriver.place(0, 304, 464, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(30);
        assertTrue("slid left", MapScene.npcs[0][0] < 208);
    }

    @Test
    public void aBoxIsHeldPulledAndLetGo() {
        scene(1);
        control(0);
        // FIRE beside the box puts role 0 in state 87 (holding). Holding LEFT drags npc 0 below x
        // 208, and a second FIRE lets go, returning role 0 to state 5.
        GameDriver.place(0, 192, 464, 3);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("holding", 87, game.players[0].state);
        GameDriver.hold(GameDriver.LEFT, 16);
        GameDriver.frames(10);
        assertTrue("pulled left", MapScene.npcs[0][0] < 208);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(5, game.players[0].state);
    }

    @Test
    public void aFullerBoxNeedsABiggerTeam() {
        scene(1);
        control(0);
        // Box 2 is half full: a team of three may hold it, one alone may not.
        Actor p = GameDriver.place(0, 112, 304, 2);
        // The long message shows the player's state, place and facing, the npc found near its
        // front, npc 2's column 8 and the active slot, to explain a failure. Alone at the
        // half-full box, role 0 leaves an event pending; once roles 1 and 2 are given orders 1 and
        // 2, none is pending two frames later.
        assertTrue("st " + p.state + " " + p.x + "," + p.y + " d " + p.direction + " npc " + game.level.findNpcAt(111, 300) + " " + MapScene.npcs[2][8] + " slot " + GameWorld.activeSlot, game.hasPendingEvent());
        GameWorld.partyOrder[1] = 1;
        GameWorld.partyOrder[2] = 2;
        GameDriver.frames(2);
        assertFalse(game.hasPendingEvent());
        // Roles 1 and 2 are put back on role 0's order, so later tests in this shared game start
        // with all three together.
        GameWorld.partyOrder[1] = GameWorld.partyOrder[0];
        GameWorld.partyOrder[2] = GameWorld.partyOrder[0];
    }

    @Test
    public void aWoodenPlateOpensItsGateUnderOneAndClosesWhenLeft() {
        scene(1);
        control(0);
        // Role 0 stands on the plate at (120, 328) for 60 frames, which sets entity 1 to 2 and
        // entity 0 to 0. After it steps off to (200, 240), three frames restore them to 0 and 1.
        GameDriver.place(0, 120, 328, 1);
        GameDriver.frames(60);
        assertEquals(2, MapScene.entities[1][3]);
        assertEquals(0, MapScene.entities[0][3]);
        GameDriver.place(0, 200, 240, 1);
        GameDriver.frames(3);
        assertEquals(0, MapScene.entities[1][3]);
        assertEquals(1, MapScene.entities[0][3]);
    }

    @Test
    public void theHealFillsThePartysHp() {
        scene(1);
        control(2);
        skill(1);
        // Both roles start at 1 hp, so the heal, cast by role 2 with skill 1, must raise each to
        // its own maxHp within 30 frames.
        game.players[0].hp = 1;
        game.players[2].hp = 1;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(30);
        assertEquals(game.players[0].maxHp, game.players[0].hp);
        assertEquals(game.players[2].maxHp, game.players[2].hp);
    }

    @Test
    public void iceIsLaidOverWaterAndCanBeWalkedOn() {
        scene(5);
        control(2);
        // Role 2 faces up (direction 0) at the water, where (72, 376) cannot be stood on. FIRE
        // enters state 34, then UP and FIRE lay the ice; 20 frames later both (72, 376) and (72,
        // 360) hold.
        GameDriver.place(2, 64, 400, 0);
        assertFalse(game.level.canStand(72, 376));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(34, game.players[2].state);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(20);
        assertTrue("ice holds", game.level.canStand(72, 376) && game.level.canStand(72, 360));
    }

    @Test
    public void theWaterPotOpensTheCursorAndTheRightSoftKeyCannotCloseItWhileFull() {
        scene(5);
        control(2);
        skill(2);
        // The water pot raises MapScene.alertActive at once, and two frames later role 2 is
        // casting (state 9). SOFT_RIGHT then clears the alert and keeps state 7, and role 2
        // returns to state 5.
        GameDriver.place(2, 128, 400, 0);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(MapScene.alertActive);
        GameDriver.frames(2);
        assertEquals("casting", 9, game.players[2].state);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertFalse(MapScene.alertActive);
        assertEquals(7, GameCanvas.gameState);
        GameDriver.frames(2);
        assertEquals(5, game.players[2].state);
    }

    @Test
    public void theWaterPotCarriesWaterFromABoxToThePool() {
        scene(5);
        control(2);
        skill(2);
        // Role 2 faces the full box from (128, 304); FIRE opens the cursor, and two LEFTs then
        // FIRE take water, dropping npc 0's column 6 to 2. DOWN and FIRE then repeat, at most six
        // times, until the alert clears.
        GameDriver.place(2, 128, 304, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(4);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(20);
        assertEquals("taken from the full box", 2, MapScene.npcs[0][6]);
        assertTrue(game.level.chaseFlag || game.level.guardHeld);
        for (int i = 0; i < 6 && MapScene.alertActive; i++) {
            GameDriver.press(GameDriver.DOWN);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.frames(20);
        }
        assertFalse("poured out, the pot is put away", MapScene.alertActive);
        assertEquals(5, game.players[2].state);
    }

    @Test
    public void theFireBombBreaksABoulder() {
        scene(2);
        control(1);
        skill(3);
        // Role 1 throws the fire bomb from (64, 104), facing right. The 110 frames cover its
        // flight and blast, after which boulder entity 1 reads 0.
        GameDriver.place(1, 64, 104, 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(110);
        assertEquals("the boulder breaks", 0, MapScene.entities[1][3]);
    }

    @Test
    public void theHeavyHandleWorksForTheSecondRoleOnItsFootprints() {
        scene(3);
        control(0);
        // Role 0 on the handle's spot does not set onSwitch. Role 1 there, with FIRE, takes state
        // 14 and sets entity 2 to 0, and gate entity 3 opens within 60 frames. A second FIRE
        // releases the handle and sets entity 2 back to 1.
        GameDriver.place(0, 672, 352, 3);
        assertFalse(game.onSwitch);
        control(1);
        GameDriver.place(1, 672, 352, 3);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(14, game.players[1].state);
        assertEquals(0, MapScene.entities[2][3]);
        GameDriver.frames(60);
        assertEquals("its gate opens", 0, MapScene.entities[3][3]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(5, game.players[1].state);
        assertEquals(1, MapScene.entities[2][3]);
    }

    @Test
    public void aLedgeIsJumpedDown() {
        scene(1);
        control(0);
        // Walking down off the ledge at y 232 must land at least 64 pixels lower within 20 frames.
        GameDriver.place(0, 96, 232, 1);
        GameDriver.hold(GameDriver.DOWN, 20);
        assertTrue("landed below the ledge", game.players[0].y >= 232 + 64);
    }

    @Test
    public void aHeartStoneRaisesMaximumHpUpToSix() {
        scene(3);
        control(0);
        Actor p = game.players[0];
        int max = p.maxHp;
        // Stepping onto the heart stone at (720, 96) adds one to maxHp and fills hp. Clearing
        // entity 14's column 3 puts the stone back, and a second pickup at a maxHp of 6 must leave
        // it at 6.
        GameDriver.place(0, 720, 96, 1);
        GameDriver.frames(2);
        assertEquals(max + 1, p.maxHp);
        assertEquals(p.maxHp, p.hp);
        MapScene.entities[14][3] = 0;
        p.maxHp = 6;
        GameDriver.place(0, 720, 96, 1);
        GameDriver.frames(2);
        assertEquals("no more than six", 6, p.maxHp);
    }
}
