/*
 * Drives the title menu and the story, help and settings screens by simulated keys through
 * GameDriver, and checks GameCanvas's static state and cursor after each press. Each test starts
 * from the title with entry 0 selected. One test swaps SoundPlayer's private music player out by
 * reflection and puts it back in a finally block, so later tests still find it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class FrontScreensTest {

    @Test
    public void titleMenuWrapsOverSixEntries() {
        GameDriver.toTitle();
        GameDriver.press(GameDriver.LEFT);
        // LEFT from entry 0 wraps to 5, the last of six entries; the digit '6' then steps forward
        // and wraps back to 0.
        assertEquals(5, GameCanvas.cursor);
        GameDriver.press('6');
        assertEquals(0, GameCanvas.cursor);
    }

    @Test
    public void storyPagesTurnAndReturnToTitle() {
        GameDriver.toTitle();
        // Two RIGHTs from entry 0 select entry 2, which opens the story pages in state 5.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(5, GameCanvas.gameState);
        GameDriver.press(GameDriver.LEFT);
        assertEquals("no page before the first", 0, GameCanvas.cursor);
        // Twelve presses overshoot the eleven pages, so the cursor must hold at index 10 rather
        // than wrap.
        for (int i = 0; i < 12; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        assertEquals("stops at the last of 11 pages", 10, GameCanvas.cursor);
        // '4' steps back one page, from 10 to 9.
        GameDriver.press('4');
        assertEquals(9, GameCanvas.cursor);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void helpReturnsToTitle() {
        GameDriver.toTitle();
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(6, GameCanvas.gameState);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("one help page", 0, GameCanvas.cursor);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void settingsToggleMusicAndHintsThenGoBack() throws Exception {
        GameDriver.toTitle();
        // Three RIGHTs select entry 3, settings (state 4). There LEFT toggles music, and DOWN then
        // RIGHT turns sfxOn off.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(4, GameCanvas.gameState);
        boolean music = GameCanvas.musicOn;
        GameDriver.press(GameDriver.LEFT);
        // Two frames let the player follow the toggle: turning music on starts it
        // (Player.STARTED), and turning it off leaves it PREFETCHED.
        GameDriver.frames(2);
        assertEquals(!music, GameCanvas.musicOn);
        assertEquals(music ? Player.PREFETCHED : Player.STARTED, GameDriver.musicState());
        GameDriver.press(GameDriver.LEFT);
        GameDriver.frames(2);
        assertEquals(music ? Player.STARTED : Player.PREFETCHED, GameDriver.musicState());
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(GameCanvas.instance.sfxOn);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(2, GameCanvas.gameState);
    }

    /**
     * On a phone that cannot create the music player its slot stays empty: quitting's stop and
     * close of the sound go on without it.
     */
    @Test
    public void quittingStopsAndClosesTheSoundWithoutAMusicPlayer() throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        // The static array itself comes back, so writing slot 0 changes what SoundPlayer sees;
        // finally restores the player for later tests.
        Player[] players = (Player[]) f.get(null);
        Player music = players[0];
        players[0] = null;
        try {
            // The test passes if neither call throws while the music slot is null.
            SoundPlayer.stopAll();
            SoundPlayer.closeAll();
        } finally {
            players[0] = music;
        }
    }

    @Test
    public void newGameRunsTheResetBar() {
        GameDriver.toTitle();
        GameDriver.press(GameDriver.RIGHT);
        // FIRE is pressed and not released, so it stays held through the reset bar (state 28).
        // Each frame must advance cursorProgress, unless state 1 has already begun.
        GameDriver.display().keyPressed(GameDriver.FIRE);
        GameDriver.waitState(28, 5);
        int before = GameCanvas.instance.game.cursorProgress;
        GameDriver.frames(1);
        assertTrue(GameCanvas.gameState == 1 || GameCanvas.instance.game.cursorProgress > before);
        GameDriver.waitState(1, 10);
        GameDriver.display().keyReleased(GameDriver.FIRE);
    }
}
