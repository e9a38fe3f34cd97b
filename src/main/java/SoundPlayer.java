/*
 * Keeps one looping player for each entry of fileNames, created from classpath resources by the
 * constructor, and starts or stops them by track index through static methods. play acts only
 * while enabled is 0, and it stops every other track before starting its own. Until the
 * constructor runs every slot is null, and play and the stop methods swallow the resulting
 * NullPointerException in their catch-all handlers.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    static String[] fileNames;
    static String[] mimeTypes;
    private static Player[] players;
    /**
     * play acts only while this is 0; the stop and close methods ignore it.
     */
    static int enabled;
    static int pauseCount;

    static {
        SoundPlayer.fileNames = new String[]{"background.mid"};
        SoundPlayer.mimeTypes = new String[]{"audio/midi"};
        SoundPlayer.players = new Player[1];
        SoundPlayer.enabled = 0;
        SoundPlayer.pauseCount = 0;
    }

    public SoundPlayer() {
        for (int i = 0; i < SoundPlayer.players.length; ++i) {
            // The name is resolved from the classpath root by prefixing a slash. An exception
            // while creating or preparing a player is printed, and the loop goes on to the next
            // entry.
            InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(SoundPlayer.fileNames[i]).toString());
            try {
                SoundPlayer.players[i] = Manager.createPlayer(resourceAsStream, SoundPlayer.mimeTypes[i]);
                SoundPlayer.players[i].realize();
                SoundPlayer.players[i].prefetch();
                // A loop count of -1 repeats the track until it is stopped.
                SoundPlayer.players[i].setLoopCount(-1);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void play(int track) {
        if (SoundPlayer.enabled == 0) {
            // Other tracks are stopped first, even when this one is already playing.
            stopOthers(track);
            try {
                // A track that is already running is not started again.
                if (SoundPlayer.players[track].getState() != Player.STARTED) {
                    SoundPlayer.players[track].start();
                }
            }
            catch (MediaException ex) {}
            catch (Exception ex2) {}
        }
    }

    public static final void stop(int track) {
        try {
            SoundPlayer.players[track].stop();
        }
        catch (MediaException ex) {}
        catch (Exception ex2) {}
    }

    public static final void stopOthers(int track) {
        for (int i = 0; i < SoundPlayer.players.length; ++i) {
            if (i != track) {
                try {
                    SoundPlayer.players[i].stop();
                }
                catch (MediaException ex) {}
                catch (Exception ex2) {}
            }
        }
    }

    public static final void stopAll() {
        for (int i = 0; i < SoundPlayer.players.length; ++i) {
            try {
                SoundPlayer.players[i].stop();
            }
            catch (MediaException ex) {}
            catch (Exception ex2) {}
        }
    }

    public static final void closeAll() {
        for (int i = 0; i < SoundPlayer.players.length; ++i) {
            // A slot whose player could not be created stays null.
            if (SoundPlayer.players[i] != null) {
                SoundPlayer.players[i].close();
            }
        }
    }
}
