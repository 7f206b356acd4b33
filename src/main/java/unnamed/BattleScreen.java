package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen { public byte turnState = 0x0;

    public Player player;
    public int gold = 1000;
    public int maxTurns = 10;
    public byte mode = 1;
    public byte activeIndex;

    public byte actionType;
    public byte phase = 0;
    public byte count;

    public byte phase2;

    public byte cursor = -1;
    public byte subState;
    public byte playerSide = 0;

    public static int command = 1;
    private byte battleMode = 0;
    private byte animFrame;
    private byte activeCount;
    private boolean busy;
    public byte counter2 = 0;
    private Image[] battleImages;
    private byte[][] stockIds;
    private short[][] priceTable;
    public byte scrollPos;
    public byte confirmMode = 0;
    private Image background;
    private byte[][] itemRegions;
    private byte level = 8;
    private byte flagShown = 0;
    private byte[][] rowTemplate = {
            {15, 14, 10, 6, 3, 1}, {23, 23, 22, 21, 20, 18}, {15, 18, 20, 21, 22, 23}, {0, 0, 1, 5, 9, 12},
            {0, 1, 3, 6, 11, 14}, {15, 18, 20, 21, 22, 23}, {23, 23, 22, 21, 20, 18}, {15, 14, 10, 6, 3, 1}
    };
    private byte[][] colorTable;
    public int income = 0;
    private byte anim;
    private byte blinkTimer = 0;
    private byte[][] dataBox;
    private byte[] healThresholds = {100, 120};
    public byte messageTimer;
    public byte messageState;
    public short offsetX;
    public short counter;
    public byte bubbleY;
    public byte bubbleFrame;
    private Image[] ballImages;
    private Image[] effectImages;
    public short homeX;
    public short damageTotal;
    public short baseY;
    public String tipText;
    public byte[] offsetTable = {-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1};
    /**
     * Each pair is (i + 2, i + 3) mod 5 for i from 0 to 4, wrapping over five slots.
     */
    private byte[][] neighborPairs = {{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}};
    private int tick = 0;
    public short timer;
    public byte selectedSlot = -2;
    public int expGained = 0;
    public int goldGained = 0;
    public Animation[] actionMenus = new Animation[2];
    public Animation[] effectAnims = new Animation[6];
    private short[] effectX = new short[6];
    private short[] effectY = new short[6];
    public byte slotIndex = 0;
    public byte[][] partyData;
    /**
     * One flag per slot; the party loops index it by slot, so partySize must not exceed 5.
     */
    private boolean[] alive = {true, true, true, true, true};
    private byte[] sideFlags = new byte[2];
    private byte[] sideStates = new byte[2];
    public String[] battleStartTexts = {"Kẻ thù đã xuất hiện, chiến đấu!",
            "Thời gian cho bài kiểm tra là ở đây, huấn luyện viên!",
            "Thích bắt thú cưng!"};
    public byte[] skillIds;
    public byte[][] moveData;
    public byte[] skillLevels;
    public byte teamIndex = 0;
    public byte targetIndex = 0;
    public byte[][] levelUpFlags;
    public byte[] growthRates;
    public short[][] statTable;
    public Hero playerUnit;
    public Hero enemyUnit;
    public Hero allyUnit;
    public Hero rivalUnit;
    public byte evolveStage;
    public byte[] bonusPercent;
    public byte[][] skillTable;
    public byte[] speciesTypes;
    public byte[] speciesElements;
    public byte[] speciesRarity;
    public byte[][] eggTable;
    private StringBuffer[] skillNames;
    private StringBuffer[] skillDescriptions;
    private StringBuffer[] itemNames;
    private StringBuffer[] itemDescriptions;
    private StringBuffer[] petNames;
    private StringBuffer[] petDescriptions;
    private StringBuffer[] mapNames;
    private StringBuffer[] questTexts;
    private StringBuffer[] tipTexts;
    public StringBuffer[] labels;
    private byte[] statBuffer = new byte[9];
    private byte[][] bonusRules;
    private byte[][] effectRules;
    private byte[][] itemEffects;
    private byte[][] shopRules;
    public Image[] iconImages;
    public byte fadeLevel = -124;
    private Image[] petImages;
    private String[][] dialogTexts;
    private int frameCounter = 0;
    private String currentTip;
    public Image headerImage = Tools.getInstance().loadImage("3");

    public BattleScreen(GameMidlet g) {
        midlet = g;
        player = null;
        player = new Player(this);
        loadImages();
        Renderer.getInstance().init();
        initScreen();
    }

    public final void resetScreen() {
        midlet.screenId = 29;
        midlet.screen = null;
        releaseResources(true);
        party = null;
        storage = null;
        // Runs after party and storage are dropped so their memory can be reclaimed before the
        // menu loads.
        System.gc();
        midlet.resetCanvas();
        midlet.loadMenu();
        menuItems = new String[]{"Đọc tiến trình", "Trò chơi mới", "Âm lượng ", "Mẹo trò chơi", "关   于", "QQ游戏中心", "thoát khỏi trò chơi"};
        // With no saved map, the cursor starts on the new-game entry at index 1 instead of loading
        // progress.
        menuIndex = selectedIndex = (byte) (saveData[0] == -1 ? 1 : 0);
    }

    public final void setSceneCode(int sceneCode) {
        // A code of 0 returns to the map view. Any other code is stored as the sub-state.
        if (sceneCode != 0) {
            subState = (byte) sceneCode;
        } else {
            command = -10;
        }
        midlet.refresh();
    }

    public final void releaseResources(boolean flag) {
        if (player != null) {
            player.release();
        }
        if (null != actionMenus[0]) {
            actionMenus[0].release();
        }
        if (null != actionMenus[1]) {
            actionMenus[1].release();
        }
        if (flag) {
            releaseData();
        }
    }

    public final void resumeBattle() {
        endBattle(true);
        player.resume();
        phase2 = 2;
        bubbleY = 25;
        // -2 means no pending event. It is reset before triggerEvent so the same event does not
        // fire again.
        if (player.pendingEvent != -2) {
            player.lastEvent = player.pendingEvent;
            player.pendingEvent = -2;
            player.triggerEvent();
        }
    }

    public final void saveProgress() {
        player.save();
        saveSlot(0);
        saveSlot(1);

        saveParty();
        saveStorage();
        // resetScreen reads a -1 here as no saved progress.
        saveData[0] = player.mapId;
        Tools.getInstance().saveRecord(10, saveData, 2);
        Tools.getInstance().saveRecord(3, settings, 2);
        Tools.getInstance().saveRecord(0, null, 4);
    }

    public final void updateScene() {
        switch (command) {
            case -87:
                return;
            case -86:
            case -15:
                if (subState == 0) {
                    // levelUpFlags is keyed by the pet's slot in attrs[1]. The flag is cleared so
                    // each level-up plays once. The index only advances when no level-up is
                    // pending.
                    if (levelUpFlags[playerUnit.getPet().attrs[1]][0] == 1) {
                        levelUpFlags[playerUnit.getPet().attrs[1]][0] = 0;
                        subState = 1;
                        counter = 52;
                        levelUpOrAdvance(playerUnit.index, true);
                        showStatMessage(new StringBuffer().append("Hp : +").append(statTable[playerUnit.index][0]).append("#n").append("Mp").append("：+").append(statTable[playerUnit.index][1]).toString(),
                                240, 0);
                        showStatMessage(new StringBuffer().append("Sức mạnh : +").append(statTable[playerUnit.index][3]).append("#n").append("Phòng thủ").append("：+").append(statTable[playerUnit.index][4]).append("#n").append("Tốc độ").append("：+").append(statTable[playerUnit.index][5]).toString(),
                                240, 1);
                        loadNpcSprite(2, skillTable[playerUnit.getPet().attrs[0]][0], 1);
                    } else {
                        playerUnit.index++;
                    }


                    // After every party slot has been handled, the evolution and egg notices are
                    // built, then the battle ends.
                    if (playerUnit.index >= partySize) {
                        boolean flag = false;
                        StringBuffer temp = new StringBuffer("");
                        for (byte index = 0; index < partySize; ++index) {
                            // alive[index] is cleared once a pet is listed, so it is not listed
                            // again while the flag stays false.
                            if (party[index].attrs[5] > 0 && alive[index] && tableValue(party[index].attrs[4], party[index].attrs[2]) == -1) {
                                // The separator goes only between entries, never before the first.
                                if (!Tools.getInstance().equalsText(temp, "")) {
                                    temp.append("、");
                                }
                                temp.append(petName(party[index].attrs[0]));
                                alive[index] = false;
                                flag = true;
                            }
                        }
                        if (flag) {
                            temp.append("Có thể phát triển");
                        }


                        StringBuffer eggTemp = new StringBuffer("");
                        flag = false;
                        // Checks all five egg slots, whatever the party size.
                        for (byte index = 0; index < 5; ++index) {
                            if (eggState(index) != -2 && tableValue(index, 1) == tableValue(index, 3)) {
                                if (!Tools.getInstance().equalsText(eggTemp, "")) {
                                    eggTemp.append("、");
                                }
                                eggTemp.append(new StringBuffer().append((Object) labels[eggTable[eggType(index)][6]]).append("Trứng thú cưng").toString());
                                flag = true;
                            }
                        }
                        if (flag) {
                            eggTemp.append("Kinh nghiệm đầy đủ và bạn có thể ấp.");
                            // "#n" separates the evolution list from the egg list only when both
                            // are present.
                            if (!Tools.getInstance().equalsText(temp, "")) {
                                temp.append("#n");
                            }
                            temp.append(eggTemp.toString());
                        }
                        if (!Tools.getInstance().equalsText(temp, "")) {
                            showMessage(temp.toString(), -1);
                        }
                        clearBattleState();
                        returnToMap();
                        return;
                    }
                    break;
                } else if (subState == 1) {
                    counter = Tools.getInstance().step(counter, 4, true);
                    return;
                }
                break;
            case -50:
                updateActionState();
                return;
            case -31:
                updateBattleRound();
                return;
            case -30:
                // Waits 8 frames with no action selected before entering the battle.
                if (actionType == -1 && ++subState >= 8) {
                    enterBattle();
                    return;
                }
                break;
            case -21:
                SubScreen.get(this).updateMenu();
                break;
            case -20:
                SubScreen.get(this).updateDetail();
                return;
            case -19:
                // homeX reaches 0 only when the throw animation in paint has finished, so the
                // capture resolves after the ball lands.
                if (homeX == 0 && subState == 0) {
                    byte index = itemSlots[menuIndex][cursors[0][0]][0];
                    removeStock(index, 1);
                    // chance of a successful capture, in percent
                    short rate = (short) ((short) ((50 + (new byte[]{1, 3, 14})[index - 9] * 30) - enemyUnit.getPet().attrs[2] + (60 / (enemyUnit.getPet().attrs[2])) - (enemyUnit.getPet().vitals[0] * 100 / enemyUnit.getPet().vitals[2])) * (7 - 2 * (enemyUnit.getPet().attrs[5] - 1)) / 10);
                    if (enemyUnit.getPet().hasTrait(3)) {
                        rate += 30;
                    }

                    // The capture is refused only when both party and storage are full. The enemy
                    // then takes the turn.
                    if (storageCount == storageLimit && partySize == partyLimit) {
                        showMessage("Những vật nuôi bạn có thể mang theo đã đạt đến giới hạn trên!", -1);
                        enemyUnit.turnFlag = 1;
                        playerUnit.turnFlag = 0;
                        command = -31;
                        battleMode = 9;
                    } else {
                        Tools.getInstance();
                        // A rate of zero or below never captures, and 100 or above always
                        // captures.
                        if (Tools.random(100) < rate) {
                            enemyUnit.state = 2;
                            enemyUnit.captured = 1;

                            showMessage(new StringBuffer().append("chiếm lấy").append(petName(enemyUnit.getPet().attrs[0])).append("đã thành công!").toString(), 0);

                            // A result of 0 means the pet was appended to the party, so its
                            // attrs[1] is set to its new slot index, partySize - 1.
                            if (tryBuy(enemyUnit.getPet(), -1, false) == 0) {
                                party[partySize - 1].attrs[1] = (byte) (partySize - 1);
                            }
                            command = -31;
                            finishCapture(false);
                        } else {
                            subState = 1;
                            StringBuffer tips = new StringBuffer(new StringBuffer().append("Không bị bắt").append(petName(enemyUnit.getPet().attrs[0])).toString());
                            // Skill 41 or trait 3 or 4 keeps the enemy in battle and hands it the
                            // turn. Otherwise it flees, and the battle ends once the message has
                            // expired.
                            if (playerUnit.getPet().hasSkill(41) || enemyUnit.getPet().hasTrait(4) || enemyUnit.getPet().hasTrait(3)) {
                                enemyUnit.turnFlag = 1;
                                playerUnit.turnFlag = 0;
                                command = -31;
                                battleMode = 9;
                            } else {
                                String[] escapeMsgs = {"Vừa khóc vừa chạy", "Tuyệt vọng bỏ chạy!", "Tôi nhìn chằm chằm vào bạn và bỏ chạy!"};
                                Tools.getInstance();
                                tips.append(new StringBuffer().append("#n").append(petName(enemyUnit.getPet().attrs[0])).append(escapeMsgs[Tools.random(3)]).toString());
                            }

                            showMessage(tips.toString(), -1);
                            return;
                        }
                    }
                } else if (subState == 1 && messageTimer == 0) {
                    handleActions();
                    clearBattleState();
                    returnToMap();
                    return;
                } else {
                    return;
                }
                break;
            case -11:
                endBattle(false);
                return;
            case -10:
                player.update();
                return;
            case 35:
                // Resets every 51 frames and sets anim to 1.
                if (++blinkTimer > 50) {
                    blinkTimer = 0;
                    anim = (byte) 1;
                }
                if (detailPage == 2 && subState == (byte) -1 && counter == 0) {
                    showStatLabels();
                }
                return;
            case 69:
                InfoScreen.getInstance().update();
                return;
            case 100:
                // busy makes the save run once. The paint branch for command 100 sets subState to
                // 1, which is what starts the save here.
                if (subState == 1 && !busy) {
                    saveProgress();
                    busy = true;
                } else if (subState == 1 && busy) {
                    // Holds the saved message for 11 frames before leaving.
                    if (++counter2 > 10) {
                        subState = 0;
                        counter2 = 0;
                        endBattle(true);
                        return;
                    }
                    return;
                } else {
                    return;
                }
        }
    }

    public final void paint(Graphics g) {
        switch (command) {
            case -50:
                drawHud();
                drawItemInfo(g, true, 227);
                drawArrow(g, 0, 124, 10, false, pageFlags[2] == 0);
                drawArrow(g, 116, 124, 10, true, pageFlags[3] == 0);
                drawActionState(g);
                break;
            case -31:
                drawHud();
                drawAll(g);
                drawItemInfo(g, battleMode != 2, 227);
                updateBattle(g);
                break;
            case -30:
                drawBackground();
                break;
            case 18:
                drawTradePage();
                break;
            case -21:
                SubScreen.get(this).paintMenu();
                break;
            case -20:
                SubScreen.get(this).paintDetail();
                break;
            case -19:
                drawHud();
                drawItemInfo(g, true, 227);
                drawPlayerPanel();
                drawEnemyPanel();
                // The step grows by 2 each frame until it reaches 17, so the ball falls faster and
                // faster. Meanwhile homeX slides toward 0 in steps of 8.
                if (damageTotal < 17) {
                    baseY += damageTotal;
                    damageTotal = Tools.getInstance().approach(damageTotal, 17, 2, false);
                }
                homeX = Tools.getInstance().approach(homeX, 0, 8, false);
                Renderer.getInstance().drawImage(ballImages[0], 177 - homeX, baseY, 33);
                break;
            case -15:
                autoTrigger();
                break;
            case -10:
                player.paint(g);
                break;
            case 25:
                drawPanel(0, 0, 240, 320);
                break;
            case 35:
                if (detailPage == 0) {
                    drawPartyScreen(playerSide == 6 ? storage : party);
                } else if (detailPage == 1) {
                    drawSkillMenu(playerSide == 6 ? storage[selectedIndex] : party[selectedIndex]);
                } else if (detailPage == 2) {
                    drawPetDetail(1, selectedIndex, false);
                }
                break;
            case 51:
                player.paintWithOffset(g, 30, true);
                drawTitle("Kết thúc", 310);
                break;
            case 60:
                midlet.clearCanvas();
                drawDialog("Trận chiến thất bại, và giấc mơ của người huấn luyện không thể thành hiện thực!", 160, 0);
                break;
            case 61:
                midlet.clearCanvas();
                drawDialog("Bạn muốn tiếp tục trò chơi, bạn có chắc chắn không?", 280, 0);
                drawCommandMenu(menuItems, 82, 120, 76, 2, 0, cursor);
                break;
            case 65:
                drawPetPanel();
                break;
            case 66:
                drawHatchPanel();
                break;
            case 67:
                drawMonsterDetail(currentEntryId());
                break;
            case 68:
                drawExploreScreen();
                break;
            case 69:
                InfoScreen.getInstance().paint();
                break;
            case 97:
                Renderer.getInstance().fillBar(-2, 0, 244, 28, 0);
                Renderer.getInstance().drawString(new StringBuffer().append("Cấp huấn luyện viên:").append(saveData[3]).toString(), 120, 2, 17, 1, 2);
                drawMenuPanel(63, 40, 124, 200);
                Renderer.getInstance().fillBar(-2, 292, 244, 28, 0);
                drawSoftKeys(softKeys, 294, 16, 3, 0, 2);
                if (confirmMode != 0) {
                    String title = "Bạn có muốn lưu trò chơi?";
                    if (confirmMode == 2) {
                        title = "Bạn có muốn đọc tiến trình không?";
                    } else if (confirmMode == 3) {
                        title = "Phần chưa lưu trước đó sẽ bị mất, bạn có muốn tiếp tục không?";
                    }
                    drawDialog(title, 60, 0);
                }
                Renderer.getInstance().drawFrame(true, true);
                break;
            case 98:
                midlet.clearCanvas();
                Renderer.getInstance().fillPanel(-5, 260, 250, 60, 3);
                drawText("Trò chơi bị tạm dừng, nhấn 0 để quay lại.", 120, 278, 11, 3);
                break;
            case 100:
                subState = 1;
                if (!busy) {
                    drawDialog("Lưu trò chơi", 20, 0);
                } else if (busy) {
                    drawDialog("Trò chơi được lưu thành công!", 20, 0);
                }
                break;
        }


        // Drawn last, after every screen, so the message overlays whatever screen is active.
        if (messageTimer != (byte) 0) {
            drawMessage();
        }
    }

    /**
     * Only a target with status 7, meaning no status, can be given a new one. Only the first
     * matching resistance adds its bonusPercent, and a negative entry lowers the chance. Type 6 on
     * a pet with attrs[3] of -1 is reverted to 7, yet the method still returns true.
     */
    private boolean tryInflictStatus(Hero hero, Pet actor, Pet Target, int skillIndex) { if (Target.status != (byte) 7) return false;

        byte triggerType = bonusRules[skillIndex][3];
        byte chance = bonusRules[skillIndex][2];

         // A base chance of 0 never inflicts, whatever resistance bonuses apply.
         if (chance == 0) return false;
        if (triggerType == (byte) 0) {
            if (Target.hasResistance(5)) chance += (byte) bonusPercent[5];
            else if (Target.hasResistance(6)) chance += (byte) bonusPercent[6];
        } else if (triggerType == (byte) 4) {
            if (Target.hasResistance(7)) chance += (byte) bonusPercent[7];
            else if (Target.hasResistance(8)) chance += (byte) bonusPercent[8];
        } else if (triggerType == (byte) 2 || triggerType == (byte) 5) {
            if (Target.hasResistance(11)) chance += (byte) bonusPercent[11];
            else if (Target.hasResistance(12)) chance += (byte) bonusPercent[12];
        }
        Tools.getInstance();
        if (Tools.random(100) < chance) {
            Target.status = triggerType;
            if (triggerType == 3 || triggerType == 4 || triggerType == (byte) 5) Target.statusTurns = (byte) 4;
            else if (triggerType == (byte) 2) Target.statusTurns = (byte) (actor.hasSkill(32) ? (byte) 5 : (byte) 4);
            else if (triggerType == (byte) 0) Target.statusTurns = (byte) 2;
            else if (triggerType == (byte) 6)
                if (Target.attrs[3] == -1) { Target.status = (byte) 7;
                    showMessage("Hiệu ứng chặn, không hoạt động trên ma vương", -1);
                } else Target.statusTurns = (byte) 4;

            // The skip count is the skill index plus bonusRules[31][0] when the actor has skill
            // 31, and plus 1 otherwise.
            if (triggerType == 5) hero.skipTurns = (byte) (skillIndex + (actor.hasSkill(31) ? (byte) bonusRules[31][0] : (byte) 1));
            return true;
        }

        return false;
    }

    private void addMp(int mp, Pet Target) {
        // Adding in int before the cap keeps the short from overflowing. Example: 40 MP with a 50
        // maximum, plus 30, stores 50. A negative amount is not floored at 0.
        int mpmax = Target.vitals[1] + mp;
        if (mpmax > Target.vitals[3]) Target.vitals[1] = Target.vitals[3];
        else Target.vitals[1] = (short) mpmax;
    }

    private void addHp(int Hp, Pet Target) {
        // Capped at vitals[2] in the same way as MP.
        int Hpmax = Target.vitals[0] + Hp;
        if (Hpmax >= Target.vitals[2]) Target.vitals[0] = Target.vitals[2];
        else Target.vitals[0] = (short) Hpmax;


    }

    /**
     * Statuses 0 to 6 index battleImages directly, and the icon is hidden once its turns reach 0.
     */
    private void drawStatusIcon(Pet Target, int bx, int by) { if (Target.status > -1 && Target.status < 7)
     if (Target.statusTurns > 0) { Renderer.getInstance().drawImage(battleImages[Target.status], bx, by, 40);
            Renderer.getInstance().drawNumber(new StringBuffer().append("").append(Target.statusTurns).toString(), bx, by, 40, 0); } }

    /**
     * Status 7 is the no-status value. A status whose turns are already 0 is cleared too.
     */
    private void decrementStatus(Pet Target) { if (Target.statusTurns > 0) Target.statusTurns--;
        if (Target.statusTurns == 0) Target.status = (byte) 7; }

    public final void loadShop(int shopNumber, int variant) {
        // Variant 1 gets a different set of three category names, and every other variant gets the
        // first set.
        if (variant != 1) menuItems = new String[]{"Đạo cụ", "quặng", "huy hiệu"};
          else menuItems = new String[]{"Đạo cụ", "Hỗ trợ", "Cuộn"};

        shopId = (byte) shopNumber;
        shopVariant = (byte) variant; cursors[0][0] = 0;
        cursors[0][1] = 0;
        command = 18;
        level = 7;
        confirmMode = (byte) 0;
        cursor = (byte) -1;
        // readByteTable and readShortTable read from the shared Tools.offset one after the other,
        // so the offset is reset first and the byte table must be read before the short table.
        byte[] shopData = Tools.getInstance().loadResource("data/shop.d", -1);
        Tools.getInstance();
        Tools.offset = 0;
        stockIds = Tools.getInstance().readByteTable(shopData);
        priceTable = Tools.getInstance().readShortTable(shopData, 0);
    }

    /**
     * When flag is true this is a buying price. Category 2 indexes priceTable[1] by slot, and
     * other categories map the slot through this shop's stockIds. When flag is false it is a
     * selling price, one fifth of priceTable[0][slot] indexed by slot directly.
     */
    private short getPrice(int category, int slot, boolean flag) {
        short price;
        if (flag) {
            price = category == 2 ? priceTable[1][slot] : priceTable[0][stockIds[shopId][slot]];
            if (mode == -1) {
                // Mode -1 adds 20%, so 150 becomes 180. Integer division drops remainders, so 14
                // sells for 2.
                price = (short) (price * 12 / 10);
            }
        } else {
            price = (short) (priceTable[0][slot] / 5);
        }
        return price;
    }
}
