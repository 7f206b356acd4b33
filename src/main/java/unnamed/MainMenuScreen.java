/*
 * Holds the shared drawing surfaces, text-layout and animation helpers for the menu screens, and
 * loads and saves the game's stored data. The static fields keep the screen Graphics, its
 * DirectGraphics wrapper and an off-screen buffer. setGraphics must run before drawScrollingText
 * or drawTicker, because both clip screenGraphics. The drawing methods advance per-instance
 * animation state (scrollX, tickerX, blinkCounter, fadeSteps) on every call, so each is meant to
 * be called once per frame. The persistence methods call Tools.accessRecord with a record number
 * and mode 1 to read or mode 2 to write, and when the first byte read is -1 they fill in defaults
 * instead. recordData and scratch are temporary buffers that most loads and saves set to null when
 * they finish.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen {
  public static BattleScreen gameState;
  public static Image bufferImage;
  public static Graphics bufferGraphics;
  public static Graphics screenGraphics;
  public static DirectGraphics directGraphics;
  public StringBuffer[] firstLines;
  public StringBuffer[] secondLines;
  public StringBuffer[] thirdLines;
  public StringBuffer[] fourthLines;
  /**
   * Starts centred; drawScrollingText moves it left each frame while text overflows, or pins it to
   * the left margin.
   */
  public int scrollX = 320 / 2;
  public String caption = "";
  /**
   * Starts at the right edge; drawTicker moves it left on every call, whatever the text width.
   */
  public int tickerX = 320;
  /**
   * Drives the cursor bob in drawCursor and runs from 0 to 101 before wrapping back to 0.
   */
  private byte blinkCounter = 0;
  public StringBuffer[] extraLines;
  public byte pageCount = 0;
  /**
   * Set by callers; drawPage reads it to pick the visible page and recomputes pageCount.
   */
  public byte pageIndex = 0;
  /**
   * Index 0 holds the bottom-up fade step and index 1 the top-down one; drawFade keeps each
   * between 0 and 12.
   */
  public byte[] fadeSteps = new byte[]{0, 0, 0, 0};
  public byte[] recordData;
  public byte[] scratch;
  public String message;
  public String[] menuItems;
  public byte menuState;
  public byte menuSubState;
  public byte menuFlag;
  public byte menuTab;
  public byte menuSelection;
  public byte[] counters = new byte[4];
  public byte[] limits = new byte[4];
  public byte[][] grid = new byte[2][2];
  public short slideX;
  public short slideY;
  /**
   * Four lists of two-byte entries whose capacities come from loadSlots; slotCounts holds how many
   * entries of each are in use.
   */
  public byte[][][] slots;
  public byte[] slotCounts;
  public byte partyLimit;
  public byte storageLimit;
  /**
   * 105 bytes by default; advance reads flags[103].
   */
  public byte[] flags;
  public byte partySize;
  public byte storageSize;
  public Pet currentUnit;
  public Pet[] party;
  public Pet[] storage;
  /**
   * Twelve bytes; status[3] is the stage that advance moves from 1 to 5, and loadProfile may set
   * bit 8 of status[2].
   */
  public byte[] status;
  public byte[] profile;
  public byte[] eggs;
  public byte[] eggObjects;
  /**
   * Row 0 gives the species and row 1 the level for each egg type, indexed by the type byte.
   */
  public byte[][] hatchTable;

  /**
   * These limits stay in force until setLimits raises them.
   */
  public MainMenuScreen() {
    this.partyLimit = 3;
    this.storageLimit = 10;
  }

  public static void setGraphics(Graphics graphics) {
    screenGraphics = graphics;
    directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
  }

  public static void createBuffer() {
    // The buffer is 340x260, larger than the 320x240 clip that the draw methods restore.
    bufferImage = Image.createImage(340, 260);
    bufferGraphics = bufferImage.getGraphics();
  }

  /**
   * target selects which of the four line arrays is replaced; any value outside 0..3 leaves them
   * all unchanged.
   */
  public final void loadLines(String str, int width, int target) {
    if (target == 0) {
      this.firstLines = Tools.getInstance().splitLines(str, width);
    } else if (target == 1) {
      this.secondLines = Tools.getInstance().splitLines(str, width);
    } else if (target == 2) {
      this.thirdLines = Tools.getInstance().splitLines(str, width);
    } else if (target == 3) {
      this.fourthLines = Tools.getInstance().splitLines(str, width);
    }
  }

  public static short measure(String str) {
    byte count = 0;
    byte pos = 0;
    // Each '#' found is charged the width of "#1", and drawScrollingText subtracts the total from
    // the drawn width. Each search starts past the '#' found before.
    byte idx = (byte) str.indexOf("#", pos);
    while (idx != -1) {
      pos = (byte) (idx + 1);
      idx = (byte) str.indexOf("#", pos);
      count++;
    }
    // For example, "ab#1cd#2" contains two '#', so the result is twice the width of "#1".
    return (short) (Tools.stringWidth("#1") * count);
  }

  public static void drawContinue(int x, int y, int anchor, int color) {
    Renderer.drawString("\u63090\u952e\u7ee7\u7eed", x, y, anchor, color, 0);
  }

  public static void drawMessage(String str, int y) {
    Renderer.drawString(new StringBuffer().append("\u63090\u952e").append(str).toString(), 320 / 2, y, 33, 0, 0);
  }

  /**
   * When the text is wider than the band between left and 320 - right, it scrolls by dx per call
   * and restarts at 320 - right - 57 once its right end has passed left. For example, with left 20
   * and right 20 the band is 280 px, so text 400 px wide scrolls while text 200 px wide stays
   * still at x = 20.
   */
  public final void drawScrollingText(String str, int left, int y, int right, int color, int style, int dx) {
    short width = (short) (Tools.stringWidth(str) - measure(str));
    if (width > (320 - left) - right) {
      this.scrollX -= dx;
      if (this.scrollX + width < left) {
        this.scrollX = (320 - right) - 57;
      }
    } else {
      this.scrollX = left;
    }
    // clipRect intersects with the current clip, so the full-screen setClip afterwards is needed,
    // or every later draw would stay confined to this 25 px band.
    screenGraphics.clipRect(left, y, (320 - right) - left, 25);
    Renderer.getInstance().drawText(str, this.scrollX, y, color, style);
    screenGraphics.setClip(0, 0, 320, 240);
  }

  /**
   * The text restarts at 321, just off the right edge, once its right end passes twice the margin.
   * With margin 10 that happens when tickerX + width < 20.
   */
  public final void drawTicker(String str, int y, int margin, int color, int style, int dx) {
    short width = (short) Tools.stringWidth(str);
    this.tickerX -= dx;
    if (this.tickerX + width < margin << 1) {
      this.tickerX = 321;
    }
    screenGraphics.clipRect(margin, y, 320 - (margin << 1), 25);
    Renderer.drawString(str, this.tickerX, y, 0, color, style);
    screenGraphics.setClip(0, 0, 320, 240);
  }

  private void drawCursor(int x, int y) {
    // Icon 40 is drawn one pixel lower whenever the counter is divisible by 3, which makes it bob.
    Renderer.getInstance().drawIcon(40, x, y + (this.blinkCounter % 3 == 0 ? 1 : 0), 0, 0);
    byte previous = this.blinkCounter;
    this.blinkCounter = (byte) (previous + 1);
    if (previous > 100) {
      this.blinkCounter = 0;
    }
  }

  /**
   * With frame 0 only the text is drawn. Any other value adds a panel of height lines * 20 + 12,
   * and frame 2 also puts the cursor below the last line. For three lines the panel is 72 px high
   * and the cursor sits at y + 64. Text rows are 20 px apart, starting at y + 4.
   */
  public final void drawLines(StringBuffer[] lines, int y, int x, int frame) {
    if (frame != 0) {
      Renderer.getInstance().drawPanel(x - 5, y, 330, (lines.length * 20) + 12);
      if (frame == 2) {
        drawCursor((320 / 2) + x, (y + (lines.length * 20)) + 4);
      }
    }
    for (byte line = 0; line < lines.length; line++) {
      Renderer.getInstance().drawText(lines[line].toString(), x + 19, (y + 4) + (line * 20), -1, 1);
    }
  }

  /**
   * The panel height counts 17-character rows to match drawWrapped: a 40-character string gives 40
   * / 17 = 2, so 3 rows and 3 * 20 + 8 = 68 px.
   */
  public final void drawBox(String str, int y, int x) {
    byte length = (byte) (str.length() / 17);
    Renderer.getInstance().fillPanel(x - 5, y, 330, ((length + 1) * 20) + 8, 3);
    drawWrapped(str, (320 / 2) + x, y + 3, 17, 0);
  }

  /**
   * Splits by character count, not by pixel width. For 40 characters and width 17, length is 2 and
   * the loop draws characters 0-17, 17-34 and 34-40 on rows 20 px apart. A string shorter than
   * width is drawn once, with style 1 instead of 0.
   */
  public static void drawWrapped(String str, int x, int y, int width, int color) {
    byte length = (byte) (str.length() / width);
    for (byte line = 0; line <= length; line++) {
      if (length == 0) {
        Renderer.drawString(str, x, y, 17, color, 1);
      } else {
        Renderer.drawString(str.substring(line * width, line + 1 > length ? str.length() : (line + 1) * width), x, y + (line * 20), 17, color, 0);
      }
    }
  }

  public final void drawPage(Graphics g, StringBuffer[] lines, int linesPerPage, int x, int y, int anchor) {
    byte first = (byte) (linesPerPage * this.pageIndex);
    byte line = first;
    while (line < first + linesPerPage && line < lines.length) {
      Renderer.drawString(lines[line].toString(), x, y + ((line - first) * 22), anchor, 3, 0);
      line++;
    }
    if (lines.length > linesPerPage) {
      this.pageCount = (byte) ((lines.length / linesPerPage) + ((lines.length % linesPerPage) != 0 ? 1 : 0));
      Renderer.drawString((this.pageIndex + 1) + "/" + this.pageCount, 320 / 2, 238, 33, 3, 0);
      Renderer.getInstance().drawArrows(160, 228, 57, true, true);
      return;
    }
    this.pageCount = 1;
  }

  /**
   * Splits the area into bands of height / bands and fills each with black, less a gap s. s starts
   * at 2 << step for the first band drawn and halves for each band after it, and a gap below 2
   * counts as 0. With a band height of 10 and step 3, s runs 16, 8, 4, 2, 1: the first band is
   * skipped, then 2, 6, 8 and 10 px are filled.
   */
  public final void drawFade(Graphics g, int top, int height, int bands, boolean fromTop, boolean growing) {
    byte bandHeight = (byte) (height / bands);
    short s;
    g.setColor(0);
    // Bottom-up mode walks the bands from the last to the first and shifts each fill down by the
    // gap, so it covers the lower part of the band.
    if (!fromTop) {
      s = (short) (2 << this.fadeSteps[0]);
      for (byte band = (byte) (bands - 1); band > -1; band--) {
        if (bandHeight - s > 0) {
          g.fillRect(0, (top + (band * bandHeight)) + (s < 2 ? 0 : s), 320, bandHeight - (s < 2 ? 0 : s));
        }
        s = (short) (s / 2);
      }
      // Each call moves the step one toward 12 when growing or toward 0 otherwise, so repeated
      // calls animate the fade.
      if (growing && this.fadeSteps[0] < 12) {
        this.fadeSteps[0]++;
      } else if (!growing && this.fadeSteps[0] > 0) {
        this.fadeSteps[0]--;
      }
      return;
    }
    s = (short) (2 << this.fadeSteps[1]);
    byte band = 0;
    // Top-down mode walks the bands from the first and fills the top part of each band.
    while (fromTop && band < bands) {
      if (bandHeight - s > 0) {
        g.fillRect(0, top + (band * bandHeight), 320, bandHeight - (s < 2 ? 0 : s));
      }
      band++;
      s = (short) (s / 2);
    }
    if (growing && this.fadeSteps[1] < 12) {
      this.fadeSteps[1]++;
    } else if (!growing && this.fadeSteps[1] > 0) {
      this.fadeSteps[1]--;
    }
  }

  public static String getString(String key) {
    // The parser reads from Tools.offset, so it is reset first so that parsing starts at the
    // beginning of the resource; only the first parsed line is returned.
    Tools.offset = 0;
    return Tools.getInstance().parseLines(Tools.getInstance().loadResource(key, -1))[0].toString();
  }

  public static byte[] loadBytes(int index) {
    return Tools.getInstance().loadResource("4", index);
  }

  public static void drawOptions(Object[] items, int x, int y, int width, int spacing, int color, int selected) {
    for (byte item = 0; item < items.length; item++) {
      // Options are 28 px panels stacked with spacing between them; with spacing 4, item 2 starts
      // at y + 64. The selected one uses panel colour 1 and text colour 0, the others the given
      // colour and text colour 3.
      Renderer.getInstance().fillPanel(x, y + ((28 + spacing) * item), width, 28, item == selected ? 1 : color);
      Renderer.drawString(items[item].toString(), x + (width >> 1), (y + 2) + ((28 + spacing) * item), 17, item == selected ? 0 : 3, 1);
    }
  }

  public final void drawMenu(int x, int y, int width, int height) {
    // The title strip takes the top 20 px, so the list starts at y + 33.
    Renderer.drawWindow(x, y, width, height, 1);
    // The background bar gets 3 px shorter for each menu item.
    Renderer.fillBar(x + 9, y + 20 + 11, width - 18, ((height - 20) - (3 * this.menuItems.length)) - 5, 0);
    Renderer.getInstance().drawListBackground(this.menuItems.length, x + 8, y + 20 + 13, width - 16, 1, 27, -1, this.menuSelection, 4, 2);
    Renderer.getInstance().drawList(this.menuItems, x + 8, y + 20 + 13, width - 16, 26, this.menuSelection, 0, 3, 0);
    // the system tab shows an extra image
    if (this.menuTab == 1) {
      Renderer.drawSprite((x + (width >> 1)) + 19 - 8, ((y + 20) + 16) + 56, Assets.getInstance().menuImage, this.menuSelection == 2);
    }
    // The tab highlight sits 40 px left of centre for tab 0, under the left heading, and at centre
    // for tab 1, under the right one; the heading of the active tab is drawn in colour 0.
    Renderer.fillBar((x + (width >> 1)) + (this.menuTab == 0 ? -40 : 0), y + 4, 40, 24, 4);
    Renderer.drawString("菜单", (x + (width >> 1)) - 19, y + 3, 17, this.menuTab == 0 ? 0 : 1, 0);
    Renderer.drawString("系统", (x + (width >> 1)) + 19, y + 3, 17, this.menuTab == 0 ? 1 : 0, 0);
    Renderer.getInstance().drawArrows((x + (width >> 1)) - 3, y + 12, 59, true, true);
  }

  /**
   * Each unit takes 28 bytes: 18 attribute bytes, then vitals[0..4] as five two-byte values.
   */
  public static void writeUnit(ByteArrayOutputStream out, Pet unit) throws IOException {
    // unit.attrs is written whole, so it must be 18 bytes long for readUnit to stay aligned.
    out.write(unit.attrs);
    // each value is written low byte first
    for (int index = 0; index < 5; index++) {
      short value = unit.vitals[index];
      out.write((byte) (value & 255));
      out.write((byte) (value >> 8 & 255));
    }
  }

  /**
   * Reads back the 28-byte layout from writeUnit. attrs[0] must be a valid index into templates,
   * because it picks the template passed to setTemplate.
   */
  public final void readUnit(ByteArrayInputStream in, Pet unit, byte[][] templates) throws IOException {
    unit.attrs = new byte[18];
    unit.vitals = new short[8];
    in.read(unit.attrs);
    this.scratch = new byte[10];
    in.read(this.scratch);
    for (int index = 0; index < 5; index++) {
      // Values are rebuilt low byte first, matching writeUnit; bytes 0x34 then 0x12 give 0x1234.
      // Only vitals[0..4] are filled, so vitals[5..7] stay 0.
      unit.vitals[index] = (short) ((this.scratch[1 + index * 2] & 255) << 8 | this.scratch[index * 2] & 255);
    }
    unit.setTemplate(templates[unit.attrs[0]]);
    this.scratch = null;
  }

  /**
   * target 0 writes storage to record 8 and any other value writes party to record 9, each as a
   * count byte followed by 28 bytes per unit. A party of 2 takes 57 bytes. Exceptions are printed
   * and swallowed, so callers are not told when a save fails.
   */
  public final void saveUnits(int target) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      byte index;
      if (target == 0) {
        stream.write(this.storageSize);
        for (index = 0; index < this.storageSize; index++) {
          writeUnit(stream, this.storage[index]);
        }
        Tools.getInstance().accessRecord(8, stream.toByteArray(), 2);
      } else {
        stream.write(this.partySize);
        for (index = 0; index < this.partySize; index++) {
          writeUnit(stream, this.party[index]);
        }
        Tools.getInstance().accessRecord(9, stream.toByteArray(), 2);
      }
      stream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Reads record 8 + target, which mirrors saveUnits. Fresh arrays are allocated first, with room
   * for 95 stored units or 5 party units, so earlier contents are dropped even when the record is
   * empty.
   */
  public final void loadUnits(int target, byte[][] templates) {
    ByteArrayInputStream stream;
    this.recordData = Tools.getInstance().accessRecord(8 + target, null, 1);
    byte index;
    try {
      if (target == 0) {
        this.storage = new Pet[95];
        // A first byte of -1 loads nothing, and the size is set to 0.
        if (this.recordData[0] == -1) {
          this.storageSize = 0;
          return;
        }
        stream = new ByteArrayInputStream(this.recordData);
        this.storageSize = (byte) stream.read();
        index = 0;
        while (index < this.storageSize) {
          this.storage[index] = new Pet();
          readUnit(stream, this.storage[index], templates);
          index++;
        }
      } else {
        this.party = new Pet[5];
        if (this.recordData[0] == -1) {
          this.partySize = 0;
          return;
        }
        stream = new ByteArrayInputStream(this.recordData);
        this.partySize = (byte) stream.read();
        index = 0;
        while (index < this.partySize) {
          this.party[index] = new Pet();
          readUnit(stream, this.party[index], templates);
          index++;
        }
      }
      stream.close();
      this.recordData = null;
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void saveFlags() {
    // The whole flags array is written unchanged.
    Tools.getInstance().accessRecord(6, this.flags, 2);
  }

  /**
   * With no saved data, the flags become 105 zero bytes; otherwise the record's bytes are used
   * directly as the flags.
   */
  public final void loadFlags() {
    this.recordData = Tools.getInstance().accessRecord(6, null, 1);
    if (this.recordData[0] == -1) {
      this.flags = new byte[105];
      for (int index = 0; index < this.flags.length; index++) {
        this.flags[index] = 0;
      }
    } else {
      this.flags = this.recordData;
    }
    this.recordData = null;
  }

  /**
   * status must be assigned before setLimits(false), because that call reads status[3].
   */
  public final void loadStatus() {
    this.recordData = Tools.getInstance().accessRecord(10, null, 1);
    if (this.recordData[0] == -1) {
      setLimits(true);
      resetStatus();
    } else {
      this.status = this.recordData;
      setLimits(false);
    }
    this.recordData = null;
  }

  /**
   * A reset, or a status[3] of 2 to 5, sets a party limit of 5 and a storage limit of 127; any
   * other stage keeps the current limits.
   */
  public final void setLimits(boolean reset) {
    if (reset) {
      this.partyLimit = 5;
      this.storageLimit = Byte.MAX_VALUE;
    } else if (this.status[3] == 2) {
      this.partyLimit = 5;
      this.storageLimit = Byte.MAX_VALUE;
    } else if (this.status[3] == 3) {
      this.partyLimit = 5;
      this.storageLimit = Byte.MAX_VALUE;
    } else if (this.status[3] == 4) {
      this.partyLimit = 5;
      this.storageLimit = Byte.MAX_VALUE;
    } else if (this.status[3] == 5) {
      this.partyLimit = 5;
      this.storageLimit = Byte.MAX_VALUE;
    }
  }

  /**
   * For stages 1 to 4, confirm moves status[3] to the next stage and returns -1, while no confirm
   * returns 1 and changes nothing. Stage 5 or any other value returns -1 unchanged. setLimits is
   * not called again here.
   */
  public final byte advance(boolean confirm) {
    switch (this.status[3]) {
      case 1:
        if (confirm) {
          if (this.flags[103] > 4) {
          }
          this.status[3] = 2;
          break;
        }
        return 1;
      case 2:
        if (confirm) {
          if (this.flags[103] > 9) {
          }
          this.status[3] = 3;
          break;
        }
        return 1;
      case 3:
        if (confirm) {
          if (this.flags[103] > 14) {
          }
          this.status[3] = 4;
          break;
        }
        return 1;
      case 4:
        if (confirm) {
          if (this.flags[103] > 29) {
          }
          this.status[3] = 5;
          break;
        }
        return 1;
      default:
        break;
    }
    return -1;
  }

  /**
   * Requires loadSlots to have run so that slots and slotCounts exist. Counts of 2, 0, 1 and 0
   * give 4 + 3 * 2 = 10 bytes, with entries packed in slot order.
   */
  public final void saveSlots() {
    // layout: four slot counts, then two bytes per stored entry
    int count = 0;
    for (int slot = 0; slot < 4; slot++) {
      count += this.slotCounts[slot];
    }
    this.recordData = new byte[this.slots.length + (count * 2)];
    int entry = 0;
    for (int slot = 0; slot < 4; slot++) {
      this.recordData[slot] = this.slotCounts[slot];
    }
    for (int slot = 0; slot < this.slots.length; slot++) {
      for (int item = 0; item < this.slotCounts[slot]; item++) {
        this.recordData[(entry * 2) + 4] = this.slots[slot][item][0];
        this.recordData[((entry * 2) + 4) + 1] = this.slots[slot][item][1];
        entry++;
      }
    }
    Tools.getInstance().accessRecord(4, this.recordData, 2);
    this.recordData = null;
  }

  /**
   * The slot capacities are 16, 19, 23 and 12. With no saved data every count stays 0, so the
   * arrays are allocated but left empty. Entries are read in sequence across slots from byte 4, as
   * saveSlots wrote them.
   */
  public final void loadSlots() {
    this.recordData = Tools.getInstance().accessRecord(4, null, 1);
    this.scratch = new byte[]{16, 19, 23, 12};
    this.slotCounts = new byte[4];
    if (this.recordData[0] != -1) {
      for (int slot = 0; slot < 4; slot++) {
        this.slotCounts[slot] = this.recordData[slot];
      }
    }
    this.slots = new byte[this.slotCounts.length][][];
    int entry = 0;
    for (int slot = 0; slot < this.slots.length; slot++) {
      this.slots[slot] = new byte[this.scratch[slot]][2];
      for (int item = 0; item < this.slotCounts[slot]; item++) {
        this.slots[slot][item][0] = this.recordData[(entry * 2) + 4];
        this.slots[slot][item][1] = this.recordData[((entry * 2) + 4) + 1];
        entry++;
      }
    }
    this.recordData = null;
    this.scratch = null;
  }

  public final void resetStatus() {
    this.status = null;
    // status[3] starts at 1, the first stage advance handles.
    this.status = new byte[]{-1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};
  }

  /**
   * Record 5 is used, with a seven-byte default. status must already be loaded, because a
   * profile[0] of 10 sets bit 8 of status[2].
   */
  public final void loadProfile() {
    this.profile = Tools.getInstance().accessRecord(5, null, 1);
    if (this.profile[0] == -1) {
      this.profile = null;
      this.profile = new byte[]{-3, 0, 0, 0, 0, 0, 0};
    }
    if (this.profile[0] == 10) {
      byte[] bytes = this.status;
      bytes[2] = (byte) (bytes[2] | 8);
    }
  }

  public final void loadEggs() {
    // Record 3 holds the egg slots.
    this.eggs = Tools.getInstance().accessRecord(3, null, 1);
    if (this.eggs[0] == -1) {
      this.eggs = null;
      // Five empty egg slots of five bytes each, 25 bytes in all.
      this.eggs = new byte[]{-2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10};
    }
  }

  // each egg slot takes five bytes: a type (-2 when empty) followed by two short values
  public final byte eggType(int index) {
    // Reads the type byte of slot index, where -2 marks a free slot.
    return this.eggs[index * 5];
  }

  public final boolean addEgg(int type) {
    // The first free five-byte slot is claimed, starting at value 0 with a cap of 200. The
    // method returns false when all five are in use.
    for (byte offset = 0; offset < this.eggs.length; offset += 5) {
      if (this.eggs[offset] == -2) {
        this.eggs[offset] = (byte) type;
        // The current value sits at offset 1 and the cap at offset 3, and eggValue reads them back
        // with offsets 1 and 3.
        Tools.putShort(0, this.eggs, offset + 1);
        Tools.putShort(200, this.eggs, offset + 3);
        return true;
      }
    }
    return false;
  }

  public final void removeEgg(int index) {
    // Only the type byte is cleared; the two values stay until addEgg overwrites them.
    this.eggs[index * 5] = -2;
  }

  /**
   * Each occupied slot gains amount / 10, at least 1, and is clamped to its cap. With amount 25
   * the step is 2, so a value of 199 with cap 200 becomes 201 and is clamped to 200.
   */
  public final void growEggs(int amount) {
    int step = amount / 10 < 1 ? 1 : amount / 10;
    for (byte index = 0; index < 5; index++) {
      if (eggType(index) != -2) {
        Tools.putShort(eggValue(index, 1) + step, this.eggs, index * 5 + 1);
        if (eggValue(index, 1) > eggValue(index, 3)) {
          Tools.putShort(eggValue(index, 3), this.eggs, index * 5 + 1);
        }
      }
    }
  }

  public final byte hatchSpecies(int index) {
    // The egg type is used as an array index, so this only holds for non-empty slots; -2
    // would be a negative index.
    return this.hatchTable[0][eggType(index)];
  }

  public final byte hatchLevel(int index) {
    // Indexes the table by egg type just as hatchSpecies does.
    return this.hatchTable[1][eggType(index)];
  }

  public final short eggValue(int index, int offset) {
    // offset 1 gives the current value and offset 3 the cap of slot index.
    return Tools.getShort(this.eggs, index * 5 + offset);
  }
}
