package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Command 69: the help (text 1) or about (text 2) pages, turned with Left and Right. Back
 * returns to the screen that opened it.
 */
public final class InfoScreen {
    private static final int LINES_PER_PAGE = 8;
    private static InfoScreen instance;
    private StringBuffer[] lines;
    private String title;
    private int returnScreen;
    private int returnCommand;

    public static InfoScreen getInstance() {
        if (instance == null) {
            instance = new InfoScreen();
        }
        return instance;
    }

    public void open(int text) {
        BattleScreen game = GameMidlet.instance.game;
        // Saved before open changes the screen and command below.
        returnScreen = GameMidlet.instance.screenId;
        returnCommand = BattleScreen.command;
        title = text == 1 ? "Mẹo trò chơi" : "Giới thiệu";
        lines = Tools.getInstance().splitLines(MainMenuScreen.getString("data/info" + text + ".d"), 210);
        game.pageIndex = 0;
        game.messageTimer = 0;
        GameMidlet.instance.screenId = 0;
        BattleScreen.command = 69;
    }

    public void update() {
        BattleScreen game = GameMidlet.instance.game;
        // Pages round up: 17 lines give (17 + 7) / 8 = 3 pages.
        game.pageCount = (byte) ((lines.length + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
    }

    public void paint() {
        BattleScreen game = GameMidlet.instance.game;
        Graphics g = MainMenuScreen.screenGraphics;
        Renderer.getInstance().clear();
        Renderer.drawWindow(1, 2, 238, 318, 0);
        Renderer.fillBar(60, 6, 120, 23, 4);
        Renderer.drawString(title, 120, 7, Graphics.TOP | Graphics.HCENTER, 0, 1);
        game.drawPage(g, lines, LINES_PER_PAGE, 14, 40, Graphics.TOP | Graphics.LEFT);
        Renderer.getInstance().drawSoftKeys(false, true);
    }

    public void handleKey(BattleScreen g) {
        Tools tools = Tools.getInstance();
        if (tools.isHorizontalPressed()) {
            // Left and Right move through the pages, bounded by the pageCount that update sets.
            g.pageIndex = tools.cycle(g.pageIndex, 0, g.pageCount - 1);
        } else if (tools.isCancelPressed()) {
            tools.clearInput();
            // Dropping the lines frees the text; the next open loads it again.
            lines = null;
            GameMidlet.instance.screenId = returnScreen;
            BattleScreen.command = returnCommand;
        }
    }
}
