package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: the frame regions of its image and its actions, each a list of (frame id,
 * duration) pairs. Loaded by Tools.loadAnimation from a data file beside the image.
 */
public final class Animation {
    public Image image;
    // {x, y, w, h} of each frame in the image.
    public short[][] frames;
    public byte[][] actions;
    // The sheet faces the other way, so drawing mirrors it.
    public boolean mirrored;

    public int getFrameCount(int action) {
        return actions[action].length >> 1;
    }

    // Column 0 is the frame id (ids below 2 are markers in effect sheets), column 1 the duration.
    public int getFrameData(int action, int step, int col) {
        return actions[action][(step << 1) + col];
    }

    public void release() {
        image = null;
        frames = null;
        actions = null;
    }

    // The playback position is kept by BattleScreen, so there is nothing to rewind here.
    public void reset() {
    }
}
