package unnamed;

public final class BattleScreen extends BaseScreen {
    public Player player;
    public int gold = 1000;
    public byte mode = 1;
    public byte subMode = 0;
    public byte entryCount;
    public byte selectedIndex = -1;
    public byte subState;
    public byte screenState = 0;
    public static int command = 1;
    private byte savedState;
    private byte savedIndex;
    public byte popupMode = 0;
    private byte visibleRows = 8;
    private byte entryOffset = 0;
    private byte[][] colorTable;
    public int income = 0;
    private byte animFrame;
    private byte idleCounter = 0;
    public byte gridY;
    public short tick;
    public short tickLimit;
    public ActionMenu[] actionMenus = new ActionMenu[2];
    private boolean[] slotFlags = new boolean[]{true, true, true, true, true};
    public short[][] valueTable;
    public Combatant combatant;
    public byte[][] spriteTable;
    public byte[][] petStats;
    private StringBuffer[] locationNames;
    public StringBuffer[] labels;
    private byte[][] locationIds;
    private byte[][] altTable;
    private String[][] labelTable;

    private void drawHatchPanel() {
        String string;
        if (this.screenState == 16) {
            this.drawMenu(this.menuItems, 63, 160 - 20 * (this.menuItems.length >> 1), 114, 1, 0, this.selectedIndex);
            return;
        }
        ScreenRenderer.getInstance().clear();
        this.drawTitle(this.gridY, 1, 108, 0, 222);
        ScreenRenderer.getInstance().drawText(String.valueOf(new StringBuffer().append(this.selectedIndex + 1).append("/").append(5)), 10, 106, 36, 0, 2);
        ScreenRenderer.getInstance().drawText(this.slotState(this.selectedIndex) == -2 ? "V\u1ecb tr\u00ed n\u00e0y hi\u1ec7n \u0111ang b\u1ecf tr\u1ed1ng" : String.valueOf(new StringBuffer().append((Object)this.labels[this.petStats[this.slotPet(this.selectedIndex)][6]]).append("Tr\u1ee9ng th\u00fa c\u01b0ng")), 20, 110, 0, 1, 0);
        if (this.slotState(this.selectedIndex) != -2) {
            // subState -2 means browsing slots, 0 and 1 play the egg animation, 2 to 13 run the
            // twelve-step sweep, and -1 shows the hatched result. The pet sprite is loaded only
            // once playAnimation returns true.
            if (this.subState < 2 && this.playAnimation(1, 1, this.animFrame, 177, 97, this.subState != 1, 0)) {
                this.loadNpcSprite(2, this.spriteTable[this.slotPet(this.selectedIndex)][0], 1);
                this.subState = 2;
            } else if (this.subState > 1 && this.subState < 14) {
                // The sweep step is subState-2, so it runs 0 to 11. On reaching 14 the state
                // becomes -1.
                this.drawSweep(this.spriteTable[this.slotPet(this.selectedIndex)][1], 1, 177, 97, 80, 77, 15, this.subState - 2, 0);
                if (++this.subState == 14) {
                    this.subState = -1;
                }
                this.animFrame = (byte)(this.spriteTable[this.slotPet(this.selectedIndex)][1] * 3);
            }
            if (this.subState != -1) {
                this.progressText = new StringBuffer().append(this.slotValue(this.selectedIndex, 1)).append("/").append(this.slotValue(this.selectedIndex, 3)).toString();
                // The bar width is the current value scaled to 178 px against the maximum at index
                // 3.
                ScreenRenderer.getInstance().drawProgressBar(20, 148, 180, GameUi.getInstance().scale(this.slotValue(this.selectedIndex, 1), 178, this.slotValue(this.selectedIndex, 3)), GameUi.getInstance().scale(this.slotValue(this.selectedIndex, 1), 178, this.slotValue(this.selectedIndex, 3)), 2);
                // This centres the digits in 180 px at 8 px per character. Example: "12/30" starts
                // at 20 + (180-40)/2 = 90.
                ScreenRenderer.getInstance().drawDigits(this.progressText, 20 + (180 - 8 * this.progressText.length() >> 1), 154, 0, 0);
                string = this.slotValue(this.selectedIndex, 1) == this.slotValue(this.selectedIndex, 3) ? "\u1ea4p tr\u1ee9ng xong" : "\u1ea4p tr\u1ee9ng...";
                ScreenRenderer.getInstance().drawText(string, 110, 154, 17, 3, 1);
                ScreenRenderer.getInstance().drawText("V\u1eadt li\u1ec7u c\u1ea7n thi\u1ebft \u0111\u1ec3 \u1ea5p", 110, 188, 17, 3, 1);
                this.drawMaterials(this.slotPet(this.selectedIndex), 25, 214, 23);
            } else {
                ScreenRenderer.getInstance().drawLabels(this.leftLabels, 26, 150, 0, 3, 25, 3, 0);
                ScreenRenderer.getInstance().drawLabels(this.rightLabels, 126, 150, 0, 3, 25, 3, 0);
                ScreenRenderer.getInstance().drawText("C\u1ea5p:", 58, 233, 0, 3, 1);
                this.drawItemIcon(this.petStats[this.slotPet(this.selectedIndex)][5], 99, 238, 0);
            }
            if (this.slotValue(this.selectedIndex, 1) == this.slotValue(this.selectedIndex, 3)) {
                string = "Nh\u1ea5n ph\u00edm 5 \u0111\u1ec3 ho\u00e0n t\u1ea5t qu\u00e1 tr\u00ecnh \u1ea5p";
                ScreenRenderer.getInstance().drawText(string, 20, 279, 0, 0, 0);
            }
        }
        if (this.subState == -2) {
            ScreenRenderer.getInstance().drawArrows(120, 120, 114, true, true);
        }
        ScreenRenderer.getInstance().drawSoftKeys(false, this.subState != -1);
    }

