/*
 * Stand-in for the Nokia UI API, which no registry serves: only the members the game calls.
 * The DirectGraphics it hands out draws on the given MIDP Graphics with drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                if (anchor == 0) {
                    anchor = Graphics.TOP | Graphics.LEFT;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
            }
        };
    }

    // A horizontal flip comes first, then the counter-clockwise rotation.
    static int transform(int manipulation) {
        boolean flip = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        int rotation = (manipulation & 0x0FFF) % 360;
        if (rotation == 90) {
            return flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
        } else if (rotation == 180) {
            return flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
        } else if (rotation == 270) {
            return flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
        }
        return flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
    }
}
