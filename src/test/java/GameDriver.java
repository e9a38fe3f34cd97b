import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once per JVM on MicroEmulator's headless 240x320 device and drives it as a user
 * does: keys go through the emulator's event queue, and the MIDlet's own thread paints the frames.
 */
final class GameDriver {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    private static boolean started;

    private GameDriver() {
    }

    static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[]{"--appclassloader", "system", "--logCallLocation", "false",
                "--resizableDevice", "240", "320", "GameMIDlet"});
        }
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.instance == null || GameCanvas.frameCount == 0) {
            sleep(end);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void sleep(long end) {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out in state " + GameCanvas.gameState);
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until n more frames have been painted.
     */
    static void frames(int n) {
        int target = GameCanvas.frameCount + n;
        long end = System.currentTimeMillis() + 20000 + n * 200L;
        while (GameCanvas.frameCount < target) {
            sleep(end);
        }
    }

    static void press(int key) {
        display().keyPressed(key);
        frames(1);
        display().keyReleased(key);
        frames(1);
    }

    /**
     * Holds a key down for the given number of frames.
     */
    static void hold(int key, int n) {
        display().keyPressed(key);
        frames(n);
        display().keyReleased(key);
        frames(1);
    }

    /**
     * Waits, at most maxFrames paints, for the game to reach a state.
     */
    static void waitState(int state, int maxFrames) {
        for (int i = 0; i < maxFrames && GameCanvas.gameState != state; i++) {
            frames(1);
        }
        if (GameCanvas.gameState != state) {
            throw new AssertionError("expected state " + state + " but is " + GameCanvas.gameState);
        }
    }

    /**
     * From wherever the game is, to the title menu with its first entry selected, by keys.
     */
    static void toTitle() {
        start();
        for (int tries = 0; tries < 300 && GameCanvas.gameState != 2; tries++) {
            switch (GameCanvas.gameState) {
            case 26:
                press(SOFT_RIGHT);
                break;
            case 0:
                frames(12);
                press(FIRE);
                break;
            case 4:
            case 5:
            case 6:
                press(SOFT_RIGHT);
                break;
            case 7:
                press(SOFT_LEFT);
                break;
            case 3:
                press(UP);
                press(FIRE);
                break;
            case 9:
                press(SOFT_RIGHT);
                break;
            case 10:
                press(FIRE);
                break;
            default:
                frames(5);
                break;
            }
        }
        waitState(2, 10);
        while (GameCanvas.cursor != 0) {
            press(LEFT);
        }
    }

    /**
     * Title entry 1 (new game) into play in map 0.
     */
    static GameWorld newGame() {
        toTitle();
        press(RIGHT);
        press(FIRE);
        waitState(7, 200);
        skipDialogues();
        return GameCanvas.instance.game;
    }

    /**
     * Loads a scene through the game's own load steps, into play.
     */
    static GameWorld loadScene(int scene) {
        GameWorld game = GameCanvas.instance.game;
        game.saveRoleState();
        game.sceneId = scene;
        GameCanvas.setState((byte) 1);
        waitState(7, 200);
        skipDialogues();
        return game;
    }

    /**
     * Stands a player at a spot, facing a direction (0 up, 1 down, 2 left, 3 right).
     */
    static Actor place(int slot, int x, int y, int direction) {
        Actor p = GameCanvas.instance.game.players[slot];
        p.x = x;
        p.y = y;
        p.direction = (byte) direction;
        p.setState((byte) 5);
        MapScene.cameraX = GameCanvas.instance.game.level.clampCameraX(x + 8);
        MapScene.cameraY = GameCanvas.instance.game.level.clampCameraY(y - 4);
        frames(2);
        return p;
    }

    /**
     * Pages through any dialogue (a story script runs one per entry) until play goes on.
     */
    static void skipDialogues() {
        for (int i = 0; i < 400; i++) {
            frames(2);
            if (GameCanvas.gameState == 10) {
                press(FIRE);
            } else if (GameCanvas.gameState == 7 && !GameCanvas.instance.game.sceneActive) {
                return;
            }
        }
        throw new AssertionError("dialogue did not end, state " + GameCanvas.gameState);
    }

    /**
     * The state of the background music player (Player.STARTED is 400).
     */
    static int musicState() throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((Player[]) f.get(null))[0].getState();
    }
}
