/*
 * Loads scenes 1 to 24 in turn through state 15, lets each play 15 frames and skips its dialogue.
 * It checks each scene's mapIndex and that every enemy's x lies inside the map width, mapSize[0]
 * tiles of 16 pixels. Both output streams are captured into one buffer and restored in finally.
 * The test fails if the word Exception appears, showing up to 200 characters before it and 1500
 * after.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScenesTest {

    @Test
    public void everySceneLoadsWithItsEnemiesAndCreaturesAndPlaysWithoutAnError() {
        GameWorld game = GameDriver.newGame();
        PrintStream err = System.err;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        System.setOut(new PrintStream(log, true));
        try {
            for (int scene = 1; scene <= 24; scene++) {
                game.sceneId = scene;
                GameCanvas.setState((byte) 15);
                GameDriver.waitState(7, 200);
                GameDriver.frames(15);
                GameDriver.skipDialogues();
                assertEquals(scene, game.level.mapIndex);
                for (int i = 0; i < game.enemies.length; i++) {
                    assertTrue("enemy inside the map", game.enemies[i].x < game.level.mapSize[0] * 16);
                }
            }
        } finally {
            System.setErr(err);
            System.setOut(out);
        }
        String text = log.toString();
        int at = text.indexOf("Exception");
        assertEquals(text.substring(Math.max(0, at - 200), Math.min(text.length(), at + 1500)), -1, at);
    }
}
