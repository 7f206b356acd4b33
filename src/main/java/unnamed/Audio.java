/*
 * Plays at most one MIDI track at a time through a single Player, which is opened only when sound
 * is enabled, no player is open and a track has been chosen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music: track t plays /music/t.mid. A missing or unplayable track stays silent.
 */
public final class Audio {
    private static Audio instance;
    public boolean enabled = true;
    private int track = -1;
    private Player player;

    public static Audio instance() {
        if (instance == null) {
            instance = new Audio();
        }
        return instance;
    }

    public void setTrack(int t) {
        // A different track closes the open player, so the next setMusic call opens the new file;
        // choosing the same track again leaves it playing.
        if (t != track) {
            stop();
            track = t;
        }
    }

    public void setMusic(boolean loop) {
        if (!enabled || player != null || track < 0) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/music/" + track + ".mid");
            if (in != null) {
                player = Manager.createPlayer(in, "audio/midi");
                // A loop count of -1 repeats the track until the player is closed.
                player.setLoopCount(loop ? -1 : 1);
                player.start();
            }
        } catch (Exception e) {
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // The volume entry turns the sound on and off.
    public void toggleSound(int v) {
        // The argument is not used; each call flips the setting and then starts or closes the
        // music.
        enabled = !enabled;
        if (enabled) {
            setMusic(true);
        } else {
            stop();
        }
    }
}
