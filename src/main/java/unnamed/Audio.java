package unnamed;

/**
 * Background music.
 */
public final class Audio {
    private static Audio instance;
    private int track;

    public static Audio instance() {
        if (instance == null) {
            instance = new Audio();
        }
        return instance;
    }

    public void setTrack(int t) {
        track = t;
    }

    public void setMusic(boolean loop) {
    }

    public void stop() {
    }

    public void playSound(int v) {
    }
}
