package unnamed;

public final class BattleScreen extends BaseScreen {
    public Player player;
    public int gold = 1000;

    public byte mode = 1;
    public byte count;
    public byte cursor = -1;
    public byte subState;
    public byte playerSide = 0;
    /**
     * Static, so the current command is shared by all instances.
     */
    public static int command = 1;
    private byte battleMode = 0;
    private byte activeCount;
    public byte counter2 = 0;
    public byte confirmMode = 0;
    private byte level = 8;
    private byte flagShown = 0;
    public int income = 0;
    private byte anim;
    private byte[][] dataBox;
    private byte[] healThresholds = {100, 120};

    public byte messageTimer;
    public short fadeLevel;
    public short counter;
    public byte gridY;
    public String title;
    /**
     * Sixteen offsets.
     */
    public byte[] bounceOffsets = {-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1};
    public short cardWidth;
    public int bonus = 0;

    public ActionMenu[] actionMenus = new ActionMenu[2];
    public byte introDone = 0;
    public byte attackCount = 0;
    public byte[][] learnable;
    public byte[] costs;
    public short[][] statTable;
    public BattleUnit playerUnit;
    public BattleUnit enemyUnit;
    public byte attempts;
    public byte[][] skillTable;
    public byte[][] attributeTable;
    public StringBuffer[] textBuffers;
    private byte[][] altTable;

    private void removeHead() {
        // Closes the gap left at the cursor by shifting later entries down one place.
        for (byte i = cursors[0][0]; i < partySize - 1; i++) {
            reserve[i] = reserve[i + 1];
        }
        partySize--;
        count = partySize;
        // Removing the last entry moves the cursor back so it stays inside the shorter list.
        if (cursors[0][0] == partySize) {
            cursors[0][0]--;
        }
        // The sprite and stats are refreshed only when an entry remains to show.
        if (count > 0) {
            loadNpcSprite(2, skillTable[reserve[cursors[0][0]].info[0]][0], 1);
            showStats(reserve[cursors[0][0]]);
        }
        panelTimer = 120;
        cursor = -1;
        GameUtil.instance().showList(cursors[0], count, level);
    }

    public final void openMenu() {
        command = 35;
        savedCursor = 0;
        savedIndex = 0;
        savedCol = 0;
        // Side 6 lists partySize entries from reserve, and any other side lists reserveSize
        // entries from party.
        count = playerSide == 6 ? partySize : reserveSize;
        byte[] row = cursors[0];
        cursors[0][1] = 0;
        row[0] = 0;
        cursor = -1;
        level = 5;
        anim = 0;
        setPanelText("Hp#nMp#nBậc", 240, 0);
        setPanelText("Sức mạnh#nPhòng thủ#nTốc độ", 240, 1);
        selected = playerSide == 6 ? reserve[cursors[0][0]] : party[cursors[0][0]];
        if (count != 0) {
            showStats(selected);
            loadNpcSprite(2, skillTable[selected.info[0]][0], 1);
        }
    }

