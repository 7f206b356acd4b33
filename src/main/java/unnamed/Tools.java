/*
 * Helpers that the rest of the game shares through one instance and static members. Table readers
 * parse a byte array with the shared static offset as their cursor, so each parse sets offset to 0
 * first and then calls the readers in the order the data was written. Input comes from press(),
 * which may run on another thread, and is moved into this frame's key bits once per frame by
 * nextFrame; the isXPressed checks, cycle and the cursor helpers all read those bits. The record
 * store opens on the first access and stays open until accessRecord is called with mode 4.
 * splitLines measures with FONT, the same font Renderer uses for plain text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: jar resources and images, the binary table readers, the record store, the key
 * state, random numbers, text measuring and wrapping, and the small stepping helpers.
 */
public final class Tools {
    /**
     * Single-bit masks, so several keys pressed in one frame can be OR-ed together.
     */
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 2;
    public static final int KEY_LEFT = 4;
    public static final int KEY_RIGHT = 8;
    public static final int KEY_OK = 16;
    public static final int KEY_CANCEL = 32;
    public static final int KEY_ZERO = 64;

    private static Tools instance;
    private static final Random RANDOM = new Random();
    public static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    // Read position shared by every table reader; each loader sets it to 0 before parsing.
    public static int offset;
    public static int maxLevel;

    // Milliseconds during which input is ignored after a notice.
    public int messageDelay;
    /**
     * Recomputed on every nextFrame call; true while messageDelay is still above zero.
     */
    public boolean busy;

    // Presses seen by the handlers this frame, and presses still waiting for the next frame.
    private int keys;
    private int pending;
    /**
     * Opened on the first read or write and kept open until mode 4 closes it.
     */
    private RecordStore store;

    public static Tools getInstance() {
        if (instance == null) {
            instance = new Tools();
        }
        return instance;
    }

