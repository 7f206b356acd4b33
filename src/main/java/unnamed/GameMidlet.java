/*
 * Runs the game in one thread that, every frameDelay milliseconds or so, reads keys, updates the
 * current screen and draws it into a single 240x320 off-screen image. It then repaints a
 * full-screen canvas whose paint only copies that image. screenId picks the screen each frame: the
 * main menu, the tips pages, or otherwise the game object, which also covers screen 0. Key events
 * become Tools key codes handed to Tools and are read back during the next step. startApp builds
 * the image, shared graphics and game before the thread starts. Pausing or hiding the canvas
 * during play switches the game to a pause command.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: a full-screen 240x320 canvas, the frame loop, the main menu (screen 29) and the
 * recommendation pages (screen 30). Screen 0 is the game itself, run by BattleScreen.
 */
public final class GameMidlet extends MIDlet implements Runnable {
    public static final int MENU = 29;
    public static final int TIPS = 30;

    public static GameMidlet instance;
    public static int previousCommand;
    public static int progress;
    public static boolean quitting;
    public static int frameDelay = 30;

    public int screenId;
    public Object screen;
    public Object config;
    public BattleScreen game;
    GameCanvas canvas;
    private Image frame;

    final class GameCanvas extends Canvas {
        GameCanvas() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        protected void keyPressed(int keyCode) {
            // Key 5, FIRE and code -6 all mean confirm; a key matching nothing is passed on as 0.
            int key = 0;
            if (keyCode == KEY_NUM0) {
                key = Tools.KEY_ZERO;
            } else if (keyCode == -6 || keyCode == KEY_NUM5) {
                key = Tools.KEY_OK;
            } else if (keyCode == -7) {
                key = Tools.KEY_CANCEL;
            } else {
                switch (getGameAction(keyCode)) {
                    case UP:
                        key = Tools.KEY_UP;
                        break;
                    case DOWN:
                        key = Tools.KEY_DOWN;
                        break;
                    case LEFT:
                        key = Tools.KEY_LEFT;
                        break;
                    case RIGHT:
                        key = Tools.KEY_RIGHT;
                        break;
                    case FIRE:
                        key = Tools.KEY_OK;
                        break;
                }
            }
            Tools.getInstance().press(key);
        }

        protected void keyRepeated(int keyCode) {
            keyPressed(keyCode);
        }

        protected void hideNotify() {
            pause();
        }
    }

    public GameMidlet() {
        instance = this;
        config = this;
    }

    protected void startApp() {
        // A restart after pauseApp finds the game already built and returns, so the frame thread
        // is not started a second time.
        if (game != null) {
            return;
        }
        quitting = false;
        frame = Image.createImage(240, 320);
        MainMenuScreen.setGraphics(frame.getGraphics());
        MainMenuScreen.createBuffer();
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        game = new BattleScreen(this);
        MainMenuScreen.gameState = game;
        game.loadStatus();
        game.resetScreen();
        new Thread(this).start();
    }

    // While a game is on, a pause keeps the command to return to on key 0.
    void pause() {
        // The check against 98 keeps a second pause from overwriting previousCommand with the
        // pause command itself.
        if (game != null && screenId == 0 && BattleScreen.command != 98) {
            previousCommand = BattleScreen.command;
            BattleScreen.command = 98;
            Audio.instance().stop();
        }
    }

    protected void pauseApp() {
        pause();
    }

    public void destroyApp(boolean unconditional) {
        // Setting quitting makes the run loop stop after its current frame.
        quitting = true;
        Audio.instance().stop();
        Tools.getInstance().accessRecord(0, null, 4);
        notifyDestroyed();
    }

