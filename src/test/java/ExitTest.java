/*
 * Checks that the title menu's last entry, reached by one LEFT wrap from entry 0, enters state 19
 * and stays there for six frames. It must then clear GameMIDlet.instance within forty frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitShowsTheQuittingScreenThenEndsTheMidletOnce() {
        GameDriver.toTitle();
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(19, GameCanvas.gameState);
        GameDriver.frames(6);
        assertEquals("still quitting", 19, GameCanvas.gameState);
        for (int i = 0; i < 40 && GameMIDlet.instance != null; i++) {
            GameDriver.frames(1);
        }
        assertNull(GameMIDlet.instance);
        GameMIDlet.exitApp();
    }
}
