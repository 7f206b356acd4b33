/*
 * Draws everything on the 240x320 portrait screen through MainMenuScreen.screenGraphics: cleared
 * backgrounds, bordered panels and windows, text in fixed colour tables, icons cut from one sheet,
 * and animation frames cut from an Animation's sheet. Every text call goes through text(), which
 * completes the anchor, turns VCENTER into TOP, draws an optional shadow and then restores
 * Tools.FONT. Filled shapes go through fill(), which sets the colour on each call, so no colour
 * carries over between calls. The icon sheet must be loaded by init() before icons are cut;
 * drawIcon calls it itself.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the game's panels, text, icons and sprite frames on MainMenuScreen.screenGraphics
 * (240x320 portrait).
 */
public final class Renderer {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static Renderer instance;
    private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Font LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    // Text colours by index; -1 (dim) is the last entry.
    private static final int[] TEXT = {0xFFFFFF, 0x9FB4D8, 0xFFD060, 0xE6E6E6, 0xFFE89A, 0x80FF80, 0xFFC040,
            0xFF6060, 0x80C0FF, 0x60FF60, 0xFFFFFF, 0xFFFFFF, 0xE6E6E6, 0xB0B0B0};
    // fillBar styles: band, list panel, description panel, label column, highlight.
    private static final int[] BAR = {0x1C2A4A, 0x2A3C64, 0x22304E, 0x34487A, 0x4A6EC0};
    // fillPanel styles: unselected row, selected row, (unused), notice, selected button.
    private static final int[] BOX = {0x304470, 0x4A6EC0, 0x304470, 0x182440, 0xC07020};
    /**
     * Indexed by drawIcon's transform argument, so only indexes 0 to 7 are valid; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT180,
            Sprite.TRANS_MIRROR_ROT90};
    /**
     * Width and height in pixels of one icon cell on the sheet.
     */
    private static final int ICON = 16;
    /**
     * Stays null until init loads it; if loadImage fails and returns null, the next init call
     * tries again.
     */
    private Image icons;

    public static Renderer getInstance() {
        if (instance == null) {
            instance = new Renderer();
        }
        return instance;
    }

    // Loads the UI icon sheet: icons are 16x16 cells, ten to a row, in id order.
    public void init() {
        if (icons == null) {
            icons = Tools.getInstance().loadImage("data/icon");
        }
    }

    /**
     * Read on every call, so if MainMenuScreen replaces screenGraphics, drawing follows the new
     * object.
     */
    private static Graphics g() {
        return MainMenuScreen.screenGraphics;
    }

    // Anchor 0 means TOP|LEFT; a missing horizontal or vertical part defaults to LEFT or TOP.
    private static int anchor(int a) {
        // Graphics needs one horizontal and one vertical part; for example, a lone HCENTER becomes
        // HCENTER|TOP.
        if ((a & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            a |= Graphics.LEFT;
        }
        if ((a & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER)) == 0) {
            a |= Graphics.TOP;
        }
        return a;
    }

    private static int textColor(int color) {
        // Negative indexes, and indexes at or past the last slot, all give the last (dim) colour;
        // for example, both 13 and -1 give TEXT[13].
        return color < 0 || color >= TEXT.length - 1 ? TEXT[TEXT.length - 1] : TEXT[color];
    }

    private static void text(String s, Font font, int x, int y, int anchor, int rgb, boolean shadow) {
        Graphics g = g();
        anchor = anchor(anchor);
        // Graphics.drawString does not accept VCENTER, so the anchor becomes TOP and y moves up by
        // half the font height; with a 20-pixel font and y 100, the text's top sits at 90.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor - Graphics.VCENTER + Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        g.setFont(font);
        // The black copy is drawn one pixel down and right before the coloured text, so the
        // coloured text lies on top of it.
        if (shadow) {
            g.setColor(0);
            g.drawString(s, x + 1, y + 1, anchor);
        }
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
        // Puts the plain font back, so later drawing that sets no font of its own gets Tools.FONT.
        g.setFont(Tools.FONT);
    }

    // Style 0 is plain, 1 bold, 2 bold with a shadow.
    public static void drawString(String s, int x, int y, int anchor, int color, int style) {
        // Any style other than 0 is bold, and only style 2 adds the shadow.
        text(s, style == 0 ? Tools.FONT : BOLD, x, y, anchor, textColor(color), style == 2);
    }