    private void showStats(Pet pet) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(new StringBuffer().append(pet.stats[6]).append("#n").toString());
        buffer.append(new StringBuffer().append(pet.stats[7]).append("#n").toString());
        buffer.append(pet.stats[5]);
        setPanelText(buffer.toString(), 240, 2);
    }

    private void reset() {
        subState = 0;
        cursor = -1;
        System.gc();
        command = -11;
    }

    private void enterArea(int page) {
        playerSide = 15;
        level = 7;
        command = 25;
        cursor = -1;
        // A mode other than 1, -1 or 2 keeps the previous choices.
        if (mode == 1) {
            choices = new String[]{"Đạo cụ", "Hỗ trợ", "Cuộn", "Đang ấp"};
        } else if (mode == -1) {
            choices = new String[]{"Đạo cụ"};
        } else if (mode == 2) {
            choices = new String[]{"Đang ấp"};
        }
        savedCursor = (byte) page;
        savedIndex = 0;
        cursors[0][1] = levels[savedCursor];
        cursors[0][0] = ids[savedCursor];
        GameUtil.instance().showList(cursors[0], counts[savedCursor], level);
        // The old table is released before decoding so both never need to be held at once.
        // GameUtil.value is zeroed before the load.
        dataBox = (byte[][]) null;
        GameUtil.instance();
        GameUtil.value = 0;
        dataBox = GameUtil.instance().decode(GameUtil.instance().loadFile("data/box.d", -1));
    }

    public final void handleMenuSelect() {
        // The cursor cannot move while a confirmation is pending.
        if (confirmMode == 0 && GameUtil.instance().isNavDown()) {
            cursor = GameUtil.instance().moveCursor(cursor, 0, menuLabels.length - 1);
        } else if (GameUtil.instance().isSelectPressed()) {
            if (!GameUtil.instance().matches(menuLabels[cursor], "Kỹ năng") && !GameUtil.instance().matches(menuLabels[cursor], "Năng lực")) {
                if (GameUtil.instance().matches(menuLabels[cursor], "Tham chiến")) {
                    // Only a pet with stats[0] above 0 can be sent in.
                    if (party[cursors[0][0]].stats[0] > 0) {
                        if (mode < 0) {
                            // costs[0] holds the entry count, and entries sit at 1..costs[0]. The
                            // id is appended only after the last entry is checked without a match.
                            for (byte i = 1; i <= costs[0]; i++) {
                                if (costs[i] == party[cursors[0][0]].info[1]) {
                                    break;
                                }

                                if (i == costs[0]) {
                                    costs[++costs[0]] = party[cursors[0][0]].info[1];
                                }
                            }
                            preparePet(party[cursors[0][0]]);
                        }
                        swapPets(party[cursors[0][0]], party[0]);
                        loadNpcSprite(2, skillTable[party[cursors[0][0]].info[0]][0], 1);
                        showStats(party[cursors[0][0]]);
                        if (mode < 0) {
                            setupPlayerTurn();
                            command = -50;
                            battleMode = 0;
                            if (mode == -1) {
                                playerUnit.mode = 1;
                                enemyUnit.mode = 1;
                            }
                            playerUnit.phase = 0;
                            introDone = 0;
                        }
                        attackCount = 0;
                    } else {
                        showMessage("Hiện tại thú cưng không thể tham gia trận chiến", 0);
                    }
                    cursor = -1;
                } else if (GameUtil.instance().matches(menuLabels[cursor], "Phát triển")) {
                    showUpgrade(party[cursors[0][0]]);
                    gridY = party[cursors[0][0]].info[3];
                    subState = 0;
                    startAction(2, 0);
                } else if (GameUtil.instance().matches(menuLabels[cursor], "Giải phóng")) {
                    // Releasing is refused unless hasLivingOther passes for the cursor pet.
                    if (!hasLivingOther(cursors[0][0])) {
                        showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào cuộc chiến!", 0);
                        return;
                    }

                    // The first press only arms confirmMode 1 and sets the prompt. The second
                    // press performs the drop.
                    if (confirmMode == 1) {
                        confirmMode = 0;
                        dropPet(cursors[0][0]);
                        // The cursor moves back when it is left pointing one past the shortened
                        // list.
                        if (cursors[0][0] == reserveSize) {
                            cursors[0][0]--;
                        }
                        loadNpcSprite(2, skillTable[party[cursors[0][0]].info[0]][0], 1);
                        showStats(party[cursors[0][0]]);
                        panelTimer = 120;
                        count = reserveSize;
                        cursor = -1;
                    } else {
                        confirmMode = 1;
                        message = "Những thú cưng được thả sẽ biến mất, bạn có muốn tiếp tục không?";
                    }
                } else if (GameUtil.instance().matches(menuLabels[cursor], "Cửa hàng")) {
                    // Command 35 means the list is already open, so the press acts on the
                    // selection. Otherwise the list is opened for side 4.
                    if (command == 35) {
                        addToParty();
                    } else {
                        playerSide = 4;
                        mode = 1;
                        openMenu();
                    }
                } else if (GameUtil.instance().matches(menuLabels[cursor], "Đưa ra")) {
                    if (command == 35) {
                        withdrawPet();
                    } else {
                        playerSide = 6;
                        mode = 1;
                        openMenu();
                    }
                } else if (GameUtil.instance().matches(menuLabels[cursor], "Bán sủng vật")) {
                    if (confirmMode == 1) {
                        confirmMode = 0;
                        gold += income;
                        showMessage("Nhận tiền:" + income, 0);
                        if (playerSide == 6) {
                            removeHead();
                        } else {
                            removeFromParty();
                        }
                    } else {
                        // The living-pet guard applies only to side 4. On the first press, income
                        // is read right after updateUnitState, and the same value is added to gold
                        // on the confirming press.
                        if (playerSide == 4 && !hasLivingOther(cursors[0][0])) {
                            showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào cuộc chiến!", 0);
                            return;
                        }

                        confirmMode = 1;
                        updateUnitState(playerSide == 4 ? party[cursors[0][0]] : reserve[cursors[0][0]]);
                        message = new StringBuffer().append("Nhận tiền:").append(income).append("，có bán không？").toString();
                    }
                } else if (GameUtil.instance().matches(menuLabels[cursor], "Rời đi")) {
                    endBattle(false);
                }
            } else {
                preparePet(playerSide == 6 ? reserve[cursors[0][0]] : party[cursors[0][0]]);
                if (mode > 0) {
                    gridY = playerSide == 6 ? reserve[cursors[0][0]].info[3] : party[cursors[0][0]].info[3];
                } else if (mode < 0 && null != playerUnit) {
                    gridY = playerUnit.kind;
                }
                // Returns early so the menu cursor is not reset to -1.
                startAction(1, GameUtil.instance().matches(menuLabels[cursor], "Kỹ năng") ? 0 : 1);
                return;
            }
        } else if (GameUtil.instance().isCancelPressed()) {
            // Cancel first clears a pending confirmation. Only from command 65 does it leave the
            // battle.
            if (confirmMode != 0) {
                confirmMode = 0;
            } else {
                if (command == 65) {
                    endBattle(false);
                    return;
                }
                cursor = -1;
            }
        }
    }

    private void startAction(int column, int initialCursor) {
        // The list position is saved so it can be restored later. savedCol picks the handler used
        // by update for command 35: 0 list, 1 skills, 2 evolve.
        savedCursor = cursors[0][1];
        savedIndex = cursors[0][0];
        savedCol = (byte) column;
        byte[] row = cursors[0];
        cursors[0][0] = 0;
        row[1] = 0;
        cursor = (byte) initialCursor;
        fadeStart = 116;
        fadeDelta = -14;
    }

    private void showUpgrade(Pet pet) {
        // The next form defaults to the following id. altTable overrides it only when its entry is
        // positive and findEntry(-2, 34, true) is also positive.
        byte nextForm = (byte) (pet.info[0] + 1);
        byte petLevel = pet.info[2];
        int evolved = 0;
        if (altTable[pet.info[0]][0] > 0 && findEntry(-2, 34, true) > 0) {
            nextForm = altTable[pet.info[0]][0];
            evolved = 1;
        }
        // statTable is replaced by a one-row scratch table and nulled at the end, so any table
        // stored there before is gone after this call.
        statTable = (short[][]) null;
        statTable = new short[1][6];
        // Each gain is the next form's stat at the current level minus the pet's current stat. HP
        // also passes through adjustDamage.
        statTable[0][0] = (short) (adjustDamage(pet, attributeTable[nextForm][0] + attributeTable[nextForm][7] * petLevel / 10) - pet.stats[2]);
        statTable[0][1] = (short) (attributeTable[nextForm][1] + attributeTable[nextForm][8] * petLevel / 10 - pet.stats[3]);
        // Stored negated: info[5] after an alt-table evolution, otherwise 1.
        statTable[0][2] = (short) -(evolved != 0 ? pet.info[5] : (byte) 1);
        statTable[0][3] = (short) (byte) (attributeTable[nextForm][3] + attributeTable[nextForm][10] * petLevel / 10 - pet.stats[6]);
        statTable[0][4] = (short) (byte) (attributeTable[nextForm][4] + attributeTable[nextForm][11] * petLevel / 10 - pet.stats[7]);
        statTable[0][5] = (short) (byte) (attributeTable[nextForm][2] + attributeTable[nextForm][9] * petLevel / 10 - pet.stats[5]);
        setPanelText(new StringBuffer().append("Hp : +").append(statTable[0][0]).append("#n").append("Mp")
                .append("：+").append(statTable[0][1]).append("#n").append("Phát triển").append("：")
                .append(statTable[0][2]).toString(), 240, 0);
        setPanelText(new StringBuffer().append("Sức mạnh : +").append(statTable[0][3]).append("#n")
                .append("Phòng thủ").append("：+").append(statTable[0][4]).append("#n").append("Tốc độ")
                .append("：+").append(statTable[0][5]).toString(), 240, 1);
        statTable = (short[][]) null;
    }

    private void drawUnitBar(Pet pet, int x, int y) {
        byte kind = pet.info[4];
        // Slot count comes from healThresholds / 20, giving 5 slots for kind below 4 and 6
        // otherwise. The filled amount is info[6] / 20.
        drawBar((byte) (healThresholds[kind < 4 ? 0 : 1] / 20), (byte) (pet.info[6] / 20), x, y);
    }

    public final void drawBar(int total, int filled, int x, int y) {
        for (byte index = 0; index < total; index++) {
            // Sprite 21 is used for every slot whose index is at most filled, and sprite 22 past
            // it.
            Painter.instance().drawSprite(index > filled ? 22 : 21, x + index * 14, y, 0, 0);
        }
    }

    private void drawIcons(byte filled, int x, int y, int anchor) {
        // Always draws five icons, with sprite 23 for the first filled ones.
        for (byte index = 0; index < 5; index++) {
            Painter.instance().drawSprite(filled > index ? 23 : 24, x + index * 14, y, anchor, 0);
        }
    }

    public final void handleConfirm(boolean flag) {
        if (GameUtil.instance().isSelectPressed()) {
            if (cursor == 1) {
                command = 0;
                choices = null;
                resetScreen();
            } else if (cursor == 0) {
                exitToMap();
            }
            cursor = -1;
        } else if (GameUtil.instance().isNavDown()) {
            // Toggles between the two choices, 0 and 1.
            cursor ^= 1;
        }
        GameUtil.instance().clear();
    }

    public final void update() {
        // Command 98 is checked before the message timers, so it is handled even while a message
        // is up.
        if (command == 98) {
            if (GameUtil.instance().isActionPressed()) {
                setSceneCode(0);
                command = MainApp.previousCommand;
                Audio.instance().setMusic(true);
            }
            GameUtil.instance().clear();
            return;
        }
        // A positive timer swallows all input. A negative one waits for select once counter
        // reaches 0.
        if (messageTimer > 0) {
            GameUtil.instance().clear();
            return;
        }
        if (messageTimer < 0) {
            if (counter == 0 && GameUtil.instance().isSelectPressed()) {
                messageTimer = 0;
            }
            GameUtil.instance().clear();
            return;
        }
        switch (command) {
            case 18:
                handleInput();
                break;
            case 25:
                handleMenu();
                break;
            case 35:
                if (GameUtil.instance().isBusy()) {
                    return;
                }
                if (savedCol == 0) {
                    handleMenuInput(playerSide == 6 ? reserve : party);
                } else if (savedCol == 1) {
                    handleSkillKeys();
                } else if (savedCol == 2) {
                    handleEvolveKeys();
                }
                break;
            case 51:
                if (GameUtil.instance().isActionPressed()) {
                    player.playerUnit.phase = 0;
                    player.state = 2;
                    GameUtil.instance().clear();
                    player.slot = -1;
                    reset();
                }
                break;
            case -31:
                handleCommandInput();
                break;
            case 60:
                GameUtil.instance().clear();
                command = 61;
                // Runs for a single frame: sets up the two choices, then hands over to command 61
                // with the cursor on the first.
                choices = new String[]{"Tiếp tục", "Bỏ cuộc"};
                cursor = 0;
                break;
            case 61:
                handleConfirm(true);
                break;
            case 65:
                if (GameUtil.instance().isBusy()) {
                    return;
                }
                handleMenuSelect();
                break;
            case 66:
                handleInput2();
                break;
            case 68:
                updateInput();
                break;
            case 67:
                if (GameUtil.instance().isCancelPressed()) {
                    resetBook(false);
                    GameUtil.instance().clear();
                }
                break;
            case -10:
                player.drawPanel();
                break;
            case 97:
                if (GameUtil.instance().isBusy()) {
                    return;
                }
                if (GameUtil.instance().isSelectPressed()) {
                    if (savedCursor == 0) {
                        if (savedIndex == 0) {
                            // Destructive entries need two presses. confirmMode 1, 2 and 3 mark
                            // the first press of each entry.
                            if (confirmMode == 1) {
                                command = 100;
                                subState = 0;
                                confirmMode = 0;
                            } else {
                                confirmMode = 1;
                            }
                        } else if (savedIndex == 1) {
                            openMenu();
                        } else if (savedIndex == 2) {
                            enterArea(0);
                        } else if (savedIndex == 3) {
                            resetBook(true);
                        } else if (savedIndex == 4) {
                            player.startAction(0, true);
                        } else if (savedIndex == 5) {
                            endBattle(true);
                            choices = null;
                        }
                    } else {
                        if (savedIndex == 0) {
                            if (confirmMode == 2) {
                                exitToMap();
                            } else {
                                confirmMode = 2;
                            }
                        } else if (savedIndex == 1) {
                            Audio.instance().playSound(0);
                        } else if (savedIndex == 2) {
                            MainApp.push(1);
                        } else if (savedIndex == 3) {
                            if (confirmMode != 3) {
                                confirmMode = 3;
                            } else {
                                command = 0;
                                choices = null;
                                resetScreen();
                                confirmMode = 0;
                            }
                        }
                    }
                } else if (GameUtil.instance().isCancelPressed()) {
                    // Cancel with a pending confirmation returns to command 97 instead of leaving.
                    if (confirmMode == 0) {
                        choices = null;
                        endBattle(true);
                    } else {
                        setSceneCode(0);
                        command = 97;
                        confirmMode = 0;
                    }
                } else {
                    if (confirmMode == 0) {
                        // Left switches between menu pages 0 and 1 and rebuilds the choices from
                        // the top.
                        if (GameUtil.instance().isLeftPressed()) {
                            savedCursor ^= 1;
                            savedIndex = 0;
                            buildMenu(savedCursor);
                        } else if (GameUtil.instance().isNavDown()) {
                            savedIndex = GameUtil.instance().moveCursor(savedIndex, 0, choices.length - 1);
                        }
                    }
                }
                break;
            case 69:
                SceneManager.instance().show(this);
                break;
            case -15:
                if (GameUtil.instance().isBusy()) {
                    return;
                }
                if (subState == 1 && counter == 0) {
                    subState = 0;
                }
                break;
            case -21:
                SmsShop.getInstance(this).close();
                break;
            case -20:
                SmsShop.getInstance(this).handleKey();
                break;
        }

        // Select and cancel are cleared after every handler so one press is not seen again next
        // frame.
        if (GameUtil.instance().isSelectPressed() || GameUtil.instance().isCancelPressed()) {
            GameUtil.instance().clear();
        }
    }

    private void exitToMap() {
        player.pendingAction = 0;
        confirmMode = 0;
        // Effects are dropped and collected before returning to the previous screen.
        player.effects = null;
        System.gc();
        MainApp.back();
    }

    private void drawUnit(Pet pet, int x, int y, int width, int barType, int textMode, int value) {
        short current;
        short maximum;
        // Bar types 0 and 1 show stats[barType] against stats[2 + barType]. Higher types show
        // value, or stats[4] when value is 0, against maxHp.
        if (barType < 2) {
            current = pet.stats[0 + barType];
            maximum = pet.stats[2 + barType];
        } else {
            if (value == 0) {
                value = pet.stats[4];
            }
            current = (short) value;
            maximum = maxHp(pet);
        }

        Painter.instance().drawUnitSprite(x, y, width, GameUtil.instance().clampValue(value, width - 2, maximum),
                GameUtil.instance().clampValue(current, width - 2, maximum), barType);
        if (textMode != 2) {
            String text = new StringBuffer().append(current).append("/").append(maximum).toString();
            // Centers the text assuming 8 pixels per character. Width 100 with "50/120" gives an
            // offset of (100 - 48) >> 1 = 26. Text mode 2 draws no text, and mode 1 lowers it by
            // 5.
            Painter.instance().drawText(text, x + (width - 8 * text.length() >> 1), y + (textMode == 1 ? 5 : 0), 0, 0);
        }
    }

    private short maxHp(Pet pet) {
        // Grows with level info[2]: level 10 gives 210 * 10 / 10 - 2 = 208, level 1 gives 19.
        // Integer division happens before the subtraction.
        return (short) (210 * pet.info[2] / 10 - 2);
    }

    // Step 0 computes the reward into GameUtil.value, step 1 adds it to stats[4] up to maxHp,
    // step 2 levels the pet up while a remainder is left.
    private boolean applyAction(int index, int step) {
        if (step == 0) {
            byte petLevel = party[index].info[2];
            GameUtil.instance();
            byte levelGap = (byte) (petLevel - GameUtil.offset);
            short bonusPercent = 0;
            GameUtil.instance();
            GameUtil.value = cardWidth;
            if (party[index].hasStatus(36)) {
                bonusPercent = 100;
            }

            if (party[index].hasStatus(37)) {
                bonusPercent += 200;
            }

            // A negative gap counts as 0, and any gap above 4 becomes 5 rather than 4.
            if (levelGap < 0) {
                levelGap = 0;
            } else if (levelGap > 4) {
                levelGap = 5;
            }

            GameUtil.instance();
            GameUtil.instance();
            // Scales the base reward by (9 - 2 * levelGap) and (100 + bonusPercent) / 1000. For
            // example, cardWidth 200, gap 2 and status 36 give 200 * 5 * 200 / 1000 = 200. A gap
            // clamped to 5 makes the factor -1, so the result drops below 1 and the random
            // fallback replaces it.
            GameUtil.value = (short) (GameUtil.value * (9 - 2 * levelGap) * (100 + bonusPercent) / 1000);
            GameUtil.instance();
            if (GameUtil.value < 1) {
                GameUtil.instance();
                GameUtil.instance();
                GameUtil.value = GameUtil.random(6) + 5;
            }

            // An activeCount of 0 or 3 raises the reward by half after the fallback, so 180
            // becomes 270.
            if (activeCount == 3 || activeCount == 0) {
                GameUtil.instance();
                GameUtil.instance();
                GameUtil.value = (short) (GameUtil.value * 3 / 2);
            }

            // The reward is also stored in column 2 of this pet's statTable row.
            short[] row = statTable[index];
            GameUtil.instance();
            row[2] = (short) GameUtil.value;
        } else if (step == 1) {
            // Pets at level 60 or above, or a non-positive reward, gain nothing, and their
            // statTable reward column is cleared.
            if (party[index].info[2] < 60) {
                GameUtil.instance();
                if (GameUtil.value > 0) {
                    short maximum = maxHp(party[index]);
                    short current = party[index].stats[4];
                    GameUtil.instance();
                    short total;
                    // When the sum reaches maxHp, stats[4] stops at the maximum and the overflow
                    // stays in GameUtil.value for step 2. An exact hit leaves 0, which still
                    // counts as a level up.
                    if ((total = (short) (current + GameUtil.value)) >= maximum) {
                        playerUnit.lastHp = party[index].stats[4];
                        party[index].stats[4] = maximum;
                        GameUtil.instance();
                        GameUtil.value = (short) (total - maximum);
                        return true;
                    }
                    playerUnit.lastHp = party[index].stats[4];
                    short[] petStats = party[index].stats;
                    short before = petStats[4];
                    GameUtil.instance();
                    petStats[4] = (short) (before + GameUtil.value);
                    GameUtil.instance();
                    // -1 tells step 2 that nothing is left over, so no level up follows.
                    GameUtil.value = -1;
                    return true;
                }
            }
            GameUtil.instance();
            GameUtil.value = -1;
            statTable[index][2] = 0;
        } else if (step == 2) {
            GameUtil.instance();
            // Returns false only when step 1 left no remainder. Otherwise the pet levels up,
            // stats[4] restarts at 0 and the remainder in GameUtil.value can be fed into step 1
            // again.
            if (GameUtil.value <= -1) {
                return false;
            }

            levelUpOrAdvance(index, false);
            updatePet(party[index]);
            learnable[party[index].info[1]][0] = 1;
            learnable[party[index].info[1]][1] = attempts;
            party[index].stats[4] = 0;
        }

        return true;
    }

    public final void levelUpOrAdvance(int index, boolean preview) {
        if (preview) {
            // Preview mode reads the level from column 6 of the statTable row and writes each
            // current stat minus the base value at that level.
            byte petLevel = (byte) statTable[index][6];
            byte[] base;
            short hp = (short) ((base = attributeTable[party[index].info[0]])[0] + base[7] * petLevel / 10);
            short adjustedHp = adjustDamage(party[index], hp);
            statTable[index][0] = (short) (party[index].stats[2] - adjustedHp);
            short mp = (short) (base[1] + base[8] * petLevel / 10);
            statTable[index][1] = (short) (party[index].stats[3] - mp);
            short strength = (short) (base[3] + base[10] * petLevel / 10);
            statTable[index][3] = (short) (party[index].stats[6] - strength);
            short defense = (short) (base[4] + base[11] * petLevel / 10);
            statTable[index][4] = (short) (party[index].stats[7] - defense);
            short speed = (short) (base[2] + base[9] * petLevel / 10);
            statTable[index][5] = (short) (party[index].stats[5] - speed);
        } else {
            // Raises the level first, so stats are rebuilt for the new level. Each stat is base +
            // growth * level / 10, with base columns 0-4 paired with growth columns 7-11. For
            // example, base 50 and growth 25 at level 4 give 60.
            byte petLevel = ++party[index].info[2];
            byte[] base = attributeTable[party[index].info[0]];
            party[index].stats[2] = (short) (base[0] + base[7] * petLevel / 10);
            party[index].stats[3] = (short) (base[1] + base[8] * petLevel / 10);
            // Strength, defense and speed pass through a byte cast, so totals above 127 wrap
            // negative.
            party[index].stats[6] = (short) (byte) (base[3] + base[10] * petLevel / 10);
            party[index].stats[7] = (short) (byte) (base[4] + base[11] * petLevel / 10);
            party[index].stats[5] = (short) (byte) (base[2] + base[9] * petLevel / 10);
            party[index].refresh(this);
            restoreStats(party[index]);
        }

    }

}