    public void run() {
        // The loop also ends if a newer GameMidlet has replaced instance.
        while (!quitting && instance == this) {
            long start = System.currentTimeMillis();
            step();
            // With frameDelay 30 and a step taking 12 ms, the thread sleeps 18 ms; a step of 29 ms
            // or more still sleeps 1 ms.
            long wait = frameDelay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // One frame: the keys pressed since the last frame, the logic, the keys' handlers, the paint.
    synchronized void step() {
        Tools.getInstance().nextFrame(frameDelay);
        Graphics g = frame.getGraphics();
        MainMenuScreen.setGraphics(g);
        if (screenId == MENU) {
            updateMenu();
            // The screen is checked again because a menu choice may have switched to the game or
            // the tips, which draw from the next frame on.
            if (screenId == MENU) {
                paintMenu(g);
            }
        } else if (screenId == TIPS) {
            if (Tools.getInstance().isAnyPressed()) {
                game.handleTipsInput();
            }
            // Handling a key may leave the tips or end the app, so the page is drawn only if
            // neither happened.
            if (screenId == TIPS && !quitting) {
                game.drawTips();
            }
        } else {
            // Any screenId other than 29 or 30 is run by the game object.
            game.updateScene();
            game.update();
            if (screenId == 0) {
                game.paint(g);
            }
        }
        canvas.repaint();
    }

    private void updateMenu() {
        Tools tools = Tools.getInstance();
        if (tools.isVerticalPressed()) {
            game.menuSelection = tools.cycle(game.menuSelection, 0, game.menuItems.length - 1);
        } else if (tools.isOkPressed()) {
            // The pressed keys are cleared before the choice runs, so the press that chose it does
            // not carry into the screen it opens.
            tools.clearInput();
            switch (game.menuSelection) {
                case 0:
                    loadProgress();
                    break;
                case 1:
                    newGame();
                    break;
                case 2:
                    Audio.instance().toggleSound(0);
                    break;
                case 3:
                    openInfo(1);
                    break;
                case 4:
                    openInfo(2);
                    break;
                case 5:
                case 6:
                    // Items 5 and 6 both open the tips pages; loadTips gets true only for item 6.
                    game.loadTips(game.menuSelection == 6);
                    progress = 0;
                    screenId = TIPS;
                    break;
            }
        }
    }

    private void paintMenu(Graphics g) {
        Renderer.getInstance().clear();
        g.drawImage(game.headerImage, 120, 4, Graphics.TOP | Graphics.HCENTER);
        MainMenuScreen.drawOptions(game.menuItems, 50, 110, 140, 0, 0, game.menuSelection);
        // The on/off label is drawn at y 110 + 2*28 + 2 = 168, beside item 2, the sound entry.
        Renderer.drawString(Audio.instance().enabled ? "Bật" : "Tắt", 196, 110 + 2 * 28 + 2, 0, 2, 1);
    }

    // Loads every saved record, or the defaults of the missing ones, for the game to go on.
    private void loadGame() {
        game.loadData();
        game.loadStatus();
        game.loadProfile();
        game.loadFlags();
        game.loadSlots();
        game.loadEggs();
        // Both sides' units, 0 and 1, are loaded against the same species table.
        game.loadUnits(0, game.speciesTable);
        game.loadUnits(1, game.speciesTable);
        // The field record is read last, after the game records it depends on.
        game.player.load();
    }

    // A new game starts from the defaults: the saved records go, except the purchases (5).
    private void newGame() {
        int[] records = {1, 3, 4, 6, 8, 9, 10};
        for (int i = 0; i < records.length; i++) {
            Tools.getInstance().accessRecord(records[i], null, 2);
        }
        loadGame();
        // Player.load always sets pendingEvent to -2, so start runs after loadGame to put the
        // opening event back and reset the map.
        game.player.start();
        screenId = 0;
        game.resumeField();
    }

    public static void refresh() {
        Tools.getInstance().clearInput();
        if (instance.canvas != null) {
            instance.canvas.repaint();
        }
    }

    // Opens the help (1) or about (2) text; it returns to the screen it came from.
    public static void openInfo(int s) {
        InfoScreen.getInstance().open(s);
    }

    // Loads the saved game and returns to the field; with nothing saved, a new game starts.
    public static void loadProgress() {
        GameMidlet midlet = instance;
        midlet.game.loadStatus();
        // A status[0] of -1 is read as nothing saved.
        if (midlet.game.status[0] == -1) {
            midlet.newGame();
            return;
        }
        midlet.loadGame();
        midlet.screenId = 0;
        midlet.game.resumeField();
    }

    public void resetCanvas() {
        clearCanvas();
    }

    public void loadMenu() {
        Audio.instance().setTrack(0);
        Audio.instance().setMusic(true);
    }

    public void clearCanvas() {
        Graphics g = MainMenuScreen.screenGraphics;
        // The clip is reset first so the whole 240x320 frame is blacked out even after a screen
        // has narrowed it.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    public void openUrl(String url) {
        try {
            // A failed request is only printed; the caller is not told.
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