    // Body text at x, y; "#" codes are not drawn.
    public void drawText(String s, int x, int y, int color, int style) {
        StringBuffer plain = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // A '#' and the one character after it are both dropped; "a#nb" draws "ab", and a '#'
            // at the very end just ends the loop.
            if (s.charAt(i) == '#') {
                i++;
            } else {
                plain.append(s.charAt(i));
            }
        }
        drawString(plain.toString(), x, y, 0, color, style);
    }

    // Digits: font 0 small, 1 large, 2 the large critical variant.
    public void drawNumber(String s, int x, int y, int anchor, int font) {
        // Any font value other than 0 uses LARGE; only 2 switches the colour from white to red;
        // numbers are always shadowed.
        text(s, font == 0 ? SMALL : LARGE, x, y, anchor, font == 2 ? 0xFF4040 : 0xFFFFFF, true);
    }

    public void drawImage(Image i, int x, int y, int anchor) {
        g().drawImage(i, x, y, anchor(anchor));
    }

    public void drawImageWithFlags(Image i, int x, int y, int anchor, int manip) {
        // Unlike the other image calls, this one goes through MainMenuScreen.directGraphics and
        // passes the anchor and manip exactly as given.
        MainMenuScreen.directGraphics.drawImage(i, x, y, anchor, manip);
    }

    public void drawRegion(Image i, int sx, int sy, int sw, int sh, int x, int y, int anchor, int transform, int p10) {
        // Graphics.drawRegion takes the transform before the destination, so the arguments are
        // reordered here.
        g().drawRegion(i, sx, sy, sw, sh, transform, x, y, anchor(anchor));
    }

    // transform indexes the manipulation table of MainMenuScreen (6 = vertical flip).
    public void drawIcon(int id, int x, int y, int anchor, int transform) {
        init();
        // Cell position from the id: id 23 is column 3, row 2, cut from x 48, y 32 on the sheet.
        g().drawRegion(icons, id % 10 * ICON, id / 10 * ICON, ICON, ICON, TRANSFORMS[transform], x, y, anchor(anchor));
    }

    public static void drawSprite(int x, int y, Image img, boolean flag) {
        // When flag is set, the image is drawn two pixels higher.
        g().drawImage(img, x, flag ? y - 2 : y, Graphics.TOP | Graphics.LEFT);
    }

    // Draws frame frameId of the sheet with its feet at x, y; flip 1 mirrors it.
    public void drawFrame(Animation a, int frameId, int x, int y, int flip) {
        // A frame row holds the source x, y, width and height on a.image.
        short[] f = a.frames[frameId];
        // The frame is mirrored when exactly one of flip == 1 and a.mirrored is true, so a flip of
        // 1 on a sheet that is already mirrored draws it unmirrored.
        boolean mirror = (flip == 1) != a.mirrored;
        g().drawRegion(a.image, f[0], f[1], f[2], f[3], mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    // Soft key labels: confirm bottom-left, back bottom-right.
    public void drawSoftKeys(boolean confirm, boolean back) {
        if (confirm) {
            // With a BOTTOM anchor at y 318, the labels sit two pixels above the screen's bottom
            // edge of 320.
            drawString("Chọn", 3, 318, Graphics.BOTTOM | Graphics.LEFT, 0, 2);
        }
        if (back) {
            drawString("Trở về", 237, 318, Graphics.BOTTOM | Graphics.RIGHT, 0, 2);
        }
    }

    private static void fill(int rgb, int x, int y, int w, int h) {
        g().setColor(rgb);
        g().fillRect(x, y, w, h);
    }

    public void clear() {
        fill(0x0E1628, 0, 0, 240, 320);
    }

    public static void fillBar(int x, int y, int w, int h, int style) {
        // The style is an index into BAR; values outside 0 to 4 throw.
        fill(BAR[style], x, y, w, h);
    }

    public void fillPanel(int x, int y, int w, int h, int style) {
        fill(BOX[style], x, y, w, h);
        g().setColor(0x8CA8E0);
        // drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep the border on the outer edge of
        // the filled area.
        g().drawRect(x, y, w - 1, h - 1);
    }

    // Style 0 is a page frame, 1 the pause-menu window.
    public static void drawWindow(int x, int y, int w, int h, int style) {
        fill(style == 0 ? 0x1A2440 : 0x202C50, x, y, w, h);
        g().setColor(0xC8A050);
        g().drawRect(x, y, w - 1, h - 1);
        // The second border is inset by 2 pixels on each side, giving a double frame.
        g().drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    public void drawPanel(int x, int y, int w, int h) {
        fill(0x101830, x, y, w, h);
        g().setColor(0xE0E0F0);
        g().drawRect(x, y, w - 1, h - 1);
    }

    public void drawListBackground(int rows, int x, int y, int w, int gap, int pitch, int rowStyle, int selRow, int selStyle, int p10) {
        // Row n starts at y + n*pitch and is filled pitch-gap pixels high; with pitch 20 and gap
        // 2, row 1 covers y+20 to y+37. A style of -1 leaves that row undrawn.
        for (int row = 0; row < rows; row++) {
            int style = row == selRow ? selStyle : rowStyle;
            if (style != -1) {
                fillPanel(x, y + row * pitch, w, pitch - gap, style);
            }
        }
    }

    public void drawList(String[] items, int x, int y, int w, int pitch, int sel, int p7, int color, int style) {
        for (int row = 0; row < items.length; row++) {
            // Each item is centred in the w-wide row and sits 2 pixels below the row's top; the
            // selected row uses colour index 0 instead of color.
            drawString(items[row], x + (w >> 1), y + row * pitch + 2, Graphics.TOP | Graphics.HCENTER,
                    row == sel ? 0 : color, style);
        }
    }

    public void drawLabels(StringBuffer[] l, int x, int y, int anchor, int rows, int lineH, int color, int style) {
        // A null array draws nothing; drawing stops at whichever comes first, the end of the array
        // or rows.
        for (int row = 0; l != null && row < l.length && row < rows; row++) {
            drawString(l[row].toString(), x, y + row * lineH, anchor, color, style);
        }
    }

    public void drawScrollBar(int x, int y, int h, int pos, int total, boolean variant) {
        fill(0x101830, x, y, 6, h);
        if (total > 0) {
            // The thumb's height is h/total, but never less than 8 pixels; with h 100 and total 5
            // it is 20.
            int thumb = h / total < 8 ? 8 : h / total;
            // The thumb moves over h-thumb pixels in total-1 steps; with h 100, total 5 and pos 4,
            // it starts at y+80, flush with the bottom. A negative pos counts as 0, and a total of
            // 1 divides by 1.
            fill(variant ? 0xC8A050 : 0x8CA8E0, x, y + (h - thumb) * (pos < 0 ? 0 : pos) / (total > 1 ? total - 1 : 1), 6, thumb);
        }
    }

    // Type 0 is HP, 1 MP, 2 experience or egg progress.
    public void drawProgressBar(int x, int y, int w, int shown, int actual, int type) {
        fill(0, x, y, w, 6);
        // The darker shade fills actual pixels inside a 1-pixel black frame; actual is a pixel
        // width, not a stat value.
        fill(type == 0 ? 0xC03030 : type == 1 ? 0x3060D0 : 0x30B040, x + 1, y + 1, actual, 4);
        // The lighter shade covers the smaller of shown and actual, so with actual 40 and shown
        // 30, a 10-pixel dark strip stays visible.
        fill(type == 0 ? 0xFF6060 : type == 1 ? 0x60A0FF : 0x80F080, x + 1, y + 1, shown < actual ? shown : actual, 4);
    }

    public void drawArrows(int cx, int y, int dist, boolean left, boolean right) {
        g().setColor(0xFFE080);
        if (left) {
            // Each triangle's tip points outward at dist pixels from cx; the triangle is 6 pixels
            // deep and 12 pixels tall.
            g().fillTriangle(cx - dist, y, cx - dist + 6, y - 6, cx - dist + 6, y + 6);
        }
        if (right) {
            g().fillTriangle(cx + dist, y, cx + dist - 6, y - 6, cx + dist - 6, y + 6);
        }
    }

    public void fillColorRect(int rgb, int x, int y, int w, int h) {
        fill(rgb, x, y, w, h);
    }

    public void fillArc(int rgb, int x, int y, int w, int h, int start, int arc) {
        g().setColor(rgb);
        // Angles are in degrees, as Graphics.fillArc takes them.
        g().fillArc(x, y, w, h, start, arc);
    }
}
