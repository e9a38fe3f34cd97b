import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one GameCanvas, made current, and a thread that repaints it at a steady rate.
 * All game logic runs inside GameCanvas.paint, which counts its timers in paints.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    /**
     * Milliseconds between frames.
     */
    static final int FRAME_TIME = 80;
    static GameMIDlet instance;
    GameCanvas canvas;
    volatile boolean running;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
        running = false;
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            canvas.repaint();
            canvas.serviceRepaints();
            long left = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 10 ? left : 10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Ends the MIDlet. The quitting screen calls this on every paint after its tenth, so only the
     * first call acts.
     */
    static void exitApp() {
        GameMIDlet midlet = instance;
        if (midlet != null) {
            instance = null;
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }
}