    private void handleInput2() {
        String string;
        if (GameUi.getInstance().isBusy()) {
            return;
        }
        if (this.screenState == 16) {
            if (GameUi.getInstance().isVerticalPressed()) {
                this.selectedIndex = GameUi.getInstance().cycle(this.selectedIndex, 0, this.menuItems.length - 1);
                return;
            }
            if (GameUi.getInstance().isConfirmPressed()) {
                string = this.menuItems[this.selectedIndex];
                if (GameUi.getInstance().textEquals(string, "Xem c\u1eeda s\u1eadp")) {
                    this.screenState = 17;
                    this.selectedIndex = 0;
                    this.loadNpcSprite(0, 56, 1);
                    // For an empty slot, gridY holds the slot index. Otherwise it holds the pet's
                    // field 6, and animFrame is offset from it by 23.
                    if (this.slotState(this.selectedIndex) == -2) {
                        this.gridY = this.selectedIndex;
                        return;
                    }
                    this.gridY = this.petStats[this.slotPet(this.selectedIndex)][6];
                    this.animFrame = (byte)(this.gridY + 23);
                    return;
                }
                if (GameUi.getInstance().textEquals(string, "Ch\u1ecdn tr\u1ee9ng")) {
                    this.mode = 2;
                    this.openScreen(3);
                    return;
                }
                if (GameUi.getInstance().textEquals(string, "R\u1eddi \u0111i")) {
                    this.exitHatch();
                    return;
                }
            } else if (GameUi.getInstance().isBackPressed()) {
                this.exitHatch();
                return;
            }
        } else {
            string = "Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y";
            if (this.subState == -2 && GameUi.getInstance().isHorizontalPressed()) {
                this.selectedIndex = GameUi.getInstance().cycle(this.selectedIndex, 0, 4);
                if (this.slotState(this.selectedIndex) == -2) {
                    this.gridY = this.selectedIndex;
                    return;
                }
                this.gridY = this.petStats[this.slotPet(this.selectedIndex)][6];
                this.animFrame = (byte)(this.gridY + 23);
                return;
            }
            if (GameUi.getInstance().isConfirmPressed()) {
                if (this.slotState(this.selectedIndex) == -2) {
                    return;
                }
                // Hatching starts only while browsing and only when the slot value at index 1 has
                // reached the one at index 3.
                if (this.subState == -2 && this.slotValue(this.selectedIndex, 1) == this.slotValue(this.selectedIndex, 3)) {
                    // Hatching is refused only when both the carried and the stored groups are at
                    // capacity.
                    if (this.carriedCount == this.carriedCapacity && this.storedCount == this.storedCapacity) {
                        this.showMessage(string, 0);
                        return;
                    }
                    // A result of 0 from checkMaterials lets the hatch go ahead. The stats panel
                    // is built before hatchPet runs.
                    if (this.checkMaterials(this.slotPet(this.selectedIndex)) == 0) {
                        this.animFrame = (byte)(this.gridY + 28);
                        this.subState = 1;
                        this.drawStats(this.slotPet(this.selectedIndex), 1);
                        this.hatchPet(this.slotPet(this.selectedIndex));
                        return;
                    }
                    this.showMessage("Kh\u00f4ng \u0111\u1ee7 nguy\u00ean li\u1ec7u \u0111\u1ec3 \u1ea5p", 0);
                    return;
                }
                // Confirming on the result adds the pet at the slot's level, empties the slot and
                // returns to browsing.
                if (this.subState == -1) {
                    this.subState = -2;
                    this.addPet(this.slotPet(this.selectedIndex), this.slotLevel(this.selectedIndex), -2, -1);
                    this.clearSlot(this.selectedIndex);
                    this.loadNpcSprite(0, 56, 1);
                    return;
                }
            } else {
                // Back leaves the screen only while browsing, so an animation in progress cannot
                // be cut off.
                if (this.subState != -2 || !GameUi.getInstance().isBackPressed()) return;
                this.exitHatch();
                return;
            }
        }
    }

