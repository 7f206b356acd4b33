package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that hosts the game.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static int previousCommand;
    public static int progress;
    public static boolean quitting;
    public static int frameDelay = 30;
    public int screenId;
    public Object screen;
    public Object config;

    public GameMidlet() {
        instance = this;
        config = this;
    }

    public static void refresh() {
        Tools.getInstance().clearInput();
    }

    public static void push(int s) {
    }

    public static void back() {
    }

    public void resetCanvas() {
    }

    public void loadMenu() {
    }

    public void clearCanvas() {
    }

    public void wap(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
