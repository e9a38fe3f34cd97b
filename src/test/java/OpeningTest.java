/*
 * Follows the boot from the first painted frame, recording each new gameState in order up to state
 * 26, and requires the sequence to end with states -2 then 20. SOFT_LEFT there turns music on and
 * leads to state 0. Keys are ignored until twelve frames have passed; after that, FIRE reaches the
 * title (state 2).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class OpeningTest {

    @Test
    public void openingRunsLogosSplashSoundQuestionAndPressAnyKey() throws Exception {
        GameDriver.start();
        StringBuffer seen = new StringBuffer();
        for (int i = 0; i < 200 && GameCanvas.gameState != 26; i++) {
            if (seen.length() == 0 || !seen.toString().endsWith("," + GameCanvas.gameState)) {
                seen.append(",").append(GameCanvas.gameState);
            }
            GameDriver.frames(1);
        }
        assertTrue(seen.toString(), seen.toString().endsWith(",-2,20"));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, GameDriver.musicState());
        assertEquals(0, GameCanvas.gameState);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("keys wait for the prompt", 0, GameCanvas.gameState);
        GameDriver.frames(12);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameCanvas.gameState);
    }
}