    public byte[] loadResource(String name, int index) {
        try {
            // The name is looked up from the root of the jar; a missing resource returns null.
            InputStream in = getClass().getResourceAsStream("/" + name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            // A negative index returns the whole file.
            if (index < 0) {
                return data;
            }
            // A packed resource holds entries one after another, each after its 2-byte length.
            int pos = 0;
            for (int i = 0; i < index; i++) {
                // Lengths are unsigned 16-bit big-endian values. With entries 3 and 5 bytes long,
                // index 2 skips to pos 5 and then to pos 12, where the third entry's length is
                // read.
                pos += 2 + (getShort(data, pos) & 0xFFFF);
            }
            byte[] entry = new byte[getShort(data, pos) & 0xFFFF];
            System.arraycopy(data, pos + 2, entry, 0, entry.length);
            return entry;
        } catch (Exception e) {
            // Any failure, including an index past the last entry, prints a stack trace and
            // returns null.
            e.printStackTrace();
            return null;
        }
    }

    public Image loadImage(String path) {
        try {
            return Image.createImage("/" + path + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Image[] loadImages(int n, String prefix) {
        Image[] images = new Image[n];
        for (int i = 0; i < n; i++) {
            // Loads prefix0 to prefix(n-1); any image that fails to load is left as null in the
            // array.
            images[i] = loadImage(prefix + i);
        }
        return images;
    }

    public Animation loadAnimation(String path, boolean flag) {
        Animation animation = new Animation();
        reloadAnimation(animation, path, flag);
        return animation;
    }

    public void reloadAnimation(Animation a, String path, boolean flag) {
        byte[] data = loadResource(path, -1);
        // Frames are read first and actions second from the same bytes, so this order and the
        // reset to 0 must match the resource's layout.
        offset = 0;
        a.frames = readShortTable(data, 0);
        a.actions = readByteTable(data);
        a.image = loadImage(path);
        // Renderer.drawFrame mirrors a frame when exactly one of its flip argument and this value
        // is true.
        a.mirrored = !flag;
    }

    // A table is a row count, then each row as its length and its values.
    public byte[][] readByteTable(byte[] d) {
        // The row count is an unsigned byte, so a table holds at most 255 rows.
        byte[][] table = new byte[d[offset++] & 0xFF][];
        for (int i = 0; i < table.length; i++) {
            table[i] = readBytes(d);
        }
        return table;
    }

    public short[][] readShortTable(byte[] d, int arg) {
        short[][] table = new short[d[offset++] & 0xFF][];
        for (int i = 0; i < table.length; i++) {
            // Each row's length is one unsigned byte, followed by that many signed big-endian
            // shorts.
            table[i] = new short[d[offset++] & 0xFF];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = getShort(d, offset);
                offset += 2;
            }
        }
        return table;
    }

    public byte[] readBytes(byte[] d) {
        byte[] row = new byte[d[offset++] & 0xFF];
        System.arraycopy(d, offset, row, 0, row.length);
        offset += row.length;
        return row;
    }

    // A string table is a count, then each string as its 2-byte UTF-8 length and its bytes.
    public StringBuffer[] parseLines(byte[] d) {
        StringBuffer[] lines = new StringBuffer[d[offset++] & 0xFF];
        for (int i = 0; i < lines.length; i++) {
            int length = getShort(d, offset) & 0xFFFF;
            offset += 2;
            try {
                lines[i] = new StringBuffer(new String(d, offset, length, "UTF-8"));
            } catch (Exception e) {
                lines[i] = new StringBuffer();
            }
            // The offset moves past the string even when decoding fails, so later strings stay
            // aligned.
            offset += length;
        }
        return lines;
    }

    /**
     * Mode 1 reads record id (a missing or empty record reads as {-1}), mode 2 writes data (null
     * empties the record), and mode 4 closes the store so the writes are kept.
     */
    public byte[] accessRecord(int id, Object data, int mode) {
        try {
            if (mode == 4) {
                if (store != null) {
                    store.closeRecordStore();
                    store = null;
                }
                return null;
            }
            if (store == null) {
                store = RecordStore.openRecordStore("petgame", true);
            }
            if (mode == 1) {
                // Ids at or past the next free id read as {-1} and are not looked up.
                if (id < store.getNextRecordID()) {
                    byte[] record = store.getRecord(id);
                    if (record != null && record.length > 0) {
                        return record;
                    }
                }
                return new byte[]{-1};
            }
            byte[] bytes = data == null ? new byte[0] : (byte[]) data;
            // Empty records are added until id exists; with a next id of 1 and an id of 3, records
            // 1, 2 and 3 are created before setRecord replaces record 3.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read still gives {-1}; a failed write returns null, just as a successful
            // one does.
            if (mode == 1) {
                return new byte[]{-1};
            }
        }
        return null;
    }

    public static void putShort(int v, byte[] b, int pos) {
        // Writes the low 16 bits big-endian; higher bits are dropped.
        b[pos] = (byte) (v >> 8);
        b[pos + 1] = (byte) v;
    }

    public static short getShort(byte[] b, int pos) {
        // The result is signed, so bytes FF FE give -2; callers that need a length mask it with
        // 0xFFFF.
        return (short) ((b[pos] << 8) | (b[pos + 1] & 0xFF));
    }

    public static int random(int n) {
        // For n of 0 or less this returns 0 rather than letting Random throw.
        return n > 0 ? RANDOM.nextInt(n) : 0;
    }

    public synchronized void press(int key) {
        // Synchronized with nextFrame, so a press that arrives while keys are being swapped lands
        // either in this frame or the next, never in neither.
        pending |= key;
    }

    // Called once per frame: the presses made since the last frame become this frame's keys.
    public synchronized void nextFrame(int elapsed) {
        // keys is replaced outright, so a press counts for exactly one frame, and presses during
        // that frame wait in pending.
        keys = pending;
        pending = 0;
        if (messageDelay > 0) {
            // With a 500 ms delay and 16 ms frames, input stays busy for about 32 frames.
            messageDelay -= elapsed;
        }
        busy = messageDelay > 0;
    }

    public boolean isVerticalPressed() {
        return (keys & (KEY_UP | KEY_DOWN)) != 0;
    }

    public boolean isUpPressed() {
        return (keys & KEY_UP) != 0;
    }

    public boolean isHorizontalPressed() {
        return (keys & (KEY_LEFT | KEY_RIGHT)) != 0;
    }

    public boolean isLeftPressed() {
        return (keys & KEY_LEFT) != 0;
    }

    public boolean isRightPressed() {
        return (keys & KEY_RIGHT) != 0;
    }

    public boolean isOkPressed() {
        return (keys & KEY_OK) != 0;
    }

    public boolean isCancelPressed() {
        return (keys & KEY_CANCEL) != 0;
    }

    public boolean isZeroPressed() {
        return (keys & KEY_ZERO) != 0;
    }

    public boolean isAnyPressed() {
        return keys != 0;
    }

    public boolean isBusy() {
        return busy;
    }

    public void clearInput() {
        // Clears only this frame's keys; presses already in pending still arrive next frame.
        keys = 0;
    }

    // -1 for up or left, +1 for down or right.
    private int direction() {
        // When keys from both groups are down, up or left wins.
        return (keys & (KEY_UP | KEY_LEFT)) != 0 ? -1 : (keys & (KEY_DOWN | KEY_RIGHT)) != 0 ? 1 : 0;
    }

    public byte cycle(int v, int min, int max) {
        // Wraps at both ends: with min 0 and max 4, moving up from 0 gives 4, and moving down from
        // 4 gives 0.
        v += direction();
        if (v < min) {
            v = max;
        } else if (v > max) {
            v = min;
        }
        return (byte) v;
    }

    // cur[0] is the selected row and cur[1] the first visible one; the selection wraps.
    public void scrollSelection(byte[] cur, int min, int count, int visible) {
        // When count is at or below min there is nothing to select, and the cursor is left
        // unchanged.
        if (count <= min) {
            return;
        }
        cur[0] = cycle(cur[0], min, count - 1);
        // Keeps the selection inside the visible window; with visible 4 and the first row 0,
        // moving to row 4 scrolls the first row to 1, and wrapping from 0 to row 9 of 10 sets it
        // to 6.
        if (cur[0] < cur[1]) {
            cur[1] = cur[0];
        } else if (cur[0] >= cur[1] + visible) {
            cur[1] = (byte) (cur[0] - visible + 1);
        }
        if (cur[1] < min) {
            cur[1] = (byte) min;
        }
    }

    public void clampCursor(byte[] cur, int count, int visible) {
        if (cur[0] >= count) {
            // With a count of 0 the selection goes to 0.
            cur[0] = (byte) (count > 0 ? count - 1 : 0);
        }
        if (cur[0] < 0) {
            cur[0] = 0;
        }
        // Same window rule as scrollSelection, without moving or wrapping the selection.
        if (cur[1] > cur[0]) {
            cur[1] = cur[0];
        } else if (cur[0] >= cur[1] + visible) {
            cur[1] = (byte) (cur[0] - visible + 1);
        }
    }

    public short approach(int v, int target, int step, boolean flag) {
        if (v < target) {
            // Never overshoots: v 7 with target 10 and step 5 gives 10.
            v = v + step > target ? target : v + step;
        } else if (v > target) {
            v = v - step < target ? target : v - step;
        }
        return (short) v;
    }

    public short step(int v, int step, boolean flag) {
        return approach(v, 0, step, flag);
    }

    // Moves v to 0 in steps that grow as v leaves span behind.
    public int easeToward(int v, int span, int rate) {
        // Step is (span-v)/rate, but at least 1; with span 100 and rate 4, v 100 drops to 99,
        // while v 20 drops to 0.
        int step = (span - v) / rate;
        v -= step < 1 ? 1 : step;
        return v < 0 ? 0 : v;
    }

    public int scale(int v, int span, int max) {
        if (max <= 0) {
            return 0;
        }
        // Maps v out of max onto 0 to span and clamps it; 30 out of 120 over 60 pixels gives 15.
        v = v * span / max;
        return v < 0 ? 0 : v > span ? span : v;
    }

    public String formatPermille(int p) {
        // Tenths shown with one decimal: 125 gives "12.5".
        return new StringBuffer().append(p / 10).append('.').append(p % 10).toString();
    }

    public String formatAmount(int a) {
        // Shows the amount without its sign.
        return String.valueOf(a < 0 ? -a : a);
    }

    public static int stringWidth(String s) {
        return FONT.stringWidth(s);
    }

    /**
     * Wraps t into lines no wider than width pixels. "#n" (and a newline) always starts a new
     * line; a line breaks at its last space when it has one.
     */
    public StringBuffer[] splitLines(String t, int width) {
        java.util.Vector lines = new java.util.Vector();
        StringBuffer line = new StringBuffer();
        int i = 0;
        while (i < t.length()) {
            char c = t.charAt(i);
            // Only "#n" is treated as a code here; any other '#' stays in the line and is measured
            // as text.
            if (c == '\n' || (c == '#' && i + 1 < t.length() && t.charAt(i + 1) == 'n')) {
                lines.addElement(line);
                line = new StringBuffer();
                i += c == '\n' ? 1 : 2;
                continue;
            }
            line.append(c);
            // A line of one character never breaks, so a single character wider than width still
            // gets its own line.
            if (stringWidth(line.toString()) > width && line.length() > 1) {
                int cut = line.toString().lastIndexOf(' ');
                StringBuffer rest = new StringBuffer();
                // If the line has a space after its first character, it is cut there and the words
                // after the space carry on; otherwise only the character just added moves to the
                // new line. With "ab cd" overflowing on 'd', the lines become "ab" and "cd".
                if (cut > 0) {
                    rest.append(line.toString().substring(cut + 1));
                    line.setLength(cut);
                } else {
                    rest.append(c);
                    line.setLength(line.length() - 1);
                }
                lines.addElement(line);
                line = rest;
            }
            i++;
        }
        // Empty text gives one empty line, and text that ends in "#n" gives no empty last line.
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line);
        }
        StringBuffer[] result = new StringBuffer[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public boolean equalsText(Object a, String b) {
        return a.toString().equals(b);
    }
}
