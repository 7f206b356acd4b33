/*
 * Lazily creates one shared holder and loads its menu image from data/menu on the first
 * getInstance call; later calls reuse it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images shared by the menus.
 */
public final class Assets {
    private static Assets instance;
    public Image menuImage;

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
            instance.menuImage = Tools.getInstance().loadImage("data/menu");
        }
        return instance;
    }
}