    /**
     * Clears the second action menu and refreshes slot objects so they match the slots as left.
     */
    public final void exitHatch() {
        command = -10;
        this.actionMenus[1] = null;
        this.updateAssignments(1);
    }

    /**
     * Each stat is base + growth * level / 10 in integer maths. Bases are at 0 to 4 and growth at
     * 7 to 11. Example: base 30, growth 25, level 1 gives 32.
     */
    private void drawStats(int petId, int level) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new StringBuffer().append("Hp : ").append(this.petStats[petId][0] + this.petStats[petId][7] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("Mp : ").append(this.petStats[petId][1] + this.petStats[petId][8] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("Ph\u00e1t tri\u1ec3n : ").append(this.petStats[petId][12]).toString());
        this.setInfoPanel(stringBuffer.toString(), 240, 0);
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append(new StringBuffer().append("S\u1ee9c m\u1ea1nh : ").append(this.petStats[petId][3] + this.petStats[petId][10] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("Ph\u00f2ng th\u1ee7 : ").append(this.petStats[petId][4] + this.petStats[petId][11] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("T\u1ed1c \u0111\u1ed9 : ").append(this.petStats[petId][2] + this.petStats[petId][9] * level / 10).toString());
        // The first three lines go to panel 0 and the last three to panel 1.
        this.setInfoPanel(stringBuffer.toString(), 240, 1);
    }

    // Phase 0 clears the slot-to-object links; any other phase shows or hides each linked object by slot occupancy.
    public final void updateAssignments(int phase) {
        if (null == this.slotObjects) {
            // One entry per hatch slot; the five slots match the cycle range 0 to 4 used for
            // selection.
            this.slotObjects = new byte[5];
        }
        int slot = 0;
        if (phase == 0) {
            while (slot < this.slotObjects.length) {
                this.slotObjects[slot] = -1;
                ++slot;
            }
        } else {
            while (slot < this.slotObjects.length) {
                if (this.slotObjects[slot] != -1) {
                    if (this.slotState(slot) != -2) {
                        this.player.objectLayers[0][this.slotObjects[slot]].props[4] = 1;
                        // The object's property 7 is 17 plus the pet's field 6. Example: field 6 =
                        // 2 gives 19.
                        this.player.objectLayers[0][this.slotObjects[slot]].props[7] = (byte)(17 + this.petStats[this.slotPet(slot)][6]);
                    } else {
                        this.player.objectLayers[0][this.slotObjects[slot]].props[4] = 0;
                    }
                }
                ++slot;
            }
        }
    }

    private void drawExploreScreen() {
        ScreenRenderer.getInstance().clear();
        this.drawFrame(24, 25);
        // The value at index 102 is scaled to thousandths of 102 before formatting. Example: 51
        // gives 500.
        ScreenRenderer.getInstance().drawText(String.valueOf(new StringBuffer().append("Kh\u00e1m ph\u00e1").append(GameUi.getInstance().formatPermille(this.bookFlags[102] * 1000 / 102)).append("%")), 228, 25, 24, 3, 1);
        ScreenRenderer.getInstance().drawText(this.labels[this.bookPage].toString(), 28, 25, 0, 1, 2);
        ScreenRenderer.getInstance().drawText(String.valueOf(new StringBuffer().append("Lo\u1ea1i b\u1eaft").append(this.bookFlags[103]).append("/").append(100)), 120, 317, 33, 3, 1);
        for (byte page = 0; page < 5; ++page) {
            // Page icons sit at 214*(page+1)/6+18, so page 0 is at 35 and page 4 at 196. The
            // current page uses the icon 5 further on.
            ScreenRenderer.getInstance().drawIcon(page + (this.bookPage == page ? 5 : 0), 214 * (page + 1) / 6 + 18, 12, 6, 0);
        }
        this.drawMonsterList(32, 44, 190, 24, this.visibleRows, this.entryCount, this.cursors[0]);
        this.drawMonsterList(32, 44, 190, 24, this.visibleRows, this.entryCount, this.cursors[0]);
        ScreenRenderer.getInstance().drawArrows(130, 12, 101, true, true);
        // The confirm key shows only for entries with a nonzero flag, the same test updateInput
        // uses before startHatch.
        ScreenRenderer.getInstance().drawSoftKeys(this.bookFlags[this.currentEntryId()] != 0, true);
    }

    private void drawFrame(int width, int border) {
        ScreenRenderer.getInstance().fillColorRect(0, 0, border, width, 320 - 2 * border);
        graphics.fillRect(0, 0, 240, border);
        graphics.fillRect(0, 320 - border, 240, border);
        graphics.fillRect(0, border - 2, 240, border);
        ScreenRenderer.getInstance().fillColorRect(15400191, 2, border, width - 4, 320 - 2 * border);
        graphics.fillRect(0, 2, 240, border - 4);
        graphics.fillRect(0, 320 - border + 2, 240, border - 4);
        graphics.fillRect(width, border, 240, border - 4);
        ScreenRenderer.getInstance().fillArc(5422575, -25, 141, 50, 70, 270, 180);
        ScreenRenderer.getInstance().drawIcon(31, 2, 176, 36, 0);
        ScreenRenderer.getInstance().drawIcon(31, 2, 176, 0, 6);
        ScreenRenderer.getInstance().drawIcon(68, 0, 0, 0, 0);
        ScreenRenderer.getInstance().drawIcon(68, 0, 320, 36, 6);
    }

    private void drawMonsterList(int x, int y, int width, int rowHeight, int rows, int total, byte[] cursor) {
        int top = y;
        ScreenRenderer.getInstance().drawPanel(x + 19 + 2, y + this.scrollOffset / 8 + cursor[0] * rowHeight - 2, width - 19 - 2, rowHeight + 2, 4);
        // The clip hides the first and last rows. With 11 rows of 24 px, 9 rows (216 px) show,
        // starting 24 px below y.
        graphics.setClip(0, y + rowHeight, 240, (rows - 2) * rowHeight);
        int row = 0;
        int entry = cursor[1];
        while (row < rows) {
            int indent;
            // Entries wrap past the end of the page, so the list is circular and any top entry
            // fills every row.
            if (entry >= this.entryCount) {
                entry = 0;
            }
            if (row == cursor[0] - 1) {
                indent = 15;
            } else if (row == cursor[0]) {
                indent = 23;
            } else if (row == cursor[0] + 1) {
                indent = 15;
            } else {
                indent = 0;
            }
            if (this.slideStep < 6) {
                // While a slide runs (slideStep below 6), indents come from rowTemplate. Scrolling
                // down uses template rows 0 to 3 for rows cursor-2 to cursor+1. Scrolling up uses
                // rows 4 to 7 for rows cursor-1 to cursor+2.
                if (this.scrollDir == 0 && row > cursor[0] - 3 && row < cursor[0] + 2) {
                    indent = this.rowTemplate[row - cursor[0] + 2][this.slideStep];
                } else if (this.scrollDir == 1 && row > cursor[0] - 2 && row < cursor[0] + 3) {
                    indent = this.rowTemplate[row - cursor[0] + 5][this.slideStep];
                }
            }
            ScreenRenderer.getInstance().drawIcon(this.bookFlags[this.colorTable[this.bookPage][entry]] == 2 ? 25 : 48, x + indent - 12, top - this.scrollOffset + row * rowHeight + 4, 24, 0);
            // Colour 0 marks the highlighted row once the slide is at rest, 3 marks entries with a
            // nonzero flag, and -1 marks the rest.
            int color = (byte)(cursor[0] == row && this.scrollOffset == 0 ? 0 : (this.bookFlags[this.colorTable[this.bookPage][entry]] != 0 ? 3 : -1));
            // Numbers below 10 get a leading zero, so 1 to 9 print as 01 to 09.
            ScreenRenderer.getInstance().drawText(String.valueOf(new StringBuffer().append(this.entryOffset + entry + 1 < 10 ? "0" : "").append(this.entryOffset + entry + 1).append(" ").append(this.bookFlags[this.colorTable[this.bookPage][entry]] != 0 ? this.getPetName(this.colorTable[this.bookPage][entry]) : "V\u1eadt nu\u00f4i kh\u00f4ng x\u00e1c \u0111\u1ecbnh")), x + indent, top - this.scrollOffset + row * rowHeight, 0, color, 0);
            ScreenRenderer.getInstance().drawText(this.statusText(this.locationIds[this.colorTable[this.bookPage][entry]][0]), x + indent + 152, top - this.scrollOffset + row * rowHeight, 24, color, 0);
            ++row;
            ++entry;
        }
        ScreenRenderer.getInstance().drawText(String.valueOf(new StringBuffer().append(this.entryOffset + this.currentIndex() + 1 < 10 ? "0" : "").append(this.entryOffset + this.currentIndex() + 1)), 1, top + cursor[0] * rowHeight + 1, 0, 0, 2);
        this.scrollOffset = GameUi.getInstance().step(this.scrollOffset, 0, 4, false);
        this.slideStep = GameUi.getInstance().step(this.slideStep, 6, 1, false);
        ScreenRenderer.getInstance().drawScrollBar(x + width + 5, y + 20 + 10, (rows - 2) * 23 - 4, cursor[1], total, false);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Only -1 to -5 have their own labels; every other value, including any location id of 0 or
     * more, gets the last label.
     */
    private String statusText(int status) {
        if (status == -1) {
            return "B\u00e0i t\u1eadp";
        }
        if (status == -2) {
            return "Ph\u00e1t tri\u1ec3n";
        }
        if (status == -3) {
            return "xa l\u00e1nh";
        }
        if (status == -4) {
            return "\u0110\u1ea5u tr\u01b0\u1eddng";
        }
        if (status == -5) {
            return "\u0110ang \u1ea5p";
        }
        return "chi\u1ebfm l\u1ea5y";
    }

    // Highlighted position within the current page, wrapped around the page length.
    private byte currentIndex() {
        byte index;
        // cursors[0][0] is the highlighted row and cursors[0][1] is the entry drawn in the top
        // row, so their sum is the entry index. It wraps only once, so it needs a sum below twice
        // entryCount. Example: 10 entries, row 5, top 8 gives 13, which wraps to 3.
        if ((index = (byte)(this.cursors[0][0] + this.cursors[0][1])) >= this.entryCount) {
            index = (byte)(index - this.entryCount);
        }
        return index;
    }

    private byte currentEntryId() {
        return this.colorTable[this.bookPage][this.currentIndex()];
    }

    public final void updateInput() {
        if (GameUi.getInstance().isBusy()) {
            return;
        }
        if (GameUi.getInstance().isConfirmPressed()) {
            if (this.bookFlags[this.currentEntryId()] != 0) {
                this.startHatch(this.currentEntryId());
            }
        } else if (GameUi.getInstance().isBackPressed()) {
            // Dropping colorTable here makes resetBook load and parse the book data again on the
            // next entry.
            this.bookResource = null;
            this.colorTable = null;
            this.setSceneCode(0);
            this.startBattle(3);
        } else if (GameUi.getInstance().isHorizontalPressed()) {
            this.bookPage = GameUi.getInstance().cycle(this.bookPage, 0, 4);
            this.entryOffset = 0;
            if (this.bookPage > 0) {
                // entryOffset is the total length of all earlier pages, so shown numbers continue
                // across pages. Example: pages of 20 and 18 entries make page 2 start at 39.
                for (int page = 0; page < this.bookPage; ++page) {
                    this.entryOffset += this.colorTable[page].length;
                }
            }
            this.entryCount = (byte)this.colorTable[this.bookPage].length;
            // Setting the top entry to entryCount minus the row makes currentIndex wrap to exactly
            // 0, so a new page opens on its first entry. Example: 12 entries, row 5 gives top 7,
            // and 5 + 7 = 12 wraps to 0.
            this.cursors[0][1] = (byte)(this.entryCount - this.cursors[0][0]);
        } else {
            if (GameUi.getInstance().isVerticalPressed()) {
                this.cursors[0][1] = GameUi.getInstance().cycle(this.cursors[0][1], 0, this.entryCount - 1);
                // The offset is one row height (24) with its sign set by direction. Together with
                // slideStep 0, it starts the slide that drawMonsterList steps back each frame.
                this.scrollOffset = (short)(GameUi.getInstance().isUpPressed() ? 24 : -24);
                this.slideStep = 0;
                this.scrollDir = (byte)(GameUi.getInstance().isUpPressed() ? 1 : 0);
            }
        }
    }

    private void resetBook(boolean reset) {
        command = 68;
        if (null == this.colorTable) {
            byte[] data = GameUi.getInstance().loadResource("data/book.d", -1);
            GameUi.getInstance();
            // readPos is reset before parsing so the table is read from byte 0 of the freshly
            // loaded data.
            GameUi.readPos = 0;
            this.colorTable = GameUi.getInstance().parseTable(data);
        }
        if (reset) {
            this.entryOffset = 0;
            this.bookPage = 0;
            this.scrollDir = 0;
            // A slideStep of 6 means no slide is running, so rowTemplate is not read.
            this.slideStep = 6;
            this.scrollOffset = 0;
            this.entryCount = (byte)this.colorTable[this.bookPage].length;
            this.cursors[0][0] = 5;
            // Same rule as in page switching: the top entry is chosen so the highlighted row lands
            // on entry 0.
            this.cursors[0][1] = (byte)(this.entryCount - this.cursors[0][0]);
        }
        this.visibleRows = 11;
    }

    private void startHatch(int entryId) {
        command = 67;
        this.loadNpcSprite(2, this.spriteTable[entryId][0], 1);
    }

    private void drawMonsterDetail(int entryId) {
        ScreenRenderer.getInstance().clear();
        ScreenRenderer.getInstance().drawBackground(1, 2, 238, 318, 0);
        ScreenRenderer.getInstance().drawPanel(24, 6, 184, 24, 4);
        ScreenRenderer.getInstance().drawPanel(12, 35, 100, 90, 1);
        ScreenRenderer.getInstance().drawPanel(43, 129, 187, 96, 1);
        ScreenRenderer.getInstance().drawPanel(12, 129, 23, 96, 3);
        ScreenRenderer.getInstance().drawPanel(12, 235, 218, 82, 2);
        ScreenRenderer.getInstance().drawSoftKeys(false, true);
        ScreenRenderer.getInstance().drawIcon(this.bookPage + 5, 14, 37, 0, 0);
        ScreenRenderer.getInstance().drawText(new StringBuffer().append(this.getPetName(entryId)).append("\uff08").append(this.bookFlags[entryId] == 2 ? "\u0110\u00e3 ch\u1ee5p" : "Kh\u00f4ng \u0111\u01b0\u1ee3c thu th\u1eadp").append("\uff09").toString(), 120, 6, 17, 0, 0);
        // The frame is the sprite base times 3 plus animFrame. animFrame goes back to 0 when
        // playAnimation returns true.
        if (this.playAnimation(1, 1, this.spriteTable[entryId][1] * 3 + this.animFrame, 62, 115, this.animFrame != 1, 0)) {
            this.animFrame = 0;
        }
        ScreenRenderer.getInstance().drawText("V\u1ecb tr\u00ed kh\u00e1m ph\u00e1", 117, 35, 0, 1, 1);
        // A first id above -1 means the entry has a list of location ids. Otherwise a single fixed
        // text is drawn.
        if (this.locationIds[entryId][0] > -1) {
            for (byte index = 0; index < this.locationIds[entryId].length; ++index) {
                ScreenRenderer.getInstance().drawText(this.locationNames[this.locationIds[entryId][index]].toString(), 117, 35 + 20 * (index + 1), 0, 1, 0);
            }
        } else {
            ScreenRenderer.getInstance().drawText("kh\u00f4ng x\u00e1c \u0111\u1ecbnh", 117, 55, 0, 1, 0);
        }
        ScreenRenderer.getInstance().drawText("\u8fdb", 23, 145, 17, 3, 1);
        ScreenRenderer.getInstance().drawText("\u5316", 23, 177, 17, 3, 1);
        ScreenRenderer.getInstance().drawGrid(3, 43, 135, 187, 3, 28, 0, -1, 4, 2);
        byte index = 2;
        int line = 0;
        // From index 2, altTable holds (id, count) pairs, so the three lines read pairs 2/3, 4/5
        // and 6/7. A missing pair prints an empty text.
        while (index < 7) {
            ScreenRenderer.getInstance().drawText(String.valueOf(new StringBuffer().append("v\u1eadt ch\u1ea5t:").append(this.altTable[entryId].length != 0 && index < this.altTable[entryId].length ? new StringBuffer().append(this.getSkillName(this.altTable[entryId][index])).append(" x").append(this.altTable[entryId][index + 1]).toString() : "")), 49, 137 + 28 * line, 0, 3, 0);
            index = (byte)(index + 2);
            ++line;
        }
        this.drawDescription(this.getSpeciesName(entryId), 120, 236, 12, 3);
        // Every 51 frames animFrame is set to 1 and the counter restarts.
        if (++this.idleCounter > 50) {
            this.idleCounter = 0;
            this.animFrame = 1;
        }
    }

    private void drawPartyScreen(Pet[] pets) {
        ScreenRenderer.getInstance().clear();
        ScreenRenderer.getInstance().drawBackground(1, 2, 238, 318, 0);
        ScreenRenderer.getInstance().drawPanel(6, 11, 118, 116, 1);
        // Each pet access through cursors[0][0] is guarded by entryCount, so an empty list draws
        // only frames.
        if (this.entryCount != 0) {
            this.drawPetStats(pets[this.cursors[0][0]], 36, 5, 74, 2, 2, pets[this.cursors[0][0]].gauges[4]);
            ScreenRenderer.getInstance().drawDigits(new StringBuffer().append(pets[this.cursors[0][0]].attrs[2]).append("\u7ea7").toString(), 8, 15, 0, 0);
            ScreenRenderer.getInstance().drawIcon(pets[this.cursors[0][0]].attrs[3] + 5, 15, 16, 17, 0);
            if (this.playAnimation(1, 1, this.spriteTable[pets[this.cursors[0][0]].attrs[0]][1] * 3 + this.animFrame, 61, 111, this.animFrame != 1, 0)) {
                this.animFrame = 0;
            }
        }
        ScreenRenderer.getInstance().drawPanel(6, 143, 228, 172, 1);
        ScreenRenderer.getInstance().drawBox(14, 153, 212, 28, 3);
        ScreenRenderer.getInstance().drawBox(14, 269, 212, 28, 3);
        if (this.entryCount != 0) {
            this.drawScrollText(this.getSpeciesName(pets[this.cursors[0][0]].attrs[0]), 271, 14, 0, 1, 2);
            this.drawPetInfo(pets[this.cursors[0][0]], 8, 129);
            ScreenRenderer.getInstance().drawText(this.labels[pets[this.cursors[0][0]].attrs[3]].toString(), 31, 155, 0, 0, 1);
            if (pets[this.cursors[0][0]].attrs[5] == 0) {
                ScreenRenderer.getInstance().drawText("Kh\u00f4ng th\u1ec3 ph\u00e1t tri\u1ec3n", 121, 155, 0, 0, 1);
            } else {
                ScreenRenderer.getInstance().drawText(new StringBuffer().append("C\u00f3 th\u1ec3 ph\u00e1t tri\u1ec3n").append(pets[this.cursors[0][0]].attrs[5]).append("\u6b21").toString(), 121, 155, 0, 0, 1);
            }
        }
        this.drawPartyHeader(pets, (short)6, (short)143);
        if (this.entryCount != 0) {
            this.drawPetList(pets, 183, 13, this.visibleRows, this.entryCount, this.cursors[0]);
        }
        ScreenRenderer.getInstance().drawScrollBar(223, 12, 122, this.cursors[0][0], this.entryCount, true);
        // Capacity shown is the carried one in state 6 and the stored one otherwise.
        ScreenRenderer.getInstance().drawDigits(String.valueOf(new StringBuffer().append(this.entryCount).append("/").append(this.screenState == 6 ? (int)this.carriedCapacity : (int)this.storedCapacity)), 200, 12, 0, 0);
        // The menu is drawn only while an item is selected, and the popup only when popupMode is
        // 1.
        if (this.selectedIndex != -1) {
            this.drawMenu(this.menuItems, 101, 30, 57, 2, 0, this.selectedIndex);
            if (this.popupMode == 1) {
                this.drawPopup(this.popupText, 140, 0);
            }
        }
        ScreenRenderer.getInstance().drawSoftKeys(this.entryCount != 0, true);
    }

    private void drawPartyHeader(Pet[] pets, short x, short y) {
        ScreenRenderer.getInstance().drawLabels(this.leftLabels, x + 18, y + 44, 0, 3, 23, 3, 0);
        ScreenRenderer.getInstance().drawLabels(this.rightLabels, x + 135, y + 44, 0, 3, 23, 3, 0);
        if (this.entryCount != 0) {
            ScreenRenderer.getInstance().drawLabels(this.extraLabels, x + 135 + 38, y + 44, 0, 3, 23, -1, 0);
            this.drawPetStats(pets[this.cursors[0][0]], x + 20 + 38, y + 56, 48, 0, 0, pets[this.cursors[0][0]].gauges[0]);
            this.drawPetStats(pets[this.cursors[0][0]], x + 20 + 38, y + 56 + 20 + 3, 48, 1, 0, pets[this.cursors[0][0]].gauges[1]);
            this.drawItemIcon(pets[this.cursors[0][0]].attrs[4], x + 20 + 38, y + 70 + 23, 0);
        }
    }
}
