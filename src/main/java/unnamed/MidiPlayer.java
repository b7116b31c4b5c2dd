/*
 * Wraps one static MIDI player. load builds and prefetches it from a stream, set to loop forever
 * at full volume. play and pause start and stop it, and release stops it, closes it and drops the
 * reference. Each control method returns early when no player exists, and media errors are logged
 * rather than thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    private MidiPlayer() {
    }

    public static boolean muted = false;
    private static Player player;
    private static VolumeControl volume;

    public static Player getPlayer() {
        return player;
    }

    public static void load(InputStream stream) {
        try {
            // If createPlayer throws, any previously loaded player stays in place.
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats the track indefinitely.
            player.setLoopCount(-1);
            volume = (VolumeControl) player.getControl("VolumeControl");
            // 100 is the top of the VolumeControl level range.
            volume.setLevel(100);
        } catch (IOException ex) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            ex.printStackTrace();
            Log.newLine();
        } catch (MediaException ex) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            ex.printStackTrace();
            Log.newLine();
        } finally {
            try {
                // The caller's stream is closed in every case, so it cannot be reused after load.
                stream.close();
            } catch (IOException ex) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                ex.printStackTrace();
                Log.newLine();
            }
        }
    }

    public static void play() {
        if (player == null) {
            return;
        }
        if (player.getState() == Player.STARTED) {
            return;
        }
        try {
            // Muting only prevents a start; a player that is already running returns at the
            // STARTED check and keeps playing.
            if (muted) {
                return;
            }
            player.start();
            Log.log("音乐开始播放");
        } catch (MediaException ex) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            ex.printStackTrace();
            Log.newLine();
        }
    }

    public static void pause() {
        if (player == null) {
            return;
        }
        if (player.getState() != Player.STARTED) {
            return;
        }
        try {
            // stop keeps the media position, so a later play continues from that point.
            player.stop();
        } catch (MediaException ex) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            ex.printStackTrace();
            Log.newLine();
        }
    }

    public static void release() {
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException ex) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                ex.printStackTrace();
                Log.newLine();
            }
        }
        if (player != null) {
            player.close();
        }
        player = null;
        // Requests garbage collection after the player reference is dropped.
        System.gc();
    }

}
