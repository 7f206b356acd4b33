/*
 * Runs the game screens that follow the main menu: the hand-off to the field, turn-based pet
 * battles with capture and experience, the shop, the bag, the party and storage lists, evolution,
 * egg hatching, the monster book and the tip pages. Each frame, update reads keys, updateScene
 * advances timed logic and paint draws. All three branch on the static command, while battleMode,
 * subState, cursor, grid and playerSide pick the step within a screen. A battle runs from
 * initBattle through prepareBattle, the -30 transition, the -50 entrance and the -31 turn loop,
 * then the experience queue and the -15 level-up walk, and ends back on the field. The constructor
 * calls loadData to fill the lookup tables, and releaseData drops them again.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The arrays edited here, such as party, storage, slots, slotCounts, grid, flags, status, eggs and
 * the firstLines to fourthLines label arrays, are not declared in this class and are inherited
 * through MainMenuScreen. The fields below are shared by every screen, so one field, such as
 * subState or cursor, means different things under different commands. Keep that in mind before
 * reusing a field for a new screen.
 */
public final class BattleScreen extends MainMenuScreen { public byte turnState = 0x0;

    /**
     * Field controller built in the constructor with this screen. loadData writes
     * player.areaTable, so the player must exist before loadData runs.
     */
    public Player player;
    /**
     * Gold pays for most shop rows and is credited by selling bag items or pets. tryBuy and
     * spendCurrency deduct it only when the whole amount is available.
     */
    public int gold = 1000;
    /**
     * Badges pay for shop tab 2 when buying, and drawMoney shows them instead of gold on that tab.
     */
    public int badges = 10;
    /**
     * Screen context. It is 1 for menus opened from the game menu, -1 during battle, -2 while a
     * replacement pet is picked by choice in battle, 2 while an egg is picked for hatching, and 0
     * after returnToField. getPrice adds 20% while it is -1, and isUsable, openBag and the cancel
     * paths branch on it.
     */
    public byte mode = 1;
    public byte activeIndex;

    public byte actionType;
    public byte phase = 0;
    public byte count;

    public byte phase2;

    /**
     * -1 means no popup is open. Otherwise it is the highlighted option of a popup, the quantity
     * in the shop dialog, or the tab or egg slot index on the detail and hatch pages.
     */
    public byte cursor = -1;
    /**
     * Step within the current command. Each screen gives it its own meaning, for example the hatch
     * animation stages, the capture result, the save progress or the transition frame count.
     */
    public byte subState;
    /**
     * In battle, 1 means the player's unit acts and 0 the enemy's, and setPlayerSide keeps
     * attackingUnit and defendingUnit in step with it. Outside battle it names the list context: 3
     * game menu, 4 party opened from the keeper, 6 storage, 13 learning a scroll, 15 using an
     * item, 16 the hatch menu and 17 the egg view.
     */
    public byte playerSide = 0;

    /**
     * Static, so every method reads the same screen code, and update, updateScene and paint each
     * switch on it.
     */
    public static int command = 1;
    /**
     * Battle sub-phase read by updateBattleTurn, updateBattle and handleCommandInput. 0 is the
     * entrance, 1 the enemy's choice, 2 the command row, 3 the skill list, 9 turn order, -1 the
     * attack effect, -2 and -3 the floating damage texts, -4 the item reward and -5 the experience
     * queue.
     */
    private byte battleMode = 0;
    /**
     * Holds battleMode while a fresh enemy makes its entrance. checkActionDone resumes that phase
     * when it was -2 or -3.
     */
    private byte animFrame;
    /**
     * Set by setMapType. Capture items work on 1 and 4 and escape on 4. Enemy skill choice uses
     * separate weights on 4. Types 0 and 3 give enemies fixed stats and raise experience by half.
     */
    private byte mapType;
    /**
     * During the save screen, false means the save has not run yet and true means it has finished.
     */
    private boolean busy;
    public byte saveFrames = 0;
    private Image[] statusIcons;
    /**
     * Both tables are filled by loadShop and dropped when the shop is left. stockIds[shop][row]
     * gives the item id of a buy row.
     */
    private byte[][] stockIds;
    private short[][] priceTable;
    public byte scrollPos;
    /**
     * 0 means no confirmation. 1 means a yes/no box is up in the shop or pet lists. In the game
     * menu, 1 confirms saving, 2 loading and 3 leaving to the main menu.
     */
    public byte confirmMode = 0;
    private Image itemSheet;
    /**
     * One row per icon index, holding the x, y, width and height of that region in itemSheet, read
     * by drawItemIcon.
     */
    private byte[][] itemRegions;
    /**
     * Rows shown per page. loadShop sets 7, openPetList 5, openBag 7 and openBook 11, and the
     * scroll helpers take it as the page size.
     */
    private byte visibleRows = 8;
    /**
     * Running number of the first entry on the current book page, so that numbering continues from
     * page to page.
     */
    private byte pageStartNumber = 0;
    /**
     * Indents for the book rows near the highlight while a scroll slides. Columns are indexed by
     * slideStep 0 to 5. Rows 0 to 3 serve downward scrolls (row - cursor + 2) and rows 4 to 7
     * upward ones (row - cursor + 5).
     */
    private byte[][] rowTemplate = {
            {15, 14, 10, 6, 3, 1}, {23, 23, 22, 21, 20, 18}, {15, 18, 20, 21, 22, 23}, {0, 0, 1, 5, 9, 12},
            {0, 1, 3, 6, 11, 14}, {15, 18, 20, 21, 22, 23}, {23, 23, 22, 21, 20, 18}, {15, 14, 10, 6, 3, 1}
    };
    /**
     * One row per element page of the book, listing species ids. openBook loads it on demand and
     * handleBookInput drops it on leaving.
     */
    private byte[][] bookPages;
    /**
     * Price of one unit for the shop dialog, or the price of a pet sale. It must be set before
     * tryBuy, which multiplies it by the amount.
     */
    public int unitPrice = 0;
    /**
     * Added to a sprite row times three to pick the action. 0 loops the idle action. 1 plays the
     * next action once, after which callers set it back to 0. The hatch view also stores a full
     * action number here.
     */
    private byte anim;
    private byte blinkTimer = 0;
    /**
     * Chest table loaded with the bag: one row per tier holding item id and rising threshold
     * pairs.
     */
    private byte[][] chestLoot;
    /**
     * Upper limits for attrs[6]. Index 0 serves attrs[4] below 4 and index 1 the rest.
     */
    private byte[] loyaltyCaps = {100, 120};
    /**
     * Above 0, it counts the frames a message stays once it has slid in. Below 0, the message
     * waits for the OK key. 0 means no message. update swallows other keys while it is non-zero.
     */
    public byte messageTimer;
    public byte messageState;
    /**
     * Horizontal offset of the entering enemy. It starts at 63 and shrinks by 4 per frame to 0.
     */
    public short offsetX;
    /**
     * Slide distance of the message text. showMessage sets it to 240 and drawMessage steps it
     * toward 0. The level-up page and its slide image also move with it.
     */
    public short counter;
    /**
     * Frame counter of the area name bubble. It holds at the top while positive, and drawing stops
     * at -20.
     */
    public byte areaNameY;
    public byte backdropIndex;
    /**
     * Index 0 is the thrown ball, also used for the unit's entrance. Index 1 slides in behind the
     * level-up page.
     */
    private Image[] ballImages;
    private Image[] backdrops;
    /**
     * Ball throw state: the horizontal distance left to the landing spot, the vertical step that
     * grows each frame, and the current y.
     */
    public short ballOffsetX;
    public short ballFallStep;
    public short baseY;
    public String floatingText;
    /**
     * Vertical drift per frame for floating texts. Its length of 16 is also the number of frames
     * each text lives.
     */
    public byte[] offsetTable = {-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1};
    /**
     * For each element: column 0 is the element it beats, column 1 a second element. Read by
     * getMatchupBonus.
     */
    private byte[][] neighborPairs = {{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}};
    private int hitChance = 0;
    /**
     * Experience share computed by computeTotalExp and scaled per pet in gainExp. growEggs also
     * receives it.
     */
    public short expReward;
    public byte selectedSlot = -2;
    public int expGained = 0;
    public int goldGained = 0;
    /**
     * Slot 0 holds the enemy's sprite. Slot 1 holds the player's pet or the sprite of the current
     * detail, book or hatch page. loadNpcSprite reloads an existing object in place.
     */
    public Animation[] unitAnims = new Animation[2];
    /**
     * Skill effect sprites, indexed by skill id / 5 capped at 5, loaded once by loadBattleSprite.
     */
    public Animation[] effectAnims = new Animation[6];
    private short[] effectFrames = new short[6];
    private short[] effectTicks = new short[6];
    /**
     * 0 for an ordinary battle. Any other value makes processTurn end a lost battle without the
     * defeat screen, and value 2 also reports the result through player.resultFlag.
     */
    public byte battleKind = 0;
    /**
     * Enemy rows of species id and level, plus stat columns 2 to 4 on map types 0 and 3.
     * buildEnemyTeam consumes them and sets the field to null.
     */
    public byte[][] enemyRows;
    /**
     * One flag per party slot. It stays true while the pet may still be listed as ready to evolve
     * after a battle, and the list shifts together with party.
     */
    private boolean[] evolveUnannounced = {true, true, true, true, true};
    /**
     * Current frame and tick per side for playAnimation: slot 0 is the enemy, slot 1 the player.
     */
    private byte[] unitFrames = new byte[2];
    private byte[] unitTicks = new byte[2];
    public String[] battleStartTexts = {"Kẻ thù đã xuất hiện, chiến đấu!",
            "Thời gian cho bài kiểm tra là ở đây, huấn luyện viên!",
            "Thích bắt thú cưng!"};
    public byte[] mapHeader;
    public byte[][] mapLayout;
    public byte[] encounterTable;
    /**
     * Set to 1 once the low-excitement warning has been considered for an entrance, so the warning
     * appears at most once per entrance.
     */
    public byte loyaltyNoticeShown = 0;
    /**
     * Skill list row the attack menu opens on, remembered between turns.
     */
    public byte skillCursor = 0;
    /**
     * Indexed by original party slot (attrs[1]). Column 0 is 1 while a level-up still has to be
     * shown; column 1 is the skill learned at that level, or -1.
     */
    public byte[][] levelUpFlags;
    /**
     * Length-prefixed list of the original slots of the pets that fought, used to share
     * experience.
     */
    public byte[] participants;
    /**
     * One row per party slot. Columns 0 to 5 are the stat gains for the level-up page, column 2
     * also carries the experience gained, and column 6 the level at battle start.
     */
    public short[][] statTable;
    public Hero playerUnit;
    public Hero enemyUnit;
    public Hero attackingUnit;
    public Hero defendingUnit;
    /**
     * Skill id being learned or found. fillSkillSlots leaves the last skill it added here, which
     * gainExp then records.
     */
    public byte newSkill;
    /**
     * Percentages indexed by trait or skill number, for example the hp bonus of traits 1 and 2, or
     * the chances of traits 9 and 10.
     */
    public byte[] bonusPercent;
    /**
     * Per species: column 0 is the sprite file id, column 1 the animation row, whose three actions
     * start at row * 3.
     */
    public byte[][] speciesSprites;
    /**
     * Indexed by scroll item id minus 35, that is skill id minus 26. It gives the trainer level
     * needed, and the same value is the icon offset and the slot read by skillToSlot.
     */
    public byte[] scrollLevels;
    public byte[] areaTracks;
    public byte[] mirroredSpecies;
    /**
     * Per species: columns 0 to 4 are base hp, mp, speed, strength and defence, and 7 to 11 their
     * growth per ten levels. Column 5 is the item drawn on the hatch stats, 6 the element, and 12
     * the number of evolutions.
     */
    public byte[][] speciesTable;
    private StringBuffer[] skillNames;
    private StringBuffer[] skillDescriptions;
    private StringBuffer[] itemNames;
    private StringBuffer[] itemDescriptions;
    private StringBuffer[] petNames;
    private StringBuffer[] petDescriptions;
    private StringBuffer[] mapNames;
    private StringBuffer[] traitNames;
    private StringBuffer[] traitDescriptions;
    public StringBuffer[] elementNames;
    /**
     * Slots 0 to 7 hold skill ids sorted high to low, with -1 at the end. Slot 8 holds the count.
     */
    private byte[] skillList = new byte[9];
    /**
     * Per skill: column 0 is the power or effect value, 1 the mp cost, 2 the status chance in
     * percent, and 3 the status type.
     */
    private byte[][] skillParams;
    /**
     * One row per skill slot minus one and one column per element, giving the skill learned when
     * that slot unlocks.
     */
    private byte[][] effectRules;
    /**
     * Per species: the map ids where it appears, or a single negative code read by sourceText.
     */
    private byte[][] petLocations;
    /**
     * Per species: column 0 is the special form, which needs item 34 when positive, column 1 the
     * normal form, and item id and amount pairs follow from column 2.
     */
    private byte[][] evolveRules;
    public Image[] iconImages;
    /**
     * x of the two slide-in icons: -124 is fully hidden and 0 fully shown.
     */
    public byte iconSlide = -124;
    private Image[] tipImages;
    private String[][] tipLines;
    private int tipPage = 0;
    private String tipsKeyLabel;
    public Image headerImage = Tools.getInstance().loadImage("3");
    public static GameMidlet appMain;
    public byte detailPage = 0;
    public byte shopId = 0;
    public byte shopVariant = 0;
    public byte resetTimer = 0;
    public byte keyTimer = 0;
    public byte focusIndex = 0;
    /**
     * Position in the participants queue while experience is handed out.
     */
    public byte expQueueIndex = 0;
    public byte battleStep = 0;
    public byte bookPage = 0;
    public byte scrollDir = 0;
    /**
     * Frame of the book row slide; 6 means the slide has finished.
     */
    public short slideStep = 6;
    /**
     * Pixel offset of the book list during a scroll. It is ±24 at the start and eases back to 0.
     */
    public short scrollOffset;
    public Object bookResource;
    public String progressText;
    public int iconSize;

    /**
     * The screen is built once with its midlet. The player is created from this screen, then the
     * images, the renderer and the tables follow. loadData stays last because it writes into
     * player.areaTable.
     */
    public BattleScreen(GameMidlet g) {
        appMain = g;
        player = null;
        player = new Player(this);
        loadImages();
        Renderer.getInstance().init();
        loadData();
    }

    /**
     * Returns to the main menu. releaseResources(true) frees the field player, both unit sprites
     * and the tables, the party and storage arrays are dropped, and the menu list is rebuilt. With
     * status[0] at -1 the cursor starts on the second entry, otherwise on the first.
     */
    public final void resetScreen() {
        appMain.screenId = GameMidlet.MENU;
        appMain.screen = null;
        releaseResources(true);
        party = null;
        storage = null;
        System.gc();
        appMain.resetCanvas();
        appMain.loadMenu();
        menuItems = new String[]{"Đọc tiến trình", "Trò chơi mới", "Âm lượng ", "Mẹo trò chơi", "关   于", "QQ游戏中心", "thoát khỏi trò chơi"};
        menuTab = menuSelection = (byte) (status[0] == -1 ? 1 : 0);
    }

    /**
     * A non-zero code becomes the new subState of the current screen. Zero sends control back to
     * the field loop (command -10). In both cases the canvas is asked to refresh.
     */
    public final void setSceneCode(int sceneCode) {
        if (sceneCode != 0) {
            subState = (byte) sceneCode;
        } else {
            command = -10;
        }
        appMain.refresh();
    }

    /**
     * Frees the field player's resources and both unit sprites. The lookup tables are freed only
     * when releaseTables is true, after which the name getters fail until loadData runs again.
     */
    public final void releaseResources(boolean releaseTables) {
        if (player != null) {
            player.release();
        }
        if (null != unitAnims[0]) {
            unitAnims[0].release();
        }
        if (null != unitAnims[1]) {
            unitAnims[1].release();
        }
        if (releaseTables) {
            releaseData();
        }
    }

    /**
     * Back from a menu or battle to the field. Music resumes, phase2 is set to 2, and areaNameY 25
     * shows the area name. An event queued while away (pendingEvent other than -2) becomes
     * lastEvent and fires.
     */
    public final void resumeField() {
        returnToField(true);
        player.resume();
        phase2 = 2;
        areaNameY = 25;
        if (player.pendingEvent != -2) {
            player.lastEvent = player.pendingEvent;
            player.pendingEvent = -2;
            player.triggerEvent();
        }
    }

    /**
     * Saves the player, both unit sets, the flags and the item slots. status[0] is set to the
     * current map id before the status and egg records are written.
     */
    public final void saveProgress() {
        player.save();
        saveUnits(0);
        saveUnits(1);

        saveFlags();
        saveSlots();
        status[0] = player.mapId;
        Tools.getInstance().accessRecord(10, status, 2);
        Tools.getInstance().accessRecord(3, eggs, 2);
        Tools.getInstance().accessRecord(0, null, 4);
    }

    /**
     * Per-frame logic that needs no keys. Each case either returns at once or breaks. The level-up
     * walk, the capture result and the escape paths leave the battle through releaseBattle
     * followed by reset.
     */
    public final void updateScene() {
        switch (command) {
            case -87:
                return;
            // Level-up walk after a battle. playerUnit.index steps through the party. For each pet
            // flagged in levelUpFlags the gains page is prepared and subState 1 waits for the
            // slide; update's case -15 then sets subState back to 0 and the walk continues with
            // the same index, now unflagged.
            case -86:
            case -15:
                if (subState == 0) {
                    // levelUpFlags is keyed by the original slot kept in attrs[1], not by the
                    // pet's current party position.
                    if (levelUpFlags[playerUnit.getPet().attrs[1]][0] == 1) {
                        levelUpFlags[playerUnit.getPet().attrs[1]][0] = 0;
                        subState = 1;
                        // The page slides in over 52 units of counter, which subState 1 steps
                        // down.
                        counter = 52;
                        // Preview mode fills statTable[index] with the gains since the level
                        // stored in column 6. The two loadLines calls then print them.
                        levelUpOrAdvance(playerUnit.index, true);
                        loadLines(new StringBuffer().append("Hp : +").append(statTable[playerUnit.index][0]).append("#n").append("Mp").append("：+").append(statTable[playerUnit.index][1]).toString(),
                                240, 0);
                        loadLines(new StringBuffer().append("Sức mạnh : +").append(statTable[playerUnit.index][3]).append("#n").append("Phòng thủ").append("：+").append(statTable[playerUnit.index][4]).append("#n").append("Tốc độ").append("：+").append(statTable[playerUnit.index][5]).toString(),
                                240, 1);
                        loadNpcSprite(2, speciesSprites[playerUnit.getPet().attrs[0]][0], 1);
                    } else {
                        playerUnit.index++;
                    }


                    // Once every pet has been visited, the evolution and egg notices are merged
                    // and shown, waiting for OK, before the battle is left.
                    if (playerUnit.index >= partySize) {
                        boolean found = false;
                        StringBuffer notice = new StringBuffer("");
                        for (byte index = 0; index < partySize; ++index) {
                            // evolveUnannounced[index] is cleared once a pet is listed, so it is not
                            // listed again while the flag stays false.
                            if (party[index].attrs[5] > 0 && evolveUnannounced[index] && checkEvoLevel(party[index].attrs[4], party[index].attrs[2]) == -1) {
                                if (!Tools.getInstance().equalsText(notice, "")) {
                                    notice.append("、");
                                }
                                notice.append(getPetName(party[index].attrs[0]));
                                evolveUnannounced[index] = false;
                                found = true;
                            }
                        }
                        if (found) {
                            notice.append("Có thể phát triển");
                        }


                        StringBuffer eggNotice = new StringBuffer("");
                        found = false;
                        // There are five egg slots. A slot whose eggValue 1 equals eggValue 3 has
                        // finished incubating, the same test drawHatchPanel uses.
                        for (byte index = 0; index < 5; ++index) {
                            if (eggType(index) != -2 && eggValue(index, 1) == eggValue(index, 3)) {
                                if (!Tools.getInstance().equalsText(eggNotice, "")) {
                                    eggNotice.append("、");
                                }
                                eggNotice.append(new StringBuffer().append(elementNames[speciesTable[hatchSpecies(index)][6]]).append("Trứng thú cưng").toString());
                                found = true;
                            }
                        }
                        if (found) {
                            eggNotice.append("Kinh nghiệm đầy đủ và bạn có thể ấp.");
                            if (!Tools.getInstance().equalsText(notice, "")) {
                                notice.append("#n");
                            }
                            notice.append(eggNotice.toString());
                        }
                        // Nothing is shown when neither loop found anything.
                        if (!Tools.getInstance().equalsText(notice, "")) {
                            showMessage(notice.toString(), -1);
                        }
                        // reset sets command -11, so the next updateScene returns to the field.
                        releaseBattle();
                        reset();
                        return;
                    }
                    break;
                } else if (subState == 1) {
                    // subState 1 only moves counter; the return to 0 happens in update once
                    // counter reaches 0.
                    counter = Tools.getInstance().step(counter, 4, true);
                    return;
                }
                break;
            case -50:
                checkActionDone();
                return;
            case -31:
                updateBattleTurn();
                return;
            case -30:
                // Transition after prepareBattle. subState counts frames while paint thickens the
                // bars, and on the eighth frame the entrance begins.
                if (actionType == -1 && ++subState >= 8) {
                    resetBattle();
                    return;
                }
                break;
            case -21:
                // Commands -21 and -20 belong to the SmsShop singleton, which keeps its own state.
                SmsShop.getInstance(this).updatePet();
                break;
            case -20:
                SmsShop.getInstance(this).update();
                return;
            case -19:
                // ballOffsetX reaches 0 only when the throw animation in paint has finished, so the
                // capture resolves after the ball lands.
                if (ballOffsetX == 0 && subState == 0) {
                    // The ball used is the bag row selected on the current tab when the throw
                    // began.
                    byte ballId = slots[menuTab][grid[0][0]][0];
                    removeStock(ballId, 1);
                    // chance of a successful capture, in percent
                    short rate = (short) ((short) ((50 + (new byte[]{1, 3, 14})[ballId - 9] * 30) - enemyUnit.getPet().attrs[2] + (60 / (enemyUnit.getPet().attrs[2])) - (enemyUnit.getPet().vitals[0] * 100 / enemyUnit.getPet().vitals[2])) * (7 - 2 * (enemyUnit.getPet().attrs[5] - 1)) / 10);
                    // Status 3 on the enemy adds a flat 30 points.
                    if (enemyUnit.getPet().hasStatus(3)) {
                        rate += 30;
                    }

                    // With no room in the party or storage, the ball is spent and the enemy gets
                    // the next turn.
                    if (storageSize == storageLimit && partySize == partyLimit) {
                        showMessage("Những vật nuôi bạn có thể mang theo đã đạt đến giới hạn trên!", -1);
                        enemyUnit.turnFlag = 1;
                        playerUnit.turnFlag = 0;
                        command = -31;
                        battleMode = 9;
                    } else {
                        // On success the enemy is marked fainted and stored. A pet placed in the
                        // party gets the last slot number in attrs[1], so sortPartyBySlot keeps it
                        // last. Experience is then granted at half, through startExpReward(false).
                        if (Tools.random(100) < rate) {
                            enemyUnit.state = 2;
                            enemyUnit.fainted = 1;

                            showMessage(new StringBuffer().append("chiếm lấy").append(getPetName(enemyUnit.getPet().attrs[0])).append("đã thành công!").toString(), 0);

                            if (insertPet(enemyUnit.getPet(), -1, false) == 0) {
                                party[partySize - 1].attrs[1] = (byte) (partySize - 1);
                            }
                            command = -31;
                            startExpReward(false);
                        } else {
                            // On failure, subState 1 lets the next branch end the battle once the
                            // message is dismissed, unless the enemy stays and the turn loop takes
                            // over.
                            subState = 1;
                            StringBuffer tips = new StringBuffer(new StringBuffer().append("Không bị bắt").append(getPetName(enemyUnit.getPet().attrs[0])).toString());
                            // Skill 41 or status 3 or 4 keeps the enemy in battle and hands it the
                            // turn. Otherwise it flees, and the battle ends once the message has
                            // expired.
                            if (playerUnit.getPet().hasSkill(41) || enemyUnit.getPet().hasStatus(4) || enemyUnit.getPet().hasStatus(3)) {
                                enemyUnit.turnFlag = 1;
                                playerUnit.turnFlag = 0;
                                command = -31;
                                battleMode = 9;
                            } else {
                                String[] escapeMsgs = {"Vừa khóc vừa chạy", "Tuyệt vọng bỏ chạy!", "Tôi nhìn chằm chằm vào bạn và bỏ chạy!"};
                                tips.append(new StringBuffer().append("#n").append(getPetName(enemyUnit.getPet().attrs[0])).append(escapeMsgs[Tools.random(3)]).toString());
                            }

                            showMessage(tips.toString(), -1);
                            return;
                        }
                    }
                } else if (subState == 1 && messageTimer == 0) {
                    sortPartyBySlot();
                    releaseBattle();
                    reset();
                    return;
                } else {
                    return;
                }
                break;
            // reset leaves command -11 behind, and this step finishes the return to the field
            // without looping the music.
            case -11:
                returnToField(false);
                return;
            case -10:
                player.update();
                return;
            case 35:
                // Every 51 frames the shown sprite plays its extra action once.
                if (++blinkTimer > 50) {
                    blinkTimer = 0;
                    anim = 1;
                }
                // After an evolution has played (subState -1), the list returns once the
                // announcement has slid fully in.
                if (detailPage == 2 && subState == -1 && counter == 0) {
                    showStatLabels();
                }
                return;
            case 69:
                InfoScreen.getInstance().update();
                return;
            case 100:
                // paint sets subState 1 before this runs, so the saving box is drawn at least once
                // before the save blocks.
                if (subState == 1 && !busy) {
                    saveProgress();
                    busy = true;
                } else if (subState == 1 && busy) {
                    // After the save, ten more frames show the success box before the return to
                    // the field.
                    if (++saveFrames > 10) {
                        subState = 0;
                        saveFrames = 0;
                        returnToField(true);
                        return;
                    }
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Draws the screen chosen by command. Any active message is drawn last, so it sits on top of
     * everything.
     */
    public final void paint(Graphics g) {
        switch (command) {
            case -50:
                // Entrance: drawActionState moves both units in while the command row stays
                // hidden.
                drawHud();
                drawCommandMenu(g, true, 227);
                drawFade(g, 0, 124, 10, false, fadeSteps[2] == 0);
                drawFade(g, 116, 124, 10, true, fadeSteps[3] == 0);
                drawActionState(g);
                break;
            case -31:
                drawHud();
                drawAll(g);
                // The command row is visible only in battleMode 2.
                drawCommandMenu(g, battleMode != 2, 227);
                updateBattle(g);
                break;
            case -30:
                // Transition bars, thickened by subState.
                drawBackground();
                break;
            case 18:
                drawTradePage();
                break;
            case -21:
                SmsShop.getInstance(this).useSelectedPet();
                break;
            case -20:
                SmsShop.getInstance(this).paint();
                break;
            case -19:
                drawHud();
                drawCommandMenu(g, true, 227);
                drawPlayerPanel();
                drawEnemyPanel();
                // The step grows by 2 each frame until it reaches 17, so the ball falls faster and
                // faster. Meanwhile ballOffsetX slides toward 0 in steps of 8.
                if (ballFallStep < 17) {
                    baseY += ballFallStep;
                    ballFallStep = Tools.getInstance().approach(ballFallStep, 17, 2, false);
                }
                ballOffsetX = Tools.getInstance().approach(ballOffsetX, 0, 8, false);
                // Drawn at 177 minus the offset, so the ball comes to rest on the enemy's x.
                Renderer.getInstance().drawImage(ballImages[0], 177 - ballOffsetX, baseY, 33);
                break;
            case -15:
                autoTrigger();
                break;
            case -10:
                player.paint(g);
                break;
            case 25:
                // The bag fills the whole screen.
                drawPanel(0, 0, 240, 320);
                break;
            case 35:
                // detailPage picks the pet list, the skill page or the evolution page. playerSide
                // 6 reads storage instead of party.
                if (detailPage == 0) {
                    drawPartyScreen(playerSide == 6 ? storage : party);
                } else if (detailPage == 1) {
                    drawSkillMenu(playerSide == 6 ? storage[menuSelection] : party[menuSelection]);
                } else if (detailPage == 2) {
                    drawPetDetail(1, menuSelection, false);
                }
                break;
            case 51:
                player.paintWithOffset(g, 30, true);
                drawMessage("Kết thúc", 310);
                break;
            case 60:
                appMain.clearCanvas();
                // Defeat notice. update switches to command 61 on its next call.
                drawBox("Trận chiến thất bại, và giấc mơ của người huấn luyện không thể thành hiện thực!", 160, 0);
                break;
            case 61:
                appMain.clearCanvas();
                drawBox("Bạn muốn tiếp tục trò chơi, bạn có chắc chắn không?", 280, 0);
                // menuItems holds the two choices set by update for command 61.
                drawOptions(menuItems, 82, 120, 76, 2, 0, cursor);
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
                // Game menu: a header with the trainer level, the list, a ticker, and a
                // confirmation box when confirmMode is set.
                Renderer.fillBar(-2, 0, 244, 28, 0);
                Renderer.drawString(new StringBuffer().append("Cấp huấn luyện viên:").append(status[3]).toString(), 120, 2, 17, 1, 2);
                drawMenu(63, 40, 124, 200);
                Renderer.fillBar(-2, 292, 244, 28, 0);
                drawTicker(caption, 294, 16, 3, 0, 2);
                if (confirmMode != 0) {
                    String title = "Bạn có muốn lưu trò chơi?";
                    if (confirmMode == 2) {
                        title = "Bạn có muốn đọc tiến trình không?";
                    } else if (confirmMode == 3) {
                        title = "Phần chưa lưu trước đó sẽ bị mất, bạn có muốn tiếp tục không?";
                    }
                    drawBox(title, 60, 0);
                }
                Renderer.getInstance().drawSoftKeys(true, true);
                break;
            case 98:
                appMain.clearCanvas();
                Renderer.getInstance().fillPanel(-5, 260, 250, 60, 3);
                drawWrapped("Trò chơi bị tạm dừng, nhấn 0 để quay lại.", 120, 278, 11, 3);
                break;
            case 100:
                // Setting subState here lets updateScene start the save only after this box has
                // been drawn.
                subState = 1;
                if (!busy) {
                    drawBox("Lưu trò chơi", 20, 0);
                } else if (busy) {
                    drawBox("Trò chơi được lưu thành công!", 20, 0);
                }
                break;
        }


        if (messageTimer != 0) {
            drawMessage();
        }
    }

    /**
     * status 7 means no status, so a pet that already has one is skipped. Status type and base
     * chance come from skillParams columns 3 and 2. Traits 5/6, 7/8 and 11/12 on the target add
     * bonusPercent points for types 0, 4, and 2 or 5. Example: chance 20 and trait 5 with a bonus
     * of 10 give 30, so a roll below 30 applies the status.
     */
    private boolean tryInflictStatus(Hero hero, Pet actor, Pet target, int skillIndex) { if (target.status != 7) return false;

        byte triggerType = skillParams[skillIndex][3];
        byte chance = skillParams[skillIndex][2];

         // A zero chance means the skill inflicts nothing.
         if (chance == 0) return false;
        if (triggerType == 0) {
            if (target.hasTrait(5)) chance += bonusPercent[5];
            else if (target.hasTrait(6)) chance += bonusPercent[6];
        } else if (triggerType == 4) {
            if (target.hasTrait(7)) chance += bonusPercent[7];
            else if (target.hasTrait(8)) chance += bonusPercent[8];
        } else if (triggerType == 2 || triggerType == 5) {
            if (target.hasTrait(11)) chance += bonusPercent[11];
            else if (target.hasTrait(12)) chance += bonusPercent[12];
        }
        if (Tools.random(100) < chance) {
            target.status = triggerType;
            // Durations: 4 turns for types 3, 4, 5 and 6; for type 2, 5 when the actor has skill
            // 32 and 4 otherwise; 2 for type 0. A type 6 on a target whose attrs[3] is -1 is
            // undone at once with a notice.
            if (triggerType == 3 || triggerType == 4 || triggerType == 5) target.statusTurns = 4;
            else if (triggerType == 2) target.statusTurns = (byte) (actor.hasSkill(32) ? 5 : 4);
            else if (triggerType == 0) target.statusTurns = 2;
            else if (triggerType == 6)
                if (target.attrs[3] == -1) { target.status = 7;
                    showMessage("Hiệu ứng chặn, không hoạt động trên ma vương", -1);
                } else target.statusTurns = 4;

            // The skip count is the skill index plus skillParams[31][0] when the actor has skill
            // 31, and plus 1 otherwise.
            if (triggerType == 5) hero.skipTurns = (byte) (skillIndex + (actor.hasSkill(31) ? skillParams[31][0] : 1));
            return true;
        }

        return false;
    }

    /**
     * Caps the result at vitals[3]. A negative amount is not floored here; clampStats does that
     * where it is called.
     */
    private void addMp(int mp, Pet target) {
        int newMp = target.vitals[1] + mp;
        if (newMp > target.vitals[3]) target.vitals[1] = target.vitals[3];
        else target.vitals[1] = (short) newMp;
    }

    /**
     * Caps the result at vitals[2], so a pet reaching or passing the cap is set exactly to it.
     */
    private void addHp(int hp, Pet target) {
        int newHp = target.vitals[0] + hp;
        if (newHp >= target.vitals[2]) target.vitals[0] = target.vitals[2];
        else target.vitals[0] = (short) newHp;


    }

    /**
     * Statuses 0 to 6 index statusIcons directly, and the icon is hidden once its turns reach 0.
     */
    private void drawStatusIcon(Pet target, int bx, int by) { if (target.status > -1 && target.status < 7)
     if (target.statusTurns > 0) { Renderer.getInstance().drawImage(statusIcons[target.status], bx, by, 40);
            Renderer.getInstance().drawNumber(new StringBuffer().append("").append(target.statusTurns).toString(), bx, by, 40, 0); } }

    /**
     * When the turns run out, or were already 0, the status returns to 7 (none).
     */
    private void decrementStatus(Pet target) { if (target.statusTurns > 0) target.statusTurns--;
        if (target.statusTurns == 0) target.status = 7; }

    /**
     * Opens the trade screen. Variant 1 lists the player's own bag for selling under three tabs.
     * Other variants list one shop's stock for buying, with shopNumber picking the stock row and
     * the title.
     */
    public final void loadShop(int shopNumber, int variant) {
        if (variant != 1) menuItems = new String[]{"Đạo cụ", "quặng", "huy hiệu"};
          else menuItems = new String[]{"Đạo cụ", "Hỗ trợ", "Cuộn"};

        shopId = (byte) shopNumber;
        shopVariant = (byte) variant; grid[0][0] = 0;
        grid[0][1] = 0;
        command = 18;
        visibleRows = 7;
        confirmMode = 0;
        cursor = -1;
        // shop.d holds the stock table followed by the price table, read in that order from offset
        // 0.
        byte[] shopData = Tools.getInstance().loadResource("data/shop.d", -1);
        Tools.offset = 0;
        stockIds = Tools.getInstance().readByteTable(shopData);
        priceTable = Tools.getInstance().readShortTable(shopData, 0);
    }

    /**
     * When buying is true this is a buying price. Category 2 indexes priceTable[1] by slot, and
     * other categories map the slot through this shop's stockIds. When buying is false it is a
     * selling price, one fifth of priceTable[0][slot] indexed by slot directly.
     */
    private short getPrice(int category, int slot, boolean buying) {
        short price;
        if (buying) {
            price = category == 2 ? priceTable[1][slot] : priceTable[0][stockIds[shopId][slot]];
            // In battle (mode -1) prices rise by a fifth, so 50 becomes 60.
            if (mode == -1) {
                price = (short) (price * 12 / 10);
            }
        } else {
            price = (short) (priceTable[0][slot] / 5);
        }
        return price;
    }

    private int maxAffordable(int category, int row, boolean buying)
    {
        if (buying)
        {
            // Category 2 is paid in badges, every other category in gold. Example: gold
            // 1000, price 30, 80 already held gives min(33, 99 - 80) = 19.
            int max = (category == 2) ? (this.badges / this.unitPrice) : (this.gold / this.unitPrice);
            int remaining = 99 - findEntry(-2, stockIds[shopId][row], true);
            if (remaining < 0) remaining = 0;
            return (max > remaining) ? remaining : max;
        }
        else
        {
            // Selling caps the quantity at the amount held in that bag row.
            return slots[shopId][row][1];
        }
    }
    
    /**
     * Draws the trade screen: the tab header, the item list, the selected item's description, the
     * wallet, and either the quantity dialog or a level warning.
     */
    private void drawTradePage()
    {
        Renderer.getInstance().clear();
        Renderer.drawWindow(1, 2, 238, 318, 0);
        byte i = 0;
        // Variant 0 is a single shop with one title. Other variants show three tabs that switch
        // with left and right.
        if (shopVariant == 0)
        {
            Renderer.fillBar(97, 6, 46, 23, 4);
            Renderer.drawString(menuItems[shopId], 120, 7, 17, 0, 0);
        }
        else
        {
            Renderer.fillBar(26 + shopId * 67, 6, 50, 23, 4);
            for(; i < 3; i++)
            {
                Renderer.drawString(menuItems[i], 36 + i * 67, 5, 0, (shopId == i) ? 0 : 4, 0);
            }
            Renderer.getInstance().drawArrows(120, 15, 118, true, true);
        }
        Renderer.fillBar(6, 32, 214, visibleRows * 25 + 6, 1);
        Renderer.fillBar(6, 32 + 25 * visibleRows + 16, 228, 75, 2);
        // This local count shadows the field count. It is first the row count, then is reused
        // below as the selected item id, which indexes itemDescriptions and feeds the dialog's
        // held-quantity line.
        byte count = (byte)((shopVariant == 1) ? slotCounts[shopId] : stockIds[shopId].length);
        // List mode 2 shows bag rows with sell prices; mode 1 shows shop rows with buy prices.
        drawItemList(10, 35, 214, visibleRows, grid[0], shopId, count, (shopVariant == 1) ? 2 : 1);
        Renderer.getInstance().drawScrollBar(225, 37, visibleRows * 25 - 6, grid[0][0], count, true);
        if (count > 0)
        {
            count = (shopVariant == 1) ? slots[shopId][grid[0][0]][0] : stockIds[shopId][grid[0][0]];
            drawWrapped(itemDescriptions[count].toString(), 120, 32 + 25 * visibleRows + 18, 12, 3);
        }
        // Buying on tab 2 shows badges; every other case shows gold.
        drawMoney(120, 318, 0, (shopVariant != 1) && (shopId == 2));
        if (cursor != -1)
        {
            // Ids 35 and up carry a level requirement in scrollLevels. If it exceeds status[3], a
            // warning is shown before the buy prompt.
            if ((confirmMode == 1) && (shopVariant != 1) && (stockIds[shopId][grid[0][0]] >= 35) && (scrollLevels[stockIds[shopId][grid[0][0]] - 35] > status[3]))
            {
                Renderer.getInstance().drawPanel(-5, 120, 250, 88);
                drawWrapped(new StringBuffer().append("Cần một huấn luyện viên").append(scrollLevels[stockIds[shopId][grid[0][0]] - 35]).append("Cấp độ để học!").toString(), 120, 140, 12, 3);
                drawBox("Bạn có muốn mua?", 180, 0);
            }
            else
            {
                // Options are 1 for selling (gold, no held line), 16 for buying with badges and 17
                // for buying with gold.
                drawQuantityDialog(count, 120, 160, 76, 40, (shopVariant == 1) ? 1 : ((shopId == 2) ? 16 : 17));
            }
        }
        Renderer.getInstance().drawSoftKeys(true, true);
    }
    
    /**
     * Quantity popup. Bit 0x10 marks a purchase: the cost and the held amount are shown and the
     * text moves up by 10. Bit 1 picks gold over badges. cursor is the chosen quantity, and the
     * count field, set by handleShopInput, is the maximum.
     */
    private void drawQuantityDialog(int itemId, int x, int y, int width, int height, int options)
    {
        Renderer.getInstance().drawPanel(x - width, y - height, width << 1, height << 1);
        int contentY = y - height + ((options & 0x10) != 0 ? 2 : 12);
        Renderer.drawString(new StringBuffer().append("Số lượng : ").append(cursor).append("/").append(count).toString(), x, contentY, 17, 3, 0);
        StringBuffer text = new StringBuffer();
        if ((options & 0x10) != 0)
        {
            text.append("Nhu cầu :");
        }
        else
        {
            text.append("đạt được:");
        }
        // The total is unitPrice * cursor, so 30 times 4 gives 120.
        text.append(unitPrice * cursor);
        if ((options & 1) != 0)
        {
            text.append("金");
        }
        else
        {
            text.append("huy hiệu");
        }
        Renderer.drawString(text.toString(), x, contentY + 20 + 4, 17, 6, 0);
        if ((options & 0x10) != 0)
        {
            Renderer.drawString(new StringBuffer().append("hiện có:").append(findEntry(-2, itemId, true)).toString(), x, contentY + 48, 17, 3, 0);
        }
        Renderer.getInstance().drawArrows(x, y - 2, width, true, shopVariant != 2);
        if (confirmMode == 1)
        {
            drawBox(new StringBuffer().append("Đúng không").append(((options & 0x10) != 0) ? "Mua" : "Bán").append("？").toString(), 180, 0);
        }
    }

    /**
     * Shop keys in two layers. With cursor -1 the player browses rows and tabs. OK sets cursor to
     * 1 and the quantity is chosen; the next OK raises confirmMode to 1, and a further OK commits
     * the trade.
     */
    private void handleShopInput()
    {
        if (Tools.getInstance().isBusy())
        {
            return;
        }
        if (cursor == -1)
        {
            if (Tools.getInstance().isHorizontalPressed() && (shopVariant != 0))
            {
                shopId = Tools.getInstance().cycle(shopId, 0, 2);
                grid[0][0] = 0;
                grid[0][1] = 0;
                return;
            }
            if (Tools.getInstance().isVerticalPressed())
            {
                Tools.getInstance().scrollSelection(grid[0], 0, (shopVariant == 1) ? (slotCounts[shopId]) : stockIds[shopId].length, visibleRows);
                return;
            }
            if (Tools.getInstance().isOkPressed())
            {
                // The slot argument is the row when buying and the item id when selling, matching
                // how getPrice indexes its tables.
                cursor = 1;
                unitPrice = getPrice(shopId, (shopVariant != 1) ? grid[0][0] : slots[shopId][grid[0][0]][0], shopVariant != 1);
                // This writes the count field, which drawQuantityDialog shows as the maximum; the
                // horizontal keys then cycle cursor within 1 to count.
                count = (byte)maxAffordable(shopId, grid[0][0], shopVariant != 1);
                return;
            }
            if (Tools.getInstance().isCancelPressed())
            {
                // Leaving drops the shop tables. From battle the command row returns, otherwise
                // the field.
                stockIds = null;
                priceTable = null;
                if (mode == -1)
                {
                    initMenuLabels();
                    return;
                }
                reset();
                return;
            }
        }
        else
        {
            if ((confirmMode == 0) && Tools.getInstance().isHorizontalPressed())
            {
                cursor = Tools.getInstance().cycle(cursor, 1, count);
                return;
            }
            if (Tools.getInstance().isOkPressed())
            {
                if (confirmMode == 1)
                {
                    if (shopVariant == 1)
                    {
                        // Selling credits gold first, then removes the items. If the row
                        // disappears and the selection was past the remaining rows, the selection
                        // and the top row move up one, floored at 0.
                        gold += unitPrice * cursor;
                        removeStock(slots[shopId][grid[0][0]][0], cursor);
                        if (grid[0][0] >= slotCounts[shopId])
                        {
                            if (--grid[0][0] < 0)
                            {
                                grid[0][0] = 0;
                            }
                            if (--grid[0][1] < 0)
                            {
                                grid[0][1] = 0;
                            }
                        }
                        showMessage(new StringBuffer().append("Nhận tiền:").append(unitPrice * cursor).toString(), -1);
                    }
                    else if (tryBuy(shopId, stockIds[shopId][grid[0][0]], cursor, shopId != 2) && (addStock(stockIds[shopId][grid[0][0]], cursor) != -1))
                    {
                        showMessage("Mua hàng thành công", -1);
                    }
                    confirmMode = 0;
                    cursor = -1;
                }
                else
                {
                    confirmMode = 1;
                }
                return;
            }
            if (Tools.getInstance().isCancelPressed())
            {
                // Cancel backs out one layer: from confirmation to quantity, and from quantity to
                // browsing.
                if (confirmMode == 0)
                {
                    cursor = -1;
                }
                else
                {
                    confirmMode = 0;
                }
                return;
            }
        }
    }
    
    /**
     * Refuses when the purchase would take the held amount above 99. Otherwise it charges
     * unitPrice * amount in the chosen currency, and leaves the wallet untouched when that is
     * short.
     */
    public final boolean tryBuy(int category, int itemId, int amount, boolean payWithGold)
    {
        if (findEntry(-2, itemId, true) + amount > 99)
        {
            showMessage("Số lượng đã đạt đến giới hạn trên", 0);
            return false;
        }
        // True spends gold and false spends badges. The cost is unitPrice * amount, so
        // unitPrice must already hold the unit price.
        if (payWithGold)
        {
            if (gold >= unitPrice * amount)
            {
                gold -= unitPrice * amount;
                return true;
            }
            if (gold < unitPrice * amount)
            {
                showMessage("Không đủ tiền!", 0);
            }
            else
            {
                showMessage("Không đủ chỗ để ba lô.", 0);
            }
        }
        else
        {
            if (badges >= unitPrice * amount)
            {
                badges -= unitPrice * amount;
                return true;
            }
            if (badges < unitPrice * amount)
            {
                showMessage("Không đủ huy hiệu!", 0);
            }
            else
            {
                showMessage("Không đủ chỗ để ba lô.", 0);
            }
        }
        return false;
    }
    
    /**
     * The amount of currency is deducted only when all of it is available.
     */
    public final boolean spendCurrency(int amount, boolean payWithGold)
    {
        if (payWithGold)
        {
            if (gold >= amount)
            {
                gold -= amount;
                return true;
            }
            showMessage("Không đủ tiền!", 0);
        }
        else
        {
            if (badges >= amount)
            {
                badges -= amount;
                return true;
            }
            showMessage("Không đủ huy hiệu!", 0);
        }
        return false;
    }
    
    /**
     * Draws the bag: the tab header, the item list with counts, the scroll bar, the description,
     * the wallet, and the action popup from firstLines when cursor is set. A single tab is shown
     * as a centred title.
     */
    private void drawPanel(int x, int y, int width, int height)
    {
        byte i = (byte)(menuItems.length - 1);
        Renderer.getInstance().clear();
        Renderer.drawWindow(x + 1, y + 3, width - 2, height - 3, 0);
        Renderer.fillBar(x + 5, y + 20 + 14, width - 23, 26 * visibleRows, 1);
        Renderer.fillBar(x + 5, y + 20 + 20 + 26 * visibleRows, width - 10, 75, 2);
        if (i == 0)
        {
            Renderer.fillBar(x + (width >> 1) - 19 - 9, y + 8, 54, 23, 4);
            Renderer.drawString(menuItems[i], x + (width >> 1), y + 9, 17, 0, 0);
        }
        else
        {
            // Tabs are spaced a fifth of the width apart, and the highlight follows menuTab.
            Renderer.fillBar(x + (menuTab + 1) * width / 5 - 22, y + 8, 46, 23, 4);
            for(; i > -1; i--)
            {
                Renderer.drawString(menuItems[i], x + (i + 1) * width / 5 - 14, y + 9, 0, (menuTab == i) ? 0 : 1, 0);
            }
            Renderer.getInstance().drawArrows(x + (width >> 1), y + 16, 116, true, true);
        }
        drawItemList(x + 9, y + 20 + 17, width - 23, visibleRows, grid[0], menuTab, slotCounts[menuTab], 0);
        Renderer.getInstance().drawScrollBar(x + width - 15, y + 20 + 17, visibleRows * 26 - 6, grid[0][0], slotCounts[menuTab], true);
        if (slotCounts[menuTab] > 0)
        {
            drawWrapped(itemDescriptions[slots[menuTab][grid[0][0]][0]].toString(), x + (width >> 1), y + 20 + 22 + 26 * visibleRows, 12, 3);
        }
        drawMoney(x + (width >> 1), y + height - 2, 0, menuTab == 2);
        Renderer.getInstance().drawSoftKeys(slotCounts[menuTab] > 0, true);
        if (cursor != -1)
        {
            drawOptions(firstLines, x + (width >> 1) - 19 - 8, 50, 57, 2, 0, cursor);
        }
    }

    /**
     * Shows the wallet centred on cx: badges when inBadges is true, gold otherwise, each with its
     * own icon.
     */
    public final void drawMoney(int cx, int y, int color, boolean inBadges)
    {
        String text = new StringBuffer().append(inBadges ? badges : this.gold).append(inBadges ? "huy hiệu" : "金").toString();
        // The icon is placed just left of the centred text: cx - stringWidth/2 - 1.
        Renderer.getInstance().drawIcon(inBadges ? 53 : 52, cx - (Tools.stringWidth(text) >> 1) - 1, y, 40, 0);
        Renderer.drawString(text, cx + 4, y - 1, 33, color, 1);
    }
    
    /**
     * Draws visibleLines rows from the top index in cursorArray[1]; cursorArray[0] is the selected
     * absolute index, and rows past displayCount are skipped. Modes 0 and 2 read the player's
     * slots for the tab, mode 0 with the held count and mode 2 with the sell price. Other modes
     * read the shop's stockIds with buy prices.
     */
    private void drawItemList(int x, int y, int width, int visibleLines, byte[] cursorArray, int currentTab, int displayCount, int mode)
    {
        byte i = cursorArray[1];
        int lineStep = y + 2;
        // The highlight band sits at the selected index minus the top index.
        Renderer.getInstance().drawListBackground(visibleLines, x - 4, y, width, 4, 26, -1, cursorArray[0] - cursorArray[1], 4, 2);
        for(; i < cursorArray[1] + visibleLines; i++)
        {
            if (i >= displayCount)
            {
                continue;
            }
            if ((mode == 0) || (mode == 2))
            {
                drawItemIcon(slots[currentTab][i][0], x + 3, y + 4 + (i - cursorArray[1]) * 25, 0);
                byte stateColor = (byte)((cursorArray[0] == i) ? 0 : 3);
                Renderer.drawString(getItemName(slots[currentTab][i][0]), x + 21, lineStep + 1 + (i - cursorArray[1]) * 25, 0, stateColor, 0);
                String suffix;
                if (mode == 2)
                {
                    // The sell price is read with the item id as the slot, matching getPrice's
                    // selling branch.
                    suffix = new StringBuffer().append("").append(getPrice(currentTab, slots[currentTab][i][0], false)).append("金").toString();
                }
                else
                {
                    suffix = new StringBuffer().append("x").append(slots[currentTab][i][1]).toString();
                }
                Renderer.drawString(suffix, x + width - 12, lineStep + 1 + (i - cursorArray[1]) * 25, 24, (cursorArray[0] == i) ? 0 : 3, 0);
            }
            else
            {
                drawItemIcon(stockIds[currentTab][i], x + 2, y + 4 + (i - cursorArray[1]) * 25, 0);
                byte stateColor = (byte)((cursorArray[0] == i) ? 0 : 3);
                Renderer.drawString(getItemName(stockIds[currentTab][i]), x + 20, lineStep + (i - cursorArray[1]) * 25, 0, stateColor, 0);
                String suffix = (currentTab == 2) ? "huy hiệu" : "金";
                Renderer.drawString(new StringBuffer().append(getPrice(currentTab, i, true)).append(suffix).toString(), x + width - 12, lineStep + 1 + (i - cursorArray[1]) * 25, 24, stateColor, 0);
            }
        }
    }

    public final void loadItemImages()
    {
        itemSheet = Tools.getInstance().loadImage("data/item");
        // The shared offset is zeroed before the region table is parsed.
        Tools.offset = 0;
        itemRegions = Tools.getInstance().readByteTable(Tools.getInstance().loadResource("data/item_m.d", -1));
    }
    
    /**
     * Icons are cut from itemSheet using the regions loaded by loadItemImages, so that must run
     * first.
     */
    public final void drawItemIcon(int itemId, int x, int y, int anchor)
    {
        int index = itemId;
        // Ids from 58 and 35 up map onto shared icon regions
        if (itemId >= 58)
        {
            // Eggs (58 and up) share the regions from 40, offset by the element of the species
            // they hatch into. Scrolls (35 to 57) share the regions from 34, offset by their
            // scrollLevels value, so a value of 2 gives region 36.
            index = 40 + speciesTable[hatchTable[0][itemId - 58]][6];
        }
        else if (itemId >= 35)
        {
            index = 34 + scrollLevels[itemId - 35];
        }
        Renderer.getInstance().drawRegion(itemSheet, itemRegions[index][0], itemRegions[index][1], itemRegions[index][2], itemRegions[index][3], x, y, anchor, 0, this.iconSize);
    }
    
    /**
     * Builds the bag action popup into firstLines and opens it on the first line.
     */
    private void showActionMenu(int tabIndex, int itemIndex)
    {
        String menuLabel = "Trở về";
        byte itemId = slots[tabIndex][itemIndex][0];
        // Use is offered for tab 0 items that isUsable accepts, and for the chest and key (32, 33)
        // on any tab. Otherwise tab 2 scrolls offer Learn, and tab 3 eggs offer Hatch when the bag
        // was opened for hatching. Anything else offers only Back.
        if (((tabIndex != 0) && (itemId != 32) && (itemId != 33)) || !isUsable(itemId))
        {
            if (tabIndex == 2)
            {
                menuLabel = "Tìm hiểu#nTrở về";
            }
            else if ((mode == 2) && (tabIndex == 3))
            {
                menuLabel = "Đang ấp#nTrở về";
            }
        }
        else
        {
            menuLabel = "Sử dụng#nTrở về";
        }
        loadLines(menuLabel, 240, 0);
        cursor = 0;
    }
    
    /**
     * In battle, everything except 14 and 15 can be used. Outside battle, everything except 8 to
     * 11 can be used.
     */
    private boolean isUsable(int itemId)
    {
        if (mode == -1)
        {
            if ((itemId != 14) && (itemId != 15))
            {
                return true;
            }
        }
        else if ((itemId != 9) && (itemId != 10) && (itemId != 11) && (itemId != 8))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Acts on the chosen popup line by its label text, then clamps the list because the stock may
     * have shrunk.
     */
    private void handleActions()
    {
        if (Tools.getInstance().isVerticalPressed())
        {
            cursor = Tools.getInstance().cycle(cursor, 0, firstLines.length - 1);
        }
        if (Tools.getInstance().isOkPressed())
        {
            byte itemId = slots[menuTab][grid[0][0]][0];
            if (Tools.getInstance().equalsText(firstLines[cursor], "Sử dụng"))
            {
                switch (itemId)
                {
                    case 9:
                    case 10:
                    case 11:
                        // Capture items work only when mapType is 4 or 1.
                        if ((mapType == 4) || (mapType == 1))
                        {
                            // resetState begins the throw animation (command -19), and updateScene
                            // resolves the capture once the ball lands.
                            resetState();
                        }
                        else
                        {
                            showMessage("Trong hoàn cảnh đặc biệt, nó không thể bị bắt!", 1);
                            Tools.getInstance().messageDelay = 400;
                        }
                        break;
                    case 14:
                    case 15:
                        cursor = -1;
                        // Repel items work only while repelState is 0; state 1 means one is
                        // already active.
                        if (player.playerUnit.repelState == 0)
                        {
                            player.playerUnit.applyEffect(1, itemId);
                            showMessage(new StringBuffer().append("Sử dụng").append(getItemName(itemId)).append("，").append("Giành được").append("Hiệu ứng né tránh quái vật").toString(), 1);
                            removeStock(itemId, 1);
                        }
                        else if (player.playerUnit.repelState == 1)
                        {
                            showMessage("Có tác dụng tránh quái vật", 0);
                        }
                        break;
                    case 32:
                    case 33:
                        // A chest needs a key and a key needs a chest. Both are consumed before
                        // the roll.
                        if (findEntry(-2, (itemId == 32) ? 33 : 32, true) > 0)
                        {
                            removeStock(32, 1);
                            removeStock(33, 1);
                            int tier = 3;
                            byte i = 1;
                            byte lootId = -1;
                            byte roll;
                            // Tier roll: below 70 gives tier 0, below 85 tier 1, below 95 tier 2
                            // and the rest tier 3, that is 70, 15, 10 and 5 percent.
                            if ((roll = (byte)Tools.random(100)) < 70)
                            {
                                tier = 0;
                            }
                            else if (roll < 85)
                            {
                                tier = 1;
                            }
                            else if (roll < 95)
                            {
                                tier = 2;
                            }
                            roll = (byte)Tools.random(100);
                            // chestLoot[tier] holds (itemId, threshold) pairs with thresholds
                            // rising. The first threshold above the second roll picks the id just
                            // before it. If no threshold is above the roll, lootId stays -1 and the
                            // chest is empty.
                            for(; i < chestLoot[tier].length; i += 2)
                            {
                                if (roll < chestLoot[tier][i])
                                {
                                    lootId = chestLoot[tier][i - 1];
                                    break;
                                }
                            }
                            // Item 34 can be held only once, and a full stack of 99 also turns the
                            // find into an empty chest.
                            if ((lootId == 34) && (findEntry(-2, lootId, true) > 0))
                            {
                                lootId = -1;
                            }
                            else if ((lootId == -1) || (findEntry(-2, lootId, true) >= 99))
                            {
                                lootId = -1;
                            }
                            if (lootId != -1)
                            {
                                addStock(lootId, 1);
                                showMessage(new StringBuffer().append("đạt được:").append(getItemName(lootId)).append("x1").toString(), 0);
                            }
                            else
                            {
                                showMessage("Rương kho báu này trống rỗng.", 0);
                            }
                        }
                        else
                        {
                            showMessage(new StringBuffer().append("Không có").append((itemId == 32) ? "Chìa khóa, chìa khóa có thể được mua trong các cửa hàng." : "Rương kho báu, rương kho báu có cơ hội nhất định nhận được sau trận chiến.").toString(), 0);
                        }
                        cursor = -1;
                        break;
                    // Other items need a target pet. The list opens, and playerSide 15 makes its
                    // OK apply the item through applySelectedItem.
                    default:
                        openPetList();
                        playerSide = 15;
                        break;
                }
            }
            else if (Tools.getInstance().equalsText(firstLines[cursor], "Tìm hiểu"))
            {
                playerSide = 13;
                // Scroll ids sit 9 above their skill ids, so item 35 teaches skill 26.
                newSkill = (byte)(itemId - 9);
                openPetList();
            }
            else if (Tools.getInstance().equalsText(firstLines[cursor], "Đang ấp"))
            {
                // Eggs start at item 58, and addEgg receives the hatch table row. On success the
                // bag position is saved, because the row is gone.
                if (addEgg(itemId - 58))
                {
                    removeStock(itemId, 1);
                    counters[menuTab] = grid[0][0];
                    limits[menuTab] = grid[0][1];
                }
                else
                {
                    showMessage("Không còn chỗ trong trang trại", 0);
                }
                cursor = -1;
            }
            else
            {
                cursor = -1;
            }
            Tools.getInstance().clampCursor(grid[0], slotCounts[menuTab], visibleRows);
        }
        else if (Tools.getInstance().isCancelPressed())
        {
            cursor = -1;
        }
    }
    
    /**
     * Bag keys. With no popup, OK opens the action list, left and right switch tabs, up and down
     * scroll, and cancel leaves. With a popup open, handleActions takes over.
     */
    private void handleBagInput()
    {
        if (Tools.getInstance().isBusy())
        {
            return;
        }
        if (cursor == -1)
        {
            if (Tools.getInstance().isOkPressed() && (slotCounts[menuTab] > 0))
            {
                showActionMenu(menuTab, grid[0][0]);
            }
            else if (Tools.getInstance().isHorizontalPressed())
            {
                menuTab = Tools.getInstance().cycle(menuTab, 0, menuItems.length - 1);
                // Each tab keeps its own scroll: counters holds the selected row and limits the top
                // visible row. Vertical moves save them and tab switches restore them.
                grid[0][1] = limits[menuTab];
                grid[0][0] = counters[menuTab];
            }
            else if (Tools.getInstance().isCancelPressed())
            {
                // Side 9 returns to the pet list. Otherwise the place the bag was opened from
                // decides: from battle, back to the command row with the active pet reloaded; from
                // hatching, back to the egg menu; otherwise the game menu.
                if (playerSide == 9)
                {
                    playerSide = 5;
                    menuSelection = activeIndex;
                    menuSelection = 0;
                    openPetList();
                }
                else
                {
                    if (mode == -1)
                    {
                        playerSide = 1;
                        initMenuLabels();
                        loadNpcSprite(2, speciesSprites[party[0].attrs[0]][0], 1);
                        chestLoot = null;
                        return;
                    }
                    else if (mode == 2)
                    {
                        command = -10;
                        GameMidlet.refresh();
                        openEggMenu(0);
                    }
                    else
                    {
                        setSceneCode(0);
                        openGameMenu(2);
                        chestLoot = null;
                    }
                }
            }
            else if (Tools.getInstance().isVerticalPressed())
            {
                if (slotCounts[menuTab] > 0)
                {
                    Tools.getInstance().scrollSelection(grid[0], 0, slotCounts[menuTab], visibleRows);
                }
                counters[menuTab] = grid[0][0];
                limits[menuTab] = grid[0][1];
            }
        }
        else
        {
            handleActions();
        }
    }
    
    /**
     * Opens the pet keeper's menu. handleMenuSelect treats its labels differently while command is
     * 65.
     */
    public final void openKeeperMenu(int cursorIndex)
    {
        command = 65;
        loadLines("Cửa hàng#nĐưa ra#nRời đi", 240, 3);
        cursor = (byte)cursorIndex;
    }
    
    private void drawPetPanel()
    {
        Renderer.drawWindow(74, 112, 92, 136, 0);
        drawOptions(fourthLines, 97, 140, 46, 2, 0, cursor);
        Renderer.drawString("Giữ vật nuôi", 120, 114, 17, 1, 1);
        Renderer.getInstance().drawSoftKeys(true, true);
    }
    
    /**
     * Opens the hatch menu: playerSide 16 shows the choice list, and subState -2 is the browse
     * state of the egg view.
     */
    public final void openEggMenu(int cursorIndex)
    {
        command = 66;
        playerSide = 16;
        loadLines("Xem trứng#nChọn trứng#nRời đi", 240, 3);
        cursor = (byte)cursorIndex;
        subState = -2;
    }

    /**
     * Side 16 shows only the menu. In the egg view subState runs -2 while browsing, 1 while the
     * hatching animation plays once, 2 to 13 while the new pet is revealed in strips, and -1 when
     * its stats are shown. Empty slots show only a notice.
     */
    private void drawHatchPanel() {
        String string;
        if (this.playerSide == 16) {
            this.drawOptions(this.fourthLines, 63, 160 - 20 * (this.fourthLines.length >> 1), 114, 1, 0, this.cursor);
            return;
        }
        Renderer.getInstance().clear();
        this.drawFrame(this.backdropIndex, 1, 108, 0, 222);
        Renderer.drawString(new StringBuffer().append(this.cursor + 1).append("/").append(5).toString(), 10, 106, 36, 0, 2);
        Renderer.drawString(this.eggType(this.cursor) == -2 ? "V\u1ecb tr\u00ed n\u00e0y hi\u1ec7n \u0111ang b\u1ecf tr\u1ed1ng" : new StringBuffer().append(this.elementNames[this.speciesTable[this.hatchSpecies(this.cursor)][6]]).append("Tr\u1ee9ng th\u00fa c\u01b0ng").toString(), 20, 110, 0, 1, 0);
        if (this.eggType(this.cursor) != -2) {
            // The egg sprite loops except in subState 1, where the end of the single pass returns
            // true and loads the hatched species.
            if (this.subState < 2 && this.playAnimation(1, 1, this.anim, 177, 97, this.subState != 1, 0)) {
                this.loadNpcSprite(2, this.speciesSprites[this.hatchSpecies(this.cursor)][0], 1);
                this.subState = 2;
            } else if (this.subState > 1 && this.subState < 14) {
                this.drawSweep(this.speciesSprites[this.hatchSpecies(this.cursor)][1], 1, 177, 97, 80, 77, 15, this.subState - 2, 0);
                if (++this.subState == 14) {
                    this.subState = -1;
                }
                // After the reveal, anim points at the species' idle action, so subState -1 draws
                // the hatched pet.
                this.anim = (byte)(this.speciesSprites[this.hatchSpecies(this.cursor)][1] * 3);
            }
            if (this.subState != -1) {
                this.progressText = new StringBuffer().append(this.eggValue(this.cursor, 1)).append("/").append(this.eggValue(this.cursor, 3)).toString();
                // Progress is drawn as current over required, against a 178-pixel track.
                Renderer.getInstance().drawProgressBar(20, 148, 180, Tools.getInstance().scale(this.eggValue(this.cursor, 1), 178, this.eggValue(this.cursor, 3)), Tools.getInstance().scale(this.eggValue(this.cursor, 1), 178, this.eggValue(this.cursor, 3)), 2);
                // Centred on the bar, assuming 8 pixels per character.
                Renderer.getInstance().drawNumber(this.progressText, 20 + (180 - 8 * this.progressText.length() >> 1), 154, 0, 0);
                string = this.eggValue(this.cursor, 1) == this.eggValue(this.cursor, 3) ? "\u1ea4p tr\u1ee9ng xong" : "\u1ea4p tr\u1ee9ng...";
                Renderer.drawString(string, 110, 154, 17, 3, 1);
                Renderer.drawString("V\u1eadt li\u1ec7u c\u1ea7n thi\u1ebft \u0111\u1ec3 \u1ea5p", 110, 188, 17, 3, 1);
                this.drawEvoRequirements(this.hatchSpecies(this.cursor), 25, 214, 23);
            } else {
                // The stat labels from loadStatLines replace the progress view once the pet is
                // revealed.
                Renderer.getInstance().drawLabels(this.firstLines, 26, 150, 0, 3, 25, 3, 0);
                Renderer.getInstance().drawLabels(this.secondLines, 126, 150, 0, 3, 25, 3, 0);
                Renderer.drawString("C\u1ea5p:", 58, 233, 0, 3, 1);
                this.drawItemIcon(this.speciesTable[this.hatchSpecies(this.cursor)][5], 99, 238, 0);
            }
            if (this.eggValue(this.cursor, 1) == this.eggValue(this.cursor, 3)) {
                string = "Nh\u1ea5n ph\u00edm 5 \u0111\u1ec3 ho\u00e0n t\u1ea5t qu\u00e1 tr\u00ecnh \u1ea5p";
                Renderer.drawString(string, 20, 279, 0, 0, 0);
            }
        }
        if (this.subState == -2) {
            Renderer.getInstance().drawArrows(120, 120, 114, true, true);
        }
        Renderer.getInstance().drawSoftKeys(false, this.subState != -1);
    }

    /**
     * Hatch keys. Side 16 handles the menu. The egg view handles browsing, starting a hatch and
     * collecting the result.
     */
    private void handleHatchInput() {
        String string;
        if (Tools.getInstance().isBusy()) {
            return;
        }
        if (this.playerSide == 16) {
            if (Tools.getInstance().isVerticalPressed()) {
                this.cursor = Tools.getInstance().cycle(this.cursor, 0, this.fourthLines.length - 1);
                return;
            }
            if (Tools.getInstance().isOkPressed()) {
                string = this.fourthLines[this.cursor].toString();
                if (Tools.getInstance().equalsText(string, "Xem tr\u1ee9ng")) {
                    this.playerSide = 17;
                    this.cursor = 0;
                    // The egg sprite goes into slot 1, which the egg view animates.
                    this.loadNpcSprite(0, 56, 1);
                    // For an empty slot, backdropIndex holds the slot index. Otherwise it holds the pet's
                    // field 6, and anim is offset from it by 23.
                    if (this.eggType(this.cursor) == -2) {
                        this.backdropIndex = this.cursor;
                        return;
                    }
                    this.backdropIndex = this.speciesTable[this.hatchSpecies(this.cursor)][6];
                    this.anim = (byte)(this.backdropIndex + 23);
                    return;
                }
                if (Tools.getInstance().equalsText(string, "Ch\u1ecdn tr\u1ee9ng")) {
                    // mode 2 opens the bag on the egg tab, so Hatch appears in its popup.
                    this.mode = 2;
                    this.openBag(3);
                    return;
                }
                if (Tools.getInstance().equalsText(string, "R\u1eddi \u0111i")) {
                    this.exitHatch();
                    return;
                }
            } else if (Tools.getInstance().isCancelPressed()) {
                this.exitHatch();
                return;
            }
        } else {
            string = "Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y";
            // Left and right step through the five slots while browsing.
            if (this.subState == -2 && Tools.getInstance().isHorizontalPressed()) {
                this.cursor = Tools.getInstance().cycle(this.cursor, 0, 4);
                if (this.eggType(this.cursor) == -2) {
                    this.backdropIndex = this.cursor;
                    return;
                }
                this.backdropIndex = this.speciesTable[this.hatchSpecies(this.cursor)][6];
                this.anim = (byte)(this.backdropIndex + 23);
                return;
            }
            if (Tools.getInstance().isOkPressed()) {
                if (this.eggType(this.cursor) == -2) {
                    return;
                }
                // A finished egg hatches only with room for another pet and with the species'
                // evolveRules materials on hand.
                if (this.subState == -2 && this.eggValue(this.cursor, 1) == this.eggValue(this.cursor, 3)) {
                    if (this.storageSize == this.storageLimit && this.partySize == this.partyLimit) {
                        this.showMessage(string, 0);
                        return;
                    }
                    // A result of 0 from canEvolve lets the hatch go ahead. The stats panel
                    // is built before consumeMaterials runs.
                    if (this.canEvolve(this.hatchSpecies(this.cursor)) == 0) {
                        this.anim = (byte)(this.backdropIndex + 28);
                        this.subState = 1;
                        this.loadStatLines(this.hatchSpecies(this.cursor), 1);
                        this.consumeMaterials(this.hatchSpecies(this.cursor));
                        return;
                    }
                    this.showMessage("Kh\u00f4ng \u0111\u1ee7 nguy\u00ean li\u1ec7u \u0111\u1ec3 \u1ea5p", 0);
                    return;
                }
                // Confirming the revealed stats adds the pet at the egg's level, frees the slot
                // and reloads the egg sprite for browsing.
                if (this.subState == -1) {
                    this.subState = -2;
                    this.addPet(this.hatchSpecies(this.cursor), this.hatchLevel(this.cursor), -2, -1);
                    this.removeEgg(this.cursor);
                    this.loadNpcSprite(0, 56, 1);
                    return;
                }
            } else {
                if (this.subState != -2 || !Tools.getInstance().isCancelPressed()) return;
                this.exitHatch();
                return;
            }
        }
    }

    /**
     * Leaves hatching for the field, drops the egg sprite and refreshes the map objects that show
     * eggs.
     */
    public final void exitHatch() {
        command = -10;
        this.unitAnims[1] = null;
        this.updateAssignments(1);
    }

    /**
     * Fills the two label columns with a species' stats at the given level: base plus growth times
     * level / 10. Example: base hp 40 and growth 25 at level 1 give 40 + 2 = 42.
     */
    private void loadStatLines(int petId, int level) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new StringBuffer().append("Hp : ").append(this.speciesTable[petId][0] + this.speciesTable[petId][7] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("Mp : ").append(this.speciesTable[petId][1] + this.speciesTable[petId][8] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("Ph\u00e1t tri\u1ec3n : ").append(this.speciesTable[petId][12]).toString());
        this.loadLines(stringBuffer.toString(), 240, 0);
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append(new StringBuffer().append("S\u1ee9c m\u1ea1nh : ").append(this.speciesTable[petId][3] + this.speciesTable[petId][10] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("Ph\u00f2ng th\u1ee7 : ").append(this.speciesTable[petId][4] + this.speciesTable[petId][11] * level / 10).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("T\u1ed1c \u0111\u1ed9 : ").append(this.speciesTable[petId][2] + this.speciesTable[petId][9] * level / 10).toString());
        this.loadLines(stringBuffer.toString(), 240, 1);
    }

    // Phase 0 clears the slot-to-object links; any other phase shows or hides each linked object by slot occupancy.
    public final void updateAssignments(int phase) {
        if (null == this.eggObjects) {
            this.eggObjects = new byte[5];
        }
        int slot = 0;
        if (phase == 0) {
            while (slot < this.eggObjects.length) {
                this.eggObjects[slot] = -1;
                ++slot;
            }
        } else {
            while (slot < this.eggObjects.length) {
                if (this.eggObjects[slot] != -1) {
                    if (this.eggType(slot) != -2) {
                        // An occupied slot sets props[4] to 1 and props[7] to 17 plus the element
                        // of the species it will hatch; an empty slot gets props[4] 0.
                        this.player.objectLayers[0][this.eggObjects[slot]].props[4] = 1;
                        this.player.objectLayers[0][this.eggObjects[slot]].props[7] = (byte)(17 + this.speciesTable[this.hatchSpecies(slot)][6]);
                    } else {
                        this.player.objectLayers[0][this.eggObjects[slot]].props[4] = 0;
                    }
                }
                ++slot;
            }
        }
    }

    /**
     * Book list screen: the explored share, the element page name, the captured count, five page
     * tabs and the carousel.
     */
    private void drawExploreScreen() {
        Renderer.getInstance().clear();
        this.drawFrame(24, 25);
        // flags[102] over 102 gives a per mille value, so 51 gives 500, shown as a percentage.
        Renderer.drawString(new StringBuffer().append("Kh\u00e1m ph\u00e1").append(Tools.getInstance().formatPermille(this.flags[102] * 1000 / 102)).append("%").toString(), 228, 25, 24, 3, 1);
        Renderer.drawString(this.elementNames[this.bookPage].toString(), 28, 25, 0, 1, 2);
        Renderer.drawString(new StringBuffer().append("Lo\u1ea1i b\u1eaft").append(this.flags[103]).append("/").append(100).toString(), 120, 317, 33, 3, 1);
        for (byte page = 0; page < 5; ++page) {
            // The current page's icon is the variant 5 positions higher.
            Renderer.getInstance().drawIcon(page + (this.bookPage == page ? 5 : 0), 214 * (page + 1) / 6 + 18, 12, 6, 0);
        }
        this.drawMonsterList(32, 44, 190, 24, this.visibleRows, this.count, this.grid[0]);
        this.drawMonsterList(32, 44, 190, 24, this.visibleRows, this.count, this.grid[0]);
        Renderer.getInstance().drawArrows(130, 12, 101, true, true);
        // The confirm key shows only for entries with a nonzero flag, the same test handleBookInput
        // uses before openBookEntry.
        Renderer.getInstance().drawSoftKeys(this.flags[this.currentEntryId()] != 0, true);
    }

    private void drawFrame(int width, int border) {
        Renderer.getInstance().fillColorRect(0, 0, border, width, 320 - 2 * border);
        screenGraphics.fillRect(0, 0, 240, border);
        screenGraphics.fillRect(0, 320 - border, 240, border);
        screenGraphics.fillRect(0, border - 2, 240, border);
        Renderer.getInstance().fillColorRect(15400191, 2, border, width - 4, 320 - 2 * border);
        screenGraphics.fillRect(0, 2, 240, border - 4);
        screenGraphics.fillRect(0, 320 - border + 2, 240, border - 4);
        screenGraphics.fillRect(width, border, 240, border - 4);
        Renderer.getInstance().fillArc(5422575, -25, 141, 50, 70, 270, 180);
        Renderer.getInstance().drawIcon(31, 2, 176, 36, 0);
        Renderer.getInstance().drawIcon(31, 2, 176, 0, 6);
        Renderer.getInstance().drawIcon(68, 0, 0, 0, 0);
        Renderer.getInstance().drawIcon(68, 0, 320, 36, 6);
    }

    /**
     * Carousel list. The entry in row r is cursor[1] + r, wrapping to 0 past count, so the list
     * loops. The highlight stays at row cursor[0] while the entries move under it.
     */
    private void drawMonsterList(int x, int y, int width, int rowHeight, int rows, int total, byte[] cursor) {
        int top = y;
        Renderer.fillBar(x + 19 + 2, y + this.scrollOffset / 8 + cursor[0] * rowHeight - 2, width - 19 - 2, rowHeight + 2, 4);
        // The clip hides the first and last rows, so the partly scrolled edge rows do not show.
        screenGraphics.setClip(0, y + rowHeight, 240, (rows - 2) * rowHeight);
        int row = 0;
        int entry = cursor[1];
        while (row < rows) {
            int indent;
            if (entry >= this.count) {
                entry = 0;
            }
            // Rows next to the highlight are indented 15 and the highlighted row 23, so the list
            // bulges around the selection.
            if (row == cursor[0] - 1) {
                indent = 15;
            } else if (row == cursor[0]) {
                indent = 23;
            } else if (row == cursor[0] + 1) {
                indent = 15;
            } else {
                indent = 0;
            }
            // While a slide runs (slideStep below 6), rowTemplate gives the indents between the
            // old and the new bulge.
            if (this.slideStep < 6) {
                if (this.scrollDir == 0 && row > cursor[0] - 3 && row < cursor[0] + 2) {
                    indent = this.rowTemplate[row - cursor[0] + 2][this.slideStep];
                } else if (this.scrollDir == 1 && row > cursor[0] - 2 && row < cursor[0] + 3) {
                    indent = this.rowTemplate[row - cursor[0] + 5][this.slideStep];
                }
            }
            // Icon 25 marks a captured species (flag 2) and icon 48 any other.
            Renderer.getInstance().drawIcon(this.flags[this.bookPages[this.bookPage][entry]] == 2 ? 25 : 48, x + indent - 12, top - this.scrollOffset + row * rowHeight + 4, 24, 0);
            // Colour 0 is the settled highlight, 3 a seen species and -1 an unseen one, whose name
            // is also hidden.
            int color = (cursor[0] == row && this.scrollOffset == 0 ? 0 : (this.flags[this.bookPages[this.bookPage][entry]] != 0 ? 3 : -1));
            // Numbers are padded to two digits, so entry 4 on a page starting at 0 shows 05.
            Renderer.drawString(new StringBuffer().append(this.pageStartNumber + entry + 1 < 10 ? "0" : "").append(this.pageStartNumber + entry + 1).append(" ").append(this.flags[this.bookPages[this.bookPage][entry]] != 0 ? this.getPetName(this.bookPages[this.bookPage][entry]) : "V\u1eadt nu\u00f4i kh\u00f4ng x\u00e1c \u0111\u1ecbnh").toString(), x + indent, top - this.scrollOffset + row * rowHeight, 0, color, 0);
            Renderer.drawString(this.sourceText(this.petLocations[this.bookPages[this.bookPage][entry]][0]), x + indent + 152, top - this.scrollOffset + row * rowHeight, 24, color, 0);
            ++row;
            ++entry;
        }
        Renderer.drawString(new StringBuffer().append(this.pageStartNumber + this.currentIndex() + 1 < 10 ? "0" : "").append(this.pageStartNumber + this.currentIndex() + 1).toString(), 1, top + cursor[0] * rowHeight + 1, 0, 0, 2);
        // Each frame the offset settles by 4 pixels and the slide by 1 step.
        this.scrollOffset = Tools.getInstance().approach(this.scrollOffset, 0, 4, false);
        this.slideStep = Tools.getInstance().approach(this.slideStep, 6, 1, false);
        Renderer.getInstance().drawScrollBar(x + width + 5, y + 20 + 10, (rows - 2) * 23 - 4, cursor[1], total, false);
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Only -1 to -5 have their own elementNames; every other value, including any location id of 0 or
     * more, gets the last label.
     */
    private String sourceText(int status) {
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
        // grid[0][0] is the highlighted row and grid[0][1] is the entry drawn in the top
        // row, so their sum is the entry index. It wraps only once, so it needs a sum below twice
        // count. Example: 10 entries, row 5, top 8 gives 13, which wraps to 3.
        if ((index = (byte)(this.grid[0][0] + this.grid[0][1])) >= this.count) {
            index = (byte)(index - this.count);
        }
        return index;
    }

    /**
     * Species id under the highlight on the current book page.
     */
    private byte currentEntryId() {
        return this.bookPages[this.bookPage][this.currentIndex()];
    }

    /**
     * Book keys: OK opens a seen entry, cancel leaves, left and right turn pages, and up and down
     * scroll.
     */
    public final void handleBookInput() {
        if (Tools.getInstance().isBusy()) {
            return;
        }
        if (Tools.getInstance().isOkPressed()) {
            if (this.flags[this.currentEntryId()] != 0) {
                this.openBookEntry(this.currentEntryId());
            }
        } else if (Tools.getInstance().isCancelPressed()) {
            // Dropping bookPages here makes openBook load and parse the book data again on the
            // next entry.
            this.bookResource = null;
            this.bookPages = null;
            this.setSceneCode(0);
            this.openGameMenu(3);
        } else if (Tools.getInstance().isHorizontalPressed()) {
            this.bookPage = Tools.getInstance().cycle(this.bookPage, 0, 4);
            this.pageStartNumber = 0;
            if (this.bookPage > 0) {
                // pageStartNumber is the total length of all earlier pages, so shown numbers continue
                // across pages. Example: pages of 20 and 18 entries make page 2 start at 39.
                for (int page = 0; page < this.bookPage; ++page) {
                    this.pageStartNumber += this.bookPages[page].length;
                }
            }
            this.count = (byte)this.bookPages[this.bookPage].length;
            // Setting the top entry to count minus the row makes currentIndex wrap to exactly
            // 0, so a new page opens on its first entry. Example: 12 entries, row 5 gives top 7,
            // and 5 + 7 = 12 wraps to 0.
            this.grid[0][1] = (byte)(this.count - this.grid[0][0]);
        } else {
            if (Tools.getInstance().isVerticalPressed()) {
                // Up and down move the top entry, not the highlight, so the list scrolls beneath a
                // fixed row. The ±24 offset and slideStep 0 start the slide animation.
                this.grid[0][1] = Tools.getInstance().cycle(this.grid[0][1], 0, this.count - 1);
                this.scrollOffset = (short)(Tools.getInstance().isUpPressed() ? 24 : -24);
                this.slideStep = 0;
                this.scrollDir = (byte)(Tools.getInstance().isUpPressed() ? 1 : 0);
            }
        }
    }

    /**
     * Opens the book list, loading its table only if it is missing. reset starts on page 0 with
     * the highlight fixed on row 5.
     */
    private void openBook(boolean reset) {
        command = 68;
        if (null == this.bookPages) {
            byte[] data = Tools.getInstance().loadResource("data/book.d", -1);
            // offset is reset before parsing so the table is read from byte 0 of the freshly
            // loaded data.
            Tools.offset = 0;
            this.bookPages = Tools.getInstance().readByteTable(data);
        }
        if (reset) {
            this.pageStartNumber = 0;
            this.bookPage = 0;
            this.scrollDir = 0;
            this.slideStep = 6;
            this.scrollOffset = 0;
            this.count = (byte)this.bookPages[this.bookPage].length;
            // Row 5 of the 11 visible rows keeps the selection near the middle of the carousel.
            this.grid[0][0] = 5;
            this.grid[0][1] = (byte)(this.count - this.grid[0][0]);
        }
        this.visibleRows = 11;
    }

    /**
     * Opens a book entry and loads its species sprite into slot 1.
     */
    private void openBookEntry(int entryId) {
        command = 67;
        this.loadNpcSprite(2, this.speciesSprites[entryId][0], 1);
    }

    /**
     * Detail page for one species: its name with its capture state, the sprite, where it lives,
     * its evolution materials and its description.
     */
    private void drawMonsterDetail(int entryId) {
        Renderer.getInstance().clear();
        Renderer.drawWindow(1, 2, 238, 318, 0);
        Renderer.fillBar(24, 6, 184, 24, 4);
        Renderer.fillBar(12, 35, 100, 90, 1);
        Renderer.fillBar(43, 129, 187, 96, 1);
        Renderer.fillBar(12, 129, 23, 96, 3);
        Renderer.fillBar(12, 235, 218, 82, 2);
        Renderer.getInstance().drawSoftKeys(false, true);
        Renderer.getInstance().drawIcon(this.bookPage + 5, 14, 37, 0, 0);
        Renderer.drawString(new StringBuffer().append(this.getPetName(entryId)).append("\uff08").append(this.flags[entryId] == 2 ? "\u0110\u00e3 ch\u1ee5p" : "Kh\u00f4ng \u0111\u01b0\u1ee3c thu th\u1eadp").append("\uff09").toString(), 120, 6, 17, 0, 0);
        // The frame is the sprite base times 3 plus anim. anim goes back to 0 when
        // playAnimation returns true.
        if (this.playAnimation(1, 1, this.speciesSprites[entryId][1] * 3 + this.anim, 62, 115, this.anim != 1, 0)) {
            this.anim = 0;
        }
        Renderer.drawString("V\u1ecb tr\u00ed kh\u00e1m ph\u00e1", 117, 35, 0, 1, 1);
        // A petLocations row that starts with a negative code lists no maps.
        if (this.petLocations[entryId][0] > -1) {
            for (byte index = 0; index < this.petLocations[entryId].length; ++index) {
                Renderer.drawString(this.mapNames[this.petLocations[entryId][index]].toString(), 117, 35 + 20 * (index + 1), 0, 1, 0);
            }
        } else {
            Renderer.drawString("kh\u00f4ng x\u00e1c \u0111\u1ecbnh", 117, 55, 0, 1, 0);
        }
        Renderer.drawString("\u8fdb", 23, 145, 17, 3, 1);
        Renderer.drawString("\u5316", 23, 177, 17, 3, 1);
        Renderer.getInstance().drawListBackground(3, 43, 135, 187, 3, 28, 0, -1, 4, 2);
        byte index = 2;
        int line = 0;
        // From index 2, evolveRules holds (id, count) pairs, so the three lines read pairs 2/3, 4/5
        // and 6/7. A missing pair prints an empty text.
        while (index < 7) {
            Renderer.drawString(new StringBuffer().append("v\u1eadt ch\u1ea5t:").append(this.evolveRules[entryId].length != 0 && index < this.evolveRules[entryId].length ? new StringBuffer().append(this.getItemName(this.evolveRules[entryId][index])).append(" x").append(this.evolveRules[entryId][index + 1]).toString() : "").toString(), 49, 137 + 28 * line, 0, 3, 0);
            index += 2;
            ++line;
        }
        this.drawWrapped(this.getPetDescription(entryId), 120, 236, 12, 3);
        // Every 51 frames anim is set to 1 and the counter restarts.
        if (++this.blinkTimer > 50) {
            this.blinkTimer = 0;
            this.anim = 1;
        }
    }

    /**
     * Pet list page: the selected pet's sprite, level, element and experience bar, its stats and
     * loyalty bar, its description, and the scrolling name list.
     */
    private void drawPartyScreen(Pet[] pets) {
        Renderer.getInstance().clear();
        Renderer.drawWindow(1, 2, 238, 318, 0);
        Renderer.fillBar(6, 11, 118, 116, 1);
        // Each pet access through grid[0][0] is guarded by count, so an empty list draws
        // only frames.
        if (this.count != 0) {
            // The top bar is experience (bar type 2) measured against expToNextLevel.
            this.drawUnit(pets[this.grid[0][0]], 36, 5, 74, 2, 2, pets[this.grid[0][0]].vitals[4]);
            Renderer.getInstance().drawNumber(new StringBuffer().append(pets[this.grid[0][0]].attrs[2]).append("\u7ea7").toString(), 8, 15, 0, 0);
            Renderer.getInstance().drawIcon(pets[this.grid[0][0]].attrs[3] + 5, 15, 16, 17, 0);
            if (this.playAnimation(1, 1, this.speciesSprites[pets[this.grid[0][0]].attrs[0]][1] * 3 + this.anim, 61, 111, this.anim != 1, 0)) {
                this.anim = 0;
            }
        }
        Renderer.fillBar(6, 143, 228, 172, 1);
        Renderer.getInstance().fillPanel(14, 153, 212, 28, 3);
        Renderer.getInstance().fillPanel(14, 269, 212, 28, 3);
        if (this.count != 0) {
            this.drawTicker(this.getPetDescription(pets[this.grid[0][0]].attrs[0]), 271, 14, 0, 1, 2);
            this.drawUnitBar(pets[this.grid[0][0]], 8, 129);
            Renderer.drawString(this.elementNames[pets[this.grid[0][0]].attrs[3]].toString(), 31, 155, 0, 0, 1);
            if (pets[this.grid[0][0]].attrs[5] == 0) {
                Renderer.drawString("Kh\u00f4ng th\u1ec3 ph\u00e1t tri\u1ec3n", 121, 155, 0, 0, 1);
            } else {
                Renderer.drawString(new StringBuffer().append("C\u00f3 th\u1ec3 ph\u00e1t tri\u1ec3n").append(pets[this.grid[0][0]].attrs[5]).append("\u6b21").toString(), 121, 155, 0, 0, 1);
            }
        }
        this.drawPartyHeader(pets, (short)6, (short)143);
        if (this.count != 0) {
            this.drawPetList(pets, 183, 13, this.visibleRows, this.count, this.grid[0]);
        }
        Renderer.getInstance().drawScrollBar(223, 12, 122, this.grid[0][0], this.count, true);
        // Capacity shown is the stored one in state 6 and the carried one otherwise.
        Renderer.getInstance().drawNumber(new StringBuffer().append(this.count).append("/").append(this.playerSide == 6 ? this.storageLimit : this.partyLimit).toString(), 200, 12, 0, 0);
        // The menu is drawn only while an item is selected, and the popup only when confirmMode is
        // 1.
        if (this.cursor != -1) {
            this.drawOptions(this.fourthLines, 101, 30, 57, 2, 0, this.cursor);
            if (this.confirmMode == 1) {
                this.drawBox(this.message, 140, 0);
            }
        }
        Renderer.getInstance().drawSoftKeys(this.count != 0, true);
    }

    /**
     * Stat rows: label columns from firstLines and secondLines, values from thirdLines, the hp and
     * mp bars, and the icon for attrs[4].
     */
    private void drawPartyHeader(Pet[] pets, short x, short y) {
        Renderer.getInstance().drawLabels(this.firstLines, x + 18, y + 44, 0, 3, 23, 3, 0);
        Renderer.getInstance().drawLabels(this.secondLines, x + 135, y + 44, 0, 3, 23, 3, 0);
        if (this.count != 0) {
            Renderer.getInstance().drawLabels(this.thirdLines, x + 135 + 38, y + 44, 0, 3, 23, -1, 0);
            this.drawUnit(pets[this.grid[0][0]], x + 20 + 38, y + 56, 48, 0, 0, pets[this.grid[0][0]].vitals[0]);
            this.drawUnit(pets[this.grid[0][0]], x + 20 + 38, y + 56 + 20 + 3, 48, 1, 0, pets[this.grid[0][0]].vitals[1]);
            this.drawItemIcon(pets[this.grid[0][0]].attrs[4], x + 20 + 38, y + 70 + 23, 0);
        }
    }

    /**
     * Names are drawn from the top index cursor[1], and the selected row gets a panel behind it.
     * The icon above the list is drawn except for storage.
     */
    private void drawPetList(Pet[] pets, int x, int y, int visible, int end, byte[] cursor) {
        int i = cursor[1];
        
        if (playerSide != 6) {
            Renderer.getInstance().drawIcon(34, x - 38 - 5, y + 2, 24, 0);
        }
        //宠物名称
        for (i = cursor[1]; i < cursor[1] + visible && i < end; i++) {
            if (cursor[0] == i) {
                Renderer.getInstance().fillPanel(x - 38, y + (i - cursor[1]) * 24, 76, 21, 1);
            }
            Renderer.drawString(getPetName(pets[i].attrs[0]), x, y + (i - cursor[1]) * 24, 17, cursor[0] == i ? 0 : 1, 1);
        }
    }

    private void drawSkillList(int x, int y, int w, int h, int maxRows, byte[] cursor) {
        int i = cursor[1];
        
        Renderer.getInstance().drawListBackground(maxRows, x, y, w, 3, h, 0, cursor[0] - cursor[1], 4, 2);
        // skillList[8] is the count, so at most 8 entries are listed. Icon 50 marks ids above 25,
        // and the Mp cost from skillParams[id][1] is shown only for ids up to 30; higher ids show
        // the passive label.
        for (i = cursor[1]; i < cursor[1] + maxRows && i < skillList[8]; i++) {
            Renderer.getInstance().drawIcon(skillList[i] > 25 ? 50 : 51, x + 8, y + 8 + (i - cursor[1]) * h, 0, 0);
            Renderer.drawString(getSkillName(skillList[i]), x + 21, y + 1 + (i - cursor[1]) * h, 0, cursor[0] == i ? 0 : 3, 0);
            Renderer.drawString(skillList[i] <= 30 ? new StringBuffer().append(skillParams[skillList[i]][1]).append("Mp").toString()
                    : "th\u1ee5 \u0111\u1ed9ng" /* "thụ động" */, x + w - 8, y + 1 + (i - cursor[1]) * h, 24, cursor[0] == i ? 0 : 3, 0);
        }
    }

    private void drawTraitList(Pet pet, int x, int y, int w, int h, int maxRows, byte[] cursor) {
        int i = 0;
        
        Renderer.getInstance().drawListBackground(maxRows, x, y, w, 3, h, 0, cursor[0] - cursor[1], 4, 2);
        for (i = 0; i < 2; i++) {
            // Row 0 is always drawn; row 1 only when attrs[17] holds an entry.
            if (i <= 0 || pet.attrs[16 + i] >= 1) {
                Renderer.getInstance().drawIcon(49, x + 8, y + 8 + (i - this.grid[0][1]) * h, 0, 0);
                Renderer.drawString(getTraitName(pet.attrs[16 + i]), x + 21, y + 1 + (i - this.grid[0][1]) * h, 0, cursor[0] == i ? 0 : 3, 0);
            }
        }
    }

    /**
     * Skill page: tab 0 lists skills with their mp costs and tab 1 the traits. The pet slides in
     * as slideX and slideY step to 0 from the values openDetailPage set.
     */
    private void drawSkillMenu(Pet pet) {
        Renderer.getInstance().clear();
        
        drawFrame(backdropIndex, 1, 54 * 2, 0, 216);
        Renderer.fillBar(120 + (cursor == 0 ? -92 : 15), 111, 76, 22, 4);
        Renderer.drawString("K\u1ef9 n\u0103ng chung" /* "Kỹ năng chung" */, 120 - 19, 111, 24, cursor == 0 ? 0 : 1, 0);
        Renderer.drawString("N\u0103ng l\u1ef1c K\u1ef9 n\u0103ng" /* "Năng lực Kỹ năng" */, 120 + 19, 111, 0, cursor == 0 ? 1 : 0, 0);
        
        //我方宠物动画
        if (playAnimation(1, 1, speciesSprites[pet.attrs[0]][1] * 3 + anim, 177 - slideX, 97 - (slideY), anim != 1, 0)) {
            anim = 0;
        }
        
        slideX = Tools.getInstance().step(slideX, 3, false);
        slideY = Tools.getInstance().step(slideY, 3, false);
        
        //技能名称列表
        //我方宠物选中的技能名称，显示消耗Mp值
        if (cursor == 0) {
            drawSkillList(8, 140, 211, 26, 5, grid[0]);
            if (skillList[grid[0][0]] != -1) {
                drawScrollingText(skillDescriptions[skillList[grid[0][0]]].toString(), 11, 278, 23, 0, 1, 2);
            }
        } else {
            drawTraitList(pet, 8, 140, 211, 26, 5, grid[0]);
            // A trait description is read only for a positive trait id in the highlighted row.
            if (pet.attrs[16 + grid[0][0]] > 0) {
                drawScrollingText(traitDescriptions[pet.attrs[16 + grid[0][0]]].toString(), 11, 278, 23, 0, 1, 2);
            }
        }
        // The scroll bar length is the skill count, or 2 or 1 traits depending on the highlighted
        // row's id.
        Renderer.getInstance().drawScrollBar(225, 141, 158, grid[0][0], cursor == 0 ? skillList[8] : (pet.attrs[16 + grid[0][0]] > 0 ? 2 : 1), true);
        
        if (playerSide != 13) {
            Renderer.getInstance().drawArrows(120, 120, 114, true, true);
        }

        // The confirm key is offered only while a scroll is being learned (side 13).
        Renderer.getInstance().drawSoftKeys(playerSide == 13, true);
    }

    /**
     * 统一界面背景框架
     */
    private void drawFrame(int bgIndex, int x, int y, int h, int panelWidth) {
        // Common layout: the backdrop image, a window from y, a content box of panelWidth below
        // the tab row shifted down by h, and the description strip at y 278.
        Renderer.getInstance().drawImage(backdrops[bgIndex], 0, 0, 0);
        Renderer.drawWindow(x, y, 240 - x * 2, 320 - y, 0);
        int contentLeft = x + 5;
        int contentTop = y + 20 + 7 + h;
        int contentHeight = 320 - y - 36 - h;
        Renderer.fillBar(contentLeft, contentTop, panelWidth, contentHeight, 1);
        Renderer.getInstance().fillPanel(x + 7, 278, panelWidth - 4, 24, 3);
    }

    private void handleSkillKeys() {
        if (Tools.getInstance().isOkPressed() && playerSide == 13) {
            // Skills with id 25 or below cannot be overwritten. Otherwise the pending skill goes
            // into the slot holding the selected skill, and any non-match goes to attrs[15].
            if (skillList[grid[0][0]] <= 25) {
                showMessage("K\u1ef9 n\u0103ng n\u00e0y kh\u00f4ng th\u1ec3 thay th\u1ebf!"/* "Kỹ năng này không thể thay thế!" */, 0);
                return;

            }
            if (skillList[grid[0][0]] == party[menuSelection].attrs[14]) {
                party[menuSelection].attrs[14] = newSkill;
            } else {
                party[menuSelection].attrs[15] = newSkill;
            }
            onSkillLearned(party[menuSelection]);
            return;
        }
        
        // Cancel returns to the list at the position openDetailPage saved.
        if (Tools.getInstance().isCancelPressed()) {
            grid[0][1] = menuTab;
            grid[0][0] = menuSelection;
            
            detailPage = 0;
            cursor = -1;
            
            return;
        }

        // Left and right switch between skills and traits, except while a skill to replace is
        // being chosen.
        if (Tools.getInstance().isHorizontalPressed() && playerSide != 13) {
            cursor ^= 1;
            
            grid[0][0] = grid[0][1] = 0;
            
            return;
        }
        
        //切换宠物技能选择
        if (Tools.getInstance().isVerticalPressed()) {
            keyTimer = 120;
            
            //我方技能选择
            if (cursor == 0) {
                Tools.getInstance().scrollSelection(grid[0], 0, skillList[8], 5);
                return;
            }
            // The second row exists only when attrs[17] > 0, so up/down toggles between rows 0 and
            // 1 and does nothing when there is a single row. With playerSide 6 the pet is read
            // from reserve instead of party.
            if (playerSide == 6) {
                if (storage[menuSelection].attrs[17] > 0) {
                    grid[0][0] ^= 1;
                }
            } else {
                if (party[menuSelection].attrs[17] > 0) {
                    grid[0][0] ^= 1;
                }
            }
        }
    }

    /**
     * mode 0 is the level-up page and mode 1 the evolution page. In mode 1 with subState above 0
     * the evolution plays: the effect in slot 5 runs to its end, the new sprite loads, subStates 2
     * to 13 reveal it in strips, and an announcement follows.
     */
    public final void drawPetDetail(int mode, int index, boolean isPlayer) {
        Renderer.getInstance().clear();
        
        drawFrame(backdropIndex, 1, 54 * 2, 5, 223);
        if (mode == 1 && subState > 0) {
            if (subState == 1 && playEffectFrame(5, 5, 6, 177 , 97, 0)) {
                //加载技能的动画数据
                loadNpcSprite(2, speciesSprites[party[index].attrs[0]][0], 1);

                subState = 2;
            } else if (subState > 1 && subState < 14) {
                drawSweep(speciesSprites[party[index].attrs[0]][1], mode, 177, 97, 80, 77, 15, subState - 2, 0);
                if (++subState == 14) {
                    subState = -1;
                    showMessage(new StringBuffer().append("Ph\u00e1t tri\u1ec3n th\u00e0nh" /* "Phát triển thành" */).append(getPetName(party[index].attrs[0])).toString(), 0);
                }
            }
        } else {
            //我方宠物动画
            playAnimation(1, 1, speciesSprites[party[index].attrs[0]][1] * 3, 177 - slideX, 97 - (slideY), true, 0);
        }
        
        // Evolution tab 1 lists the materials instead of the stat gains.
        if (mode != 1 || cursor != 1) {
            Renderer.getInstance().drawLabels(firstLines, 8 * 2 + 10, 150, 0, 3, 25, 3, 0);
            Renderer.getInstance().drawLabels(secondLines, 120 + 6, 150, 0, 3, 25, 3, 0);
        } else {
            drawEvoRequirements(party[index].attrs[0], 8 * 2 + 10, 150, 23);
        }
        
        if (mode == 0) {
            slideX = slideY = 0;
            Renderer.drawString(new StringBuffer().append(getPetName(party[index].attrs[0])).append("T\u0103ng l\u00ean" /* "Tăng lên" */).append(party[index].attrs[2]).append("\u7ea7" /* "级" */).toString(), 232, 112, 24, 1, 0);
            
            // The slide image follows counter, so it moves together with the page text.
            Renderer.getInstance().drawImage(ballImages[1], 1 - counter, 104, 36);
            // levelUpFlags is indexed by index itself for the player and by attrs[1] otherwise. A -1
            // in column 1 means no skill is gained at this level.
            if (levelUpFlags[isPlayer ? index : party[index].attrs[1]][1] != -1) {
                Renderer.drawString(new StringBuffer().append("K\u1ef9 n\u0103ng c\u00f3 \u0111\u01b0\u1ee3c :"/*"Kỹ năng có được :"*/).append(getSkillName(levelUpFlags[isPlayer ? index : party[index].attrs[1]][1])).toString(), 120, 280, 17, 9, 0);
            }
        } else if (mode == 1) {
            Renderer.fillBar(120 + (cursor == 0 ? -92 : 15), 78 + 36, 76, 22, 4);
            Renderer.drawString("Thu\u1ed9c t\u00ednh c\u01a1 b\u1ea3n"/*"Thuộc tính cơ bản"*/, 120 - 53, 78 + 35, 17, cursor == 0 ? 0 : 1, 0);
            Renderer.drawString("V\u1eadt li\u1ec7u ti\u1ebfn h\u00f3a"/*"Vật liệu tiến hóa"*/, 120 + 53, 78 + 35, 17, cursor == 0 ? 1 : 0, 0);

            Renderer.getInstance().drawArrows(120, 120 + 3, 114, true, true);
            
            // Stepping the slide here brings the pet in from its start offset.
            slideX = Tools.getInstance().step(slideX, 3, false);
            slideY = Tools.getInstance().step(slideY, 3, false);
            Renderer.drawString("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn \u0111\u1ec3 ph\u00e1t tri\u1ec3n v\u1eadt nu\u00f4i n\u00e0y?"/*"Bạn có chắc chắn để phát triển vật nuôi này?"*/, 120, 278, 17, 0, 1);
        }
        Renderer.getInstance().drawSoftKeys(true, true);
    }

    /**
     * Evolution keys. OK checks materials and level, evolves the pet and starts the animation.
     * Cancel returns to the list, and left and right switch tabs while nothing plays.
     */
    private void handleEvolveKeys() {
        if (Tools.getInstance().isOkPressed() && subState == 0) {
            //如果满足进化要求直接进化
            byte combLevel = party[menuSelection].attrs[4];
            byte petLevel = party[menuSelection].attrs[2];
            byte petId = party[menuSelection].attrs[0];
            
            // canEvolve gives -1 without materials, 0 for the normal form, or the special form
            // when item 34 is held. A level block from checkEvoLevel (-2 to -4) replaces that
            // result.
            byte evolveId = canEvolve(petId);
            
            if (checkEvoLevel(combLevel, petLevel) != -1) {
                evolveId = checkEvoLevel(combLevel, petLevel);
            }
            
            if (evolveId == 0) {
                // The normal form comes from evolveRules column 1 with 1 passed; the special form
                // comes from column 0 with attrs[5] passed.
                party[menuSelection].evolve(this, evolveRules[petId][1], 1);
            } else if (evolveId > 0) {
                party[menuSelection].evolve(this, evolveRules[petId][0], party[menuSelection].attrs[5]);
            } else if (evolveId == -1) {
                //提示消息框
                showMessage("Kh\u00f4ng c\u00f3 \u0111\u1ee7 nguy\u00ean li\u1ec7u \u0111\u1ec3 ph\u00e1t tri\u1ec3n!"/*"Không có đủ nguyên liệu để phát triển!"*/, 0);
                cursor = 1;
            } else if (evolveId == -2) {
                showMessage("B\u1ea1n kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a n\u1ebfu b\u1ea1n ch\u01b0a \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p \u0111\u1ed9 15!"/*"Bạn không thể tiến hóa nếu bạn chưa đạt đến cấp độ 15!"*/, 0);
            } else if (evolveId == -3) {
                showMessage("B\u1ea1n kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a n\u1ebfu b\u1ea1n ch\u01b0a \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p \u0111\u1ed9 25!"/*"Bạn không thể tiến hóa nếu bạn chưa đạt đến cấp độ 25!"*/, 0);
            } else {
                showMessage("B\u1ea1n kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a n\u1ebfu b\u1ea1n ch\u01b0a \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p \u0111\u1ed9 30!"/*"Bạn không thể tiến hóa nếu bạn chưa đạt đến cấp độ 30!"*/, 0);
            }

            // Only a non-negative result evolves. petId was read before evolve was called, so
            // materials come from that evolveRules row even if evolve rewrites attrs[0].
            if (evolveId > -1) {
                subState = 1;
                // Loads effect sprite 5 (6 is capped to 5) for the evolution flash played by
                // drawPetDetail.
                resetAnimation(6);

                showStats(party[menuSelection]);
                
                cursor = 0;
                consumeMaterials(petId);

                //特殊进化额外消耗物品34
                if (evolveId > 0) {
                    // The special form also costs one item 34.
                    removeStock(34, 1);
                }
            }

            return;
        }
        
        if (Tools.getInstance().isCancelPressed()) {
            showStatLabels();
            showStats(party[menuSelection]);
            return;
        }
        
        if (Tools.getInstance().isHorizontalPressed()) {
            if (subState > 0) {
                return;
            }
            cursor ^= 1;
            return;
        }
    }

    // 扣除进化所需材料
    private void consumeMaterials(byte petId) {
        // Removes each (item, amount) pair from column 2 on. The do-while removes the first pair
        // without checking the length, so a row needs at least four entries. A row of length 6
        // removes the pairs at 2/3 and 4/5.
        byte k = 2;
        do {
            removeStock(evolveRules[petId][k], evolveRules[petId][k + 1]);
        } while ((k += 2) < evolveRules[petId].length - 1);
    }

    /**
     * Returns -2, -3 or -4 when the combination level in attrs[4] is 1, 2 or 3 and the pet is
     * below level 15, 25 or 30. Otherwise it returns -1, meaning no level block. For example,
     * combLevel 2 at level 20 gives -3.
     */
    private byte checkEvoLevel(byte combLevel, byte petLevel) {
        int evo = -1;
        if (combLevel == 1 && petLevel < 15) {
            evo = -2;
        } else if (combLevel == 2 && petLevel < 25) {
            evo = -3;
        } else if (combLevel == 3 && petLevel < 30) {
            evo = -4;
        }
        return (byte) evo;
    }

    /**
     * Returns from a detail page to the list: it restores the saved position and the stat labels.
     */
    private void showStatLabels() {
        grid[0][1] = menuTab; grid[0][0] = menuSelection; 
        detailPage = 0;
        cursor = -1;
        loadLines("Hp#nMp#nB\u1eadc" /*"Hp#nMp#nBậc"*/, 240, 0);
        loadLines("S\u1ee9c m\u1ea1nh#nPh\u00f2ng th\u1ee7#nT\u1ed1c \u0111\u1ed9" /*"Sức mạnh#nPhòng thủ#nTốc độ"*/, 240, 1);
    }

    /**
     * Each requirement reads name (held/needed), and the do-while draws the first pair without a
     * length check. Item 34 is listed only when the species has a special form and at least one is
     * held.
     */
    private void drawEvoRequirements(int petId, int x, int y, int h) {
        int j = 0;
        int num = 0;
        
        int k = 2;
        do {
            Renderer.drawString(new StringBuffer().append(getItemName(evolveRules[petId][k])).append("\uff08" /* "（" */).append(findEntry(-2, evolveRules[petId][k], true)).append("/").append(evolveRules[petId][k + 1]).append("\uff09" /* "）" */).toString(), x, y + num * h, 0, 3, 0);
            k += 2;
            num++;
        } while (k < evolveRules[petId].length - 1);
        
        j = evolveRules[petId][0];
        //特殊进化所需物品
        if (j > 0 && (k = findEntry(-2, 34, true)) > 0) {
            Renderer.drawString(new StringBuffer().append(getItemName(34)).append("\uff08" /* "（" */).append(k).append("/").append(1).append("\uff09" /* "）" */).toString(), x, y + num * h, 0, -1, 0);
        }
    }

    /*
     * 返回 -1不可进化，0不为高级，
     */
    private byte canEvolve(int petId) {
        int k = 2;
        
        // Returns -1 as soon as any required item is held below its amount. Otherwise it returns
        // evolveRules[petId][0], lowered to 0 when no item 34 is held.
        byte evolveNum = evolveRules[petId][0];
        do {
            if (findEntry(-2, evolveRules[petId][k], true) < evolveRules[petId][k + 1]) {
                return -1;
            }
        } while ((k += 2) < evolveRules[petId].length - 1);
        
        //特殊进化所需物品
        if (evolveNum > 0 && findEntry(-2, 34, true) < 1) {
            evolveNum = 0;
        }

        return evolveNum;
    }

    /**
     * Keys for the pet list. An open popup goes to handleMenuSelect. OK builds the popup from the
     * context: applying an item (side 15), learning (13), the keeper's party (4), storage (6), a
     * plain list, or the switch choices in battle. Cancel leaves through the same contexts.
     */
    private void handleMenuInput(Pet[] pets) {
        if (cursor != -1) {
            handleMenuSelect();
            return;
        }

        if (Tools.getInstance().isOkPressed() && count != 0) {
            if (mode == 1) {
                if (playerSide == 15) {
                    applySelectedItem();
                    return;
                }
                
                if (playerSide == 13) {
                    tryLearnSkill(pets[grid[0][0]]);
                    return;
                }
                
                // Options are written into fourthLines and matched by their text in
                // handleMenuSelect.
                StringBuffer buf = new StringBuffer("N\u0103ng l\u1ef1c#nK\u1ef9 n\u0103ng"/*"Năng lực#nKỹ năng"*/);
                if (playerSide == 4) {
                    if (pets[grid[0][0]].attrs[5] > 0) {
                        buf.append("#nPh\u00e1t tri\u1ec3n"/*"#nPhát triển"*/);
                    }
                    if (count > 1) {
                        buf.append("#nC\u1eeda h\u00e0ng#nB\u00e1n s\u1ee7ng v\u1eadt"/*"#nCửa hàng#nBán sủng vật"*/);
                    }
                } else if (playerSide == 6) {
                    if (!player.locked) {
                        buf.append("#n\u0110\u01b0a ra#nB\u00e1n s\u1ee7ng v\u1eadt"/*"#nĐưa ra#nBán sủng vật"*/);
                    } else {
                        buf.append("#nB\u00e1n s\u1ee7ng v\u1eadt"/*"#nBán sủng vật"*/);
}
                } else {
                    // Slot 0 is the active pet, so Send in is offered only for other slots.
                    // Release needs at least two pets.
                    if (grid[0][0] != 0) {
                        buf.append("#nTham chi\u1ebfn"/*"#nTham chiến"*/);
                    }
                    if (pets[grid[0][0]].attrs[5] > 0) {
                        buf.append("#nPh\u00e1t tri\u1ec3n"/*"#nPhát triển"*/);
                    }
                    if (count > 1) {
                        buf.append("#nGi\u1ea3i ph\u00f3ng"/*"#nGiải phóng"*/);
                    }
                }
                loadLines(buf.toString(), 240, 3);
                cursor = 0;
                return;
            }
            if (mode < 0) {
                if (playerSide == 15) {
                    applySelectedItem();
                    return;
                }
                
                if (grid[0][0] != 0) {
                    loadLines("Tham chi\u1ebfn#nK\u1ef9 n\u0103ng"/*"Tham chiến#nKỹ năng"*/, 240, 3);
                } else {
                    loadLines("K\u1ef9 n\u0103ng"/*"Kỹ năng"*/, 240, 3);
                }
                
                cursor = 0;
                return;
            }
        } else if (Tools.getInstance().isCancelPressed()) {
            if (playerSide == 13) {
                openBag(2);
                return;
            }
            
            if (mode == 1) {
                if (playerSide == 15) {
                    openBag(0);
                    playerSide = 3;
                    return;
                }
                
                if (playerSide == 6 || playerSide == 4) {
                    if (!player.locked) {
                        setSceneCode(0);
                        openKeeperMenu(playerSide == 6 ? 1 : 0);
                    } else {
                        player.close();
                    }
                } else {
                    setSceneCode(0);
                    openGameMenu(1);
                }
                
                return;
            }
            // Cancel during a voluntary switch returns to the command row if the active pet is
            // alive; a fainted lead cannot be kept.
            if (mode == -2) {
                if (pets[0].vitals[0] > 0) {
                    if (grid[0][0] != 0) {
                        //加载技能的动画数据
                        loadNpcSprite(2, speciesSprites[pets[0].attrs[0]][0], 1);
                    }
                    
                    initMenuLabels();
                } else {
                    showMessage("Hi\u1ec7n t\u1ea1i th\u00fa c\u01b0ng kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn" /* "Hiện tại thú cưng không thể tham gia trận chiến" */, 0);
                }
                mode = -1;
                return;
            }
            // During a switch forced by a faint (mode -1), cancel is refused unless an item was
            // being applied.
            if (mode == -1) {
                if (playerSide == 15) {
                    openBag(0);
                    return;
                }
                showMessage("Hi\u1ec7n t\u1ea1i th\u00fa c\u01b0ng kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn" /* "Hiện tại thú cưng không thể tham gia trận chiến" */, 0);
                return;
            }
        } else if (Tools.getInstance().isVerticalPressed() && count != 0) {
            // Scrolling reloads the highlighted pet's sprite and stats.
            Tools.getInstance().scrollSelection(grid[0], 0, count, visibleRows);
            //加载技能的动画数据
            loadNpcSprite(2, speciesSprites[pets[grid[0][0]].attrs[0]][0], 1);
            showStats(pets[grid[0][0]]);
            resetTimer = 120;
            return;
        }
    }

    private void tryLearnSkill(Pet pet) {
        // The scroll for a skill is item newSkill + 9. Scrolls from item 35 (skill 26) carry a level
        // requirement in scrollLevels; for example, skill 28 reads scrollLevels[2]. That value is
        // compared against status[3].
        if (newSkill + 9 >= 35 && scrollLevels[newSkill + 9 - 35] > status[3]) {
            showMessage(new StringBuffer().append("C\u1ea7n m\u1ed9t hu\u1ea5n luy\u1ec7n vi\u00ean" /* "Cần một huấn luyện viên" */).append(scrollLevels[newSkill + 9 - 35]).append("C\u1ea5p \u0111\u1ed9 \u0111\u1ec3 h\u1ecdc!" /* "Cấp độ để học!" */).toString(), 0);
            return;
        }
        if (pet.hasSkill(newSkill)) {
            showMessage(new StringBuffer().append(getPetName(pet.attrs[0])).append("\u0110\u00e3 c\u00f3 k\u1ef9 n\u0103ng" /* "Đã có kỹ năng" */).toString(), 0);
            return;
        }
        // attrs[14] and attrs[15] are the two skill slots, and -1 marks an empty one. With both
        // filled the player must pick a slot to overwrite; otherwise the first empty slot is
        // filled.
        if (pet.attrs[14] != -1 && pet.attrs[15] != -1) {
            loadSkillList(pet);
            backdropIndex = pet.attrs[3];
            openDetailPage(1, 0);
            showMessage("Vui l\u00f2ng ch\u1ecdn k\u1ef9 n\u0103ng c\u1ea7n thay th\u1ebf!" /* "Vui lòng chọn kỹ năng cần thay thế!" */, -1);
            return;
        }
        
        //填空
        if (pet.attrs[14] == -1) {
            pet.attrs[14] = newSkill;
        } else {
            pet.attrs[15] = newSkill;
        }
        onSkillLearned(pet);
    }

    private void onSkillLearned(Pet pet) {
        showMessage(new StringBuffer().append(getPetName(pet.attrs[0])).append("K\u1ef9 n\u0103ng c\u00f3 \u0111\u01b0\u1ee3c :" /*"Kỹ năng có được :"*/).append(getSkillName(newSkill)).toString(), 0);
        openBag(2);
        // The consumed stock id is newSkill + 9; for example, skill 27 takes one of item 36.
        removeStock(newSkill + 9, 1);
        Tools.getInstance().clampCursor(grid[0], slotCounts[menuTab], visibleRows);
    }

    private void setSalePrice(Pet pet) {
        // For example, attrs[2] of 10 and attrs[4] of 2 give 100 + 10 * 10 = 200.
        unitPrice = 100 + pet.attrs[2] * (pet.attrs[4] * 5);
    }

    /**
     * Moves the highlighted party pet to storage if storage has room and another living pet stays
     * in the party.
     */
    private void moveToStorage() {
        if (storageSize >= storageLimit) {
            showMessage("Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y" /* "Không gian dành cho thú cưng đã đầy" */, 0);
            return;
        }
        if (!hasLivingOther(grid[0][0])) {
            showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o cu\u1ed9c chi\u1ebfn!" /* "Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào cuộc chiến!" */, 0);
            return;
        }
        // Only the reference is copied; removeFromParty then closes the gap in party.
        storage[storageSize] = party[grid[0][0]];
        storageSize++;
        
        removeFromParty();
    }

    private void removeFromParty() {
        // Entries after the removed index shift down one place, keeping evolveUnannounced aligned
        // with party.
        // Slots from the old count onward are set to true again.
        for (byte i = grid[0][0]; i < partySize - 1; i++) {
            party[i] = party[i + 1];
            evolveUnannounced[i] = evolveUnannounced[i + 1];
        }
        for (byte i = partySize; i < party.length; i++) {
            evolveUnannounced[i] = true;
        }
        partySize--;
        
        if (grid[0][0] == partySize) {
            grid[0][0]--;
        }
        
        //加载技能的动画数据
        loadNpcSprite(2, speciesSprites[party[grid[0][0]].attrs[0]][0], 1);
        showStats(party[grid[0][0]]);
        resetTimer = 120;
        count = partySize;
        cursor = -1;
        Tools.getInstance().clampCursor(grid[0], count, visibleRows);
    }

    /**
     * Swaps contents rather than references: the attrs, status and vitals arrays trade places,
     * while each Pet object stays in its slot with its other fields.
     */
    private void swapPets(Pet first, Pet second) {
        Pet temp = new Pet();
        temp.attrs = first.attrs;
        temp.status = first.status;
        temp.vitals = first.vitals;

        first.attrs = second.attrs;
        first.status = second.status;
        first.vitals = second.vitals;

        second.attrs = temp.attrs;
        second.status = temp.status;
        second.vitals = temp.vitals;
    }

    /**
     * Withdraws the highlighted storage pet into the party when the party has room.
     */
    private void recruitFromReserve() {
        if (partySize < partyLimit) {
            // The reserve pet is appended after the last party member with its evolveUnannounced
            // flag set.
            party[partySize] = storage[grid[0][0]];
            evolveUnannounced[partySize] = true;
            partySize++;
            removeFromStorage();
        } else {
            showMessage("Nh\u1eefng v\u1eadt nu\u00f4i b\u1ea1n c\u00f3 th\u1ec3 mang theo \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n tr\u00ean!"/*"Những vật nuôi bạn có thể mang theo đã đạt đến giới hạn trên!"*/, 1);
        }
    }

    /**
     * Shifts storage down over the removed slot. The selection steps back when the last row was
     * removed, and the sprite reloads only if a pet remains.
     */
    private void removeFromStorage() {
        for (byte i = grid[0][0]; i < storageSize - 1; i++) {
            storage[i] = storage[i + 1];
        }
        storageSize--;
        count = storageSize;
        if (grid[0][0] == storageSize) {
            grid[0][0]--;
        }
        if (count > 0) {
            loadNpcSprite(2, speciesSprites[storage[grid[0][0]].attrs[0]][0], 1);
            showStats(storage[grid[0][0]]);
        }
        resetTimer = 120;
        cursor = -1;
        Tools.getInstance().clampCursor(grid[0], count, visibleRows);
    }

    public final void openPetList() {
        command = 35;
        menuTab = 0;
        menuSelection = 0;
        detailPage = 0;
        // Side 6 lists storageSize entries from reserve, and any other side lists partySize
        // entries from party.
        count = playerSide == 6 ? storageSize : partySize;
        grid[0][1] = 0;
        grid[0][0] = 0;
        cursor = -1;
        visibleRows = 5;
        anim = 0;
        loadLines("Hp#nMp#nBậc", 240, 0);
        loadLines("Sức mạnh#nPhòng thủ#nTốc độ", 240, 1);
        currentUnit = playerSide == 6 ? storage[grid[0][0]] : party[grid[0][0]];
        if (count != 0) {
            showStats(currentUnit);
            loadNpcSprite(2, speciesSprites[currentUnit.attrs[0]][0], 1);
        }
    }

    /**
     * Writes strength, defence and speed (vitals 6, 7 and 5) into the third label column.
     */
    private void showStats(Pet pet) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append(pet.vitals[6]).append("#n").toString());
        buffer.append(new StringBuffer().append(pet.vitals[7]).append("#n").toString());
        buffer.append(pet.vitals[5]);
        loadLines(buffer.toString(), 240, 2);
    }

    /**
     * Closes any popup and sets command -11, which updateScene turns into a return to the field.
     */
    private void reset() {
        subState = 0;
        cursor = -1;
        System.gc();
        command = -11;
    }

    /**
     * Opens the bag on the given tab, restoring that tab's saved scroll. The labels depend on
     * mode, and the chest table is reloaded each time.
     */
    private void openBag(int page) {
        playerSide = 15;
        visibleRows = 7;
        command = 25;
        cursor = -1;
        if (mode == 1) {
            menuItems = new String[]{"Đạo cụ", "Hỗ trợ", "Cuộn", "Đang ấp"};
        } else if (mode == -1) {
            menuItems = new String[]{"Đạo cụ"};
        } else if (mode == 2) {
            menuItems = new String[]{"Đang ấp"};
        }
        menuTab = (byte) page;
        menuSelection = 0;
        grid[0][1] = limits[menuTab];
        grid[0][0] = counters[menuTab];
        Tools.getInstance().clampCursor(grid[0], slotCounts[menuTab], visibleRows);
        // The old table is released before decoding so both never need to be held at once.
        // Tools.offset is zeroed before the load.
        chestLoot = null;
        Tools.offset = 0;
        chestLoot = Tools.getInstance().readByteTable(Tools.getInstance().loadResource("data/box.d", -1));
    }

    /**
     * Handles the popup on the pet list and the keeper menu, by label text. Up and down move
     * within fourthLines unless a confirmation is open. OK runs the option; cancel closes the
     * confirmation, the keeper menu or the popup.
     */
    public final void handleMenuSelect() {
        if (confirmMode == 0 && Tools.getInstance().isVerticalPressed()) {
            cursor = Tools.getInstance().cycle(cursor, 0, fourthLines.length - 1);
        } else if (Tools.getInstance().isOkPressed()) {
            if (!Tools.getInstance().equalsText(fourthLines[cursor], "Kỹ năng") && !Tools.getInstance().equalsText(fourthLines[cursor], "Năng lực")) {
                if (Tools.getInstance().equalsText(fourthLines[cursor], "Tham chiến")) {
                    // Only a pet with vitals[0] above 0 can be sent in.
                    if (party[grid[0][0]].vitals[0] > 0) {
                        if (mode < 0) {
                            // participants[0] holds the entry count, and entries sit at 1..participants[0]. The
                            // id is appended only after the last entry is checked without a match.
                            for (byte i = 1; i <= participants[0]; i++) {
                                if (participants[i] == party[grid[0][0]].attrs[1]) {
                                    break;
                                }

                                if (i == participants[0]) {
                                    participants[++participants[0]] = party[grid[0][0]].attrs[1];
                                }
                            }
                            loadSkillList(party[grid[0][0]]);
                        }
                        // Send in swaps contents with slot 0, so slot 0 holds the active pet. In
                        // battle the new pet also joins participants, and then enters through
                        // command -50.
                        swapPets(party[grid[0][0]], party[0]);
                        loadNpcSprite(2, speciesSprites[party[grid[0][0]].attrs[0]][0], 1);
                        showStats(party[grid[0][0]]);
                        if (mode < 0) {
                            setupPlayerTurn();
                            command = -50;
                            battleMode = 0;
                            if (mode == -1) {
                                playerUnit.mode = 1;
                                enemyUnit.mode = 1;
                            }
                            playerUnit.turnFlag = 0;
                            loyaltyNoticeShown = 0;
                        }
                        skillCursor = 0;
                    } else {
                        showMessage("Hiện tại thú cưng không thể tham gia trận chiến", 0);
                    }
                    cursor = -1;
                } else if (Tools.getInstance().equalsText(fourthLines[cursor], "Phát triển")) {
                    // Evolve opens detail page 2 with a preview of the gains.
                    showUpgrade(party[grid[0][0]]);
                    backdropIndex = party[grid[0][0]].attrs[3];
                    subState = 0;
                    openDetailPage(2, 0);
                } else if (Tools.getInstance().equalsText(fourthLines[cursor], "Giải phóng")) {
                    if (!hasLivingOther(grid[0][0])) {
                        showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào cuộc chiến!", 0);
                        return;
                    }

                    // Release asks once, then drops the pet on the second OK and reloads the list.
                    if (confirmMode == 1) {
                        confirmMode = 0;
                        dropPet(grid[0][0]);
                        if (grid[0][0] == partySize) {
                            grid[0][0]--;
                        }
                        loadNpcSprite(2, speciesSprites[party[grid[0][0]].attrs[0]][0], 1);
                        showStats(party[grid[0][0]]);
                        resetTimer = 120;
                        count = partySize;
                        cursor = -1;
                    } else {
                        confirmMode = 1;
                        message = "Những thú cưng được thả sẽ biến mất, bạn có muốn tiếp tục không?";
                    }
                } else if (Tools.getInstance().equalsText(fourthLines[cursor], "Cửa hàng")) {
                    // Inside the list (command 35) this label deposits the pet. From the keeper
                    // menu it opens the party for depositing.
                    if (command == 35) {
                        moveToStorage();
                    } else {
                        playerSide = 4;
                        mode = 1;
                        openPetList();
                    }
                } else if (Tools.getInstance().equalsText(fourthLines[cursor], "Đưa ra")) {
                    // Inside the list this label withdraws a pet. From the keeper menu it opens
                    // storage.
                    if (command == 35) {
                        recruitFromReserve();
                    } else {
                        playerSide = 6;
                        mode = 1;
                        openPetList();
                    }
                } else if (Tools.getInstance().equalsText(fourthLines[cursor], "Bán sủng vật")) {
                    if (confirmMode == 1) {
                        confirmMode = 0;
                        gold += unitPrice;
                        showMessage("Nhận tiền:" + unitPrice, 0);
                        if (playerSide == 6) {
                            removeFromStorage();
                        } else {
                            removeFromParty();
                        }
                    } else {
                        // The living-pet guard applies only to side 4. On the first press, unitPrice
                        // is read right after setSalePrice, and the same value is added to gold
                        // on the confirming press.
                        if (playerSide == 4 && !hasLivingOther(grid[0][0])) {
                            showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào cuộc chiến!", 0);
                            return;
                        }

                        confirmMode = 1;
                        setSalePrice(playerSide == 4 ? party[grid[0][0]] : storage[grid[0][0]]);
                        message = new StringBuffer().append("Nhận tiền:").append(unitPrice).append("，có bán không？").toString();
                    }
                } else if (Tools.getInstance().equalsText(fourthLines[cursor], "Rời đi")) {
                    returnToField(false);
                }
            } else {
                // Skills and Abilities open detail page 1 on tab 0 or 1. The backdrop follows the
                // pet's element, or the battle terrain during battle.
                loadSkillList(playerSide == 6 ? storage[grid[0][0]] : party[grid[0][0]]);
                if (mode > 0) {
                    backdropIndex = playerSide == 6 ? storage[grid[0][0]].attrs[3] : party[grid[0][0]].attrs[3];
                } else if (mode < 0 && null != playerUnit) {
                    backdropIndex = playerUnit.kind;
                }
                openDetailPage(1, Tools.getInstance().equalsText(fourthLines[cursor], "Kỹ năng") ? 0 : 1);
                return;
            }
        } else if (Tools.getInstance().isCancelPressed()) {
            if (confirmMode != 0) {
                confirmMode = 0;
            } else {
                if (command == 65) {
                    returnToField(false);
                    return;
                }
                cursor = -1;
            }
        }
    }

    private void openDetailPage(int page, int initialCursor) {
        // The list position is saved so it can be restored later. detailPage picks the handler used
        // by update for command 35: 0 list, 1 skills, 2 evolve.
        menuTab = grid[0][1];
        menuSelection = grid[0][0];
        detailPage = (byte) page;
        grid[0][0] = 0;
        grid[0][1] = 0;
        cursor = (byte) initialCursor;
        // The pet starts 116 pixels right and 14 up, and steps back in on the detail pages.
        slideX = 116;
        slideY = -14;
    }

    private void showUpgrade(Pet pet) {
        // The next form defaults to the following id. evolveRules overrides it only when its entry is
        // positive and findEntry(-2, 34, true) is also positive.
        byte nextForm = (byte) (pet.attrs[0] + 1);
        byte petLevel = pet.attrs[2];
        int evolved = 0;
        if (evolveRules[pet.attrs[0]][0] > 0 && findEntry(-2, 34, true) > 0) {
            nextForm = evolveRules[pet.attrs[0]][0];
            evolved = 1;
        }
        // statTable is replaced by a one-row scratch table here and dropped again once the labels
        // are built.
        statTable = null;
        statTable = new short[1][6];
        // Each gain is the next form's stat at the current level minus the pet's current stat. HP
        // also passes through traitMaxHp.
        statTable[0][0] = (short) (traitMaxHp(pet, speciesTable[nextForm][0] + speciesTable[nextForm][7] * petLevel / 10) - pet.vitals[2]);
        statTable[0][1] = (short) (speciesTable[nextForm][1] + speciesTable[nextForm][8] * petLevel / 10 - pet.vitals[3]);
        // Stored negated: attrs[5] after an alt-table evolution, otherwise 1.
        statTable[0][2] = (short) -(evolved != 0 ? pet.attrs[5] : 1);
        statTable[0][3] = (short) (byte) (speciesTable[nextForm][3] + speciesTable[nextForm][10] * petLevel / 10 - pet.vitals[6]);
        statTable[0][4] = (short) (byte) (speciesTable[nextForm][4] + speciesTable[nextForm][11] * petLevel / 10 - pet.vitals[7]);
        statTable[0][5] = (short) (byte) (speciesTable[nextForm][2] + speciesTable[nextForm][9] * petLevel / 10 - pet.vitals[5]);
        loadLines(new StringBuffer().append("Hp : +").append(statTable[0][0]).append("#n").append("Mp")
                .append("：+").append(statTable[0][1]).append("#n").append("Phát triển").append("：")
                .append(statTable[0][2]).toString(), 240, 0);
        loadLines(new StringBuffer().append("Sức mạnh : +").append(statTable[0][3]).append("#n")
                .append("Phòng thủ").append("：+").append(statTable[0][4]).append("#n").append("Tốc độ")
                .append("：+").append(statTable[0][5]).toString(), 240, 1);
        statTable = null;
    }

    private void drawUnitBar(Pet pet, int x, int y) {
        byte kind = pet.attrs[4];
        // Slot count comes from loyaltyCaps / 20, giving 5 slots for kind below 4 and 6
        // otherwise. The filled amount is attrs[6] / 20.
        drawBar((byte) (loyaltyCaps[kind < 4 ? 0 : 1] / 20), (byte) (pet.attrs[6] / 20), x, y);
    }

    /**
     * Draws total icons: icon 21 for each index up to filled and icon 22 after it. Total 5 with
     * filled 2 gives three of icon 21 and two of icon 22.
     */
    public final void drawBar(int total, int filled, int x, int y) {
        for (byte index = 0; index < total; index++) {
            Renderer.getInstance().drawIcon(index > filled ? 22 : 21, x + index * 14, y, 0, 0);
        }
    }

    /**
     * Five icons: icon 23 for the first filled ones and icon 24 for the rest.
     */
    private void drawIcons(byte filled, int x, int y, int anchor) {
        for (byte index = 0; index < 5; index++) {
            Renderer.getInstance().drawIcon(filled > index ? 23 : 24, x + index * 14, y, anchor, 0);
        }
    }

    /**
     * Continue screen after a defeat: 1 returns to the main menu and 0 loads the save. Up and down
     * flip between the two.
     */
    public final void handleConfirm(boolean flag) {
        if (Tools.getInstance().isOkPressed()) {
            if (cursor == 1) {
                command = 0;
                menuItems = null;
                resetScreen();
            } else if (cursor == 0) {
                loadSavedGame();
            }
            cursor = -1;
        } else if (Tools.getInstance().isVerticalPressed()) {
            cursor ^= 1;
        }
        Tools.getInstance().clearInput();
    }

    /**
     * Key handling per frame. The pause screen waits for the 0 key, messages swallow keys, and
     * otherwise the key goes to the screen named by command.
     */
    public final void update() {
        if (command == 98) {
            if (Tools.getInstance().isZeroPressed()) {
                setSceneCode(0);
                command = GameMidlet.previousCommand;
                Audio.instance().setMusic(true);
            }
            Tools.getInstance().clearInput();
            return;
        }
        // A timed message blocks input until it expires. A waiting one (-1) is closed by OK once
        // its text has settled.
        if (messageTimer > 0) {
            Tools.getInstance().clearInput();
            return;
        }
        if (messageTimer < 0) {
            if (counter == 0 && Tools.getInstance().isOkPressed()) {
                messageTimer = 0;
            }
            Tools.getInstance().clearInput();
            return;
        }
        switch (command) {
            case 18:
                handleShopInput();
                break;
            case 25:
                handleBagInput();
                break;
            case 35:
                if (Tools.getInstance().isBusy()) {
                    return;
                }
                if (detailPage == 0) {
                    handleMenuInput(playerSide == 6 ? storage : party);
                } else if (detailPage == 1) {
                    handleSkillKeys();
                } else if (detailPage == 2) {
                    handleEvolveKeys();
                }
                break;
            case 51:
                // Ending screen: the 0 key resets the field player's state and returns to the
                // field.
                if (Tools.getInstance().isZeroPressed()) {
                    player.playerUnit.phase = 0;
                    player.state = 2;
                    Tools.getInstance().clearInput();
                    player.slot = -1;
                    reset();
                }
                break;
            case -31:
                handleCommandInput();
                break;
            case 60:
                // The defeat notice moves straight to the continue choice.
                Tools.getInstance().clearInput();
                command = 61;
                menuItems = new String[]{"Tiếp tục", "Bỏ cuộc"};
                cursor = 0;
                break;
            case 61:
                handleConfirm(true);
                break;
            case 65:
                if (Tools.getInstance().isBusy()) {
                    return;
                }
                handleMenuSelect();
                break;
            case 66:
                handleHatchInput();
                break;
            case 68:
                handleBookInput();
                break;
            case 67:
                if (Tools.getInstance().isCancelPressed()) {
                    openBook(false);
                    Tools.getInstance().clearInput();
                }
                break;
            case -10:
                player.handleKeys();
                break;
            case 97:
                if (Tools.getInstance().isBusy()) {
                    return;
                }
                if (Tools.getInstance().isOkPressed()) {
                    // Game menu tab 0 follows buildMenu(0): save (two presses), pets, bag, book,
                    // tasks, back.
                    if (menuTab == 0) {
                        if (menuSelection == 0) {
                            if (confirmMode == 1) {
                                command = 100;
                                subState = 0;
                                confirmMode = 0;
                            } else {
                                confirmMode = 1;
                            }
                        } else if (menuSelection == 1) {
                            openPetList();
                        } else if (menuSelection == 2) {
                            openBag(0);
                        } else if (menuSelection == 3) {
                            openBook(true);
                        } else if (menuSelection == 4) {
                            player.showTask(0, true);
                        } else if (menuSelection == 5) {
                            returnToField(true);
                            menuItems = null;
                        }
                    } else {
                        // Tab 1 follows buildMenu(1): load (two presses), sound, tips, main menu
                        // (two presses).
                        if (menuSelection == 0) {
                            if (confirmMode == 2) {
                                loadSavedGame();
                            } else {
                                confirmMode = 2;
                            }
                        } else if (menuSelection == 1) {
                            Audio.instance().toggleSound(0);
                        } else if (menuSelection == 2) {
                            GameMidlet.openInfo(1);
                        } else if (menuSelection == 3) {
                            if (confirmMode != 3) {
                                confirmMode = 3;
                            } else {
                                command = 0;
                                menuItems = null;
                                resetScreen();
                                confirmMode = 0;
                            }
                        }
                    }
                } else if (Tools.getInstance().isCancelPressed()) {
                    // Cancel leaves the menu, or only closes a pending confirmation.
                    if (confirmMode == 0) {
                        menuItems = null;
                        returnToField(true);
                    } else {
                        setSceneCode(0);
                        command = 97;
                        confirmMode = 0;
                    }
                } else {
                    if (confirmMode == 0) {
                        if (Tools.getInstance().isLeftPressed()) {
                            // Left flips between the two tabs and rebuilds the list.
                            menuTab ^= 1;
                            menuSelection = 0;
                            buildMenu(menuTab);
                        } else if (Tools.getInstance().isVerticalPressed()) {
                            menuSelection = Tools.getInstance().cycle(menuSelection, 0, menuItems.length - 1);
                        }
                    }
                }
                break;
            case 69:
                InfoScreen.getInstance().handleKey(this);
                break;
            case -15:
                if (Tools.getInstance().isBusy()) {
                    return;
                }
                if (subState == 1 && counter == 0) {
                    subState = 0;
                }
                break;
            case -21:
                SmsShop.getInstance(this).resetPetState();
                break;
            case -20:
                SmsShop.getInstance(this).handleKey();
                break;
        }

        // OK and cancel are cleared after handling, so one press acts once.
        if (Tools.getInstance().isOkPressed() || Tools.getInstance().isCancelPressed()) {
            Tools.getInstance().clearInput();
        }
    }

    /**
     * Loading a save first clears the battle delay and the field effects.
     */
    private void loadSavedGame() {
        player.battleDelay = 0;
        confirmMode = 0;
        player.effects = null;
        System.gc();
        GameMidlet.loadProgress();
    }

    /**
     * Draws a bar with optional figures. The first length comes from value and the second from
     * current, so a lagging displayed hp shows next to the real one. The text is centred at 8
     * pixels per character; textMode 1 lowers it by 5 and textMode 2 hides it.
     */
    private void drawUnit(Pet pet, int x, int y, int width, int barType, int textMode, int value) {
        short current;
        short maximum;
        // Bar types 0 and 1 show vitals[barType] against vitals[2 + barType]. Higher types show
        // value, or vitals[4] when value is 0, against expToNextLevel.
        if (barType < 2) {
            current = pet.vitals[barType];
            maximum = pet.vitals[2 + barType];
        } else {
            if (value == 0) {
                value = pet.vitals[4];
            }
            current = (short) value;
            maximum = expToNextLevel(pet);
        }

        Renderer.getInstance().drawProgressBar(x, y, width, Tools.getInstance().scale(value, width - 2, maximum),
                Tools.getInstance().scale(current, width - 2, maximum), barType);
        if (textMode != 2) {
            String text = new StringBuffer().append(current).append("/").append(maximum).toString();
            Renderer.getInstance().drawNumber(text, x + (width - 8 * text.length() >> 1), y + (textMode == 1 ? 5 : 0), 0, 0);
        }
    }

    private short expToNextLevel(Pet pet) {
        // Grows with level attrs[2]: level 10 gives 210 * 10 / 10 - 2 = 208, level 1 gives 19.
        // Integer division happens before the subtraction.
        return (short) (210 * pet.attrs[2] / 10 - 2);
    }

    // Step 0 computes the reward into Tools.offset, step 1 adds it to vitals[4] up to expToNextLevel,
    // step 2 levels the pet up while a remainder is left.
    private boolean gainExp(int index, int step) {
        if (step == 0) {
            byte petLevel = party[index].attrs[2];
            // Tools.maxLevel is the highest enemy level, set by computeTotalExp. Only pets above
            // it lose experience, by at most five steps.
            byte levelGap = (byte) (petLevel - Tools.maxLevel);
            short expBonus = 0;
            Tools.offset = expReward;
            if (party[index].hasSkill(36)) {
                expBonus = 100;
            }

            if (party[index].hasSkill(37)) {
                expBonus += 200;
            }

            if (levelGap < 0) {
                levelGap = 0;
            } else if (levelGap > 4) {
                levelGap = 5;
            }

            // Scales the base reward by (9 - 2 * levelGap) and (100 + expBonus) / 1000. For
            // example, expReward 200, gap 2 and skill 36 give 200 * 5 * 200 / 1000 = 200. A gap
            // clamped to 5 makes the factor -1, so the result drops below 1 and the random
            // fallback replaces it.
            Tools.offset = (short) (Tools.offset * (9 - 2 * levelGap) * (100 + expBonus) / 1000);
            if (Tools.offset < 1) {
                Tools.offset = Tools.random(6) + 5;
            }

            // A mapType of 0 or 3 raises the reward by half after the fallback, so 180
            // becomes 270.
            if (mapType == 3 || mapType == 0) {
                Tools.offset = (short) (Tools.offset * 3 / 2);
            }

            short[] row = statTable[index];
            row[2] = (short) Tools.offset;
        } else if (step == 1) {
            // Pets at level 60 gain nothing, and their shown gain becomes 0.
            if (party[index].attrs[2] < 60) {
                if (Tools.offset > 0) {
                    short maximum = expToNextLevel(party[index]);
                    short current = party[index].vitals[4];
                    short total;
                    // When the sum reaches expToNextLevel, vitals[4] stops at the maximum and the overflow
                    // stays in Tools.offset for step 2. An exact hit leaves 0, which still
                    // counts as a level up.
                    if ((total = (short) (current + Tools.offset)) >= maximum) {
                        playerUnit.displayedExp = party[index].vitals[4];
                        party[index].vitals[4] = maximum;
                        Tools.offset = (short) (total - maximum);
                        return true;
                    }
                    playerUnit.displayedExp = party[index].vitals[4];
                    short[] petStats = party[index].vitals;
                    short before = petStats[4];
                    petStats[4] = (short) (before + Tools.offset);
                    Tools.offset = -1;
                    return true;
                }
            }
            Tools.offset = -1;
            statTable[index][2] = 0;
        } else if (step == 2) {
            // Returns false only when step 1 left no remainder. Otherwise the pet levels up,
            // vitals[4] restarts at 0 and the remainder in Tools.offset can be fed into step 1
            // again.
            if (Tools.offset <= -1) {
                return false;
            }

            // A level-up raises the level and the stats, fills any newly unlocked skill slots, and
            // flags the pet for the level-up page together with the skill just learned.
            levelUpOrAdvance(index, false);
            fillSkillSlots(party[index]);
            levelUpFlags[party[index].attrs[1]][0] = 1;
            levelUpFlags[party[index].attrs[1]][1] = newSkill;
            party[index].vitals[4] = 0;
        }

        return true;
    }

    /**
     * Preview mode writes gains into statTable[index]: current stats minus the stats at the start
     * level in column 6, so hp 60 now against 50 at the start level gives +10. Otherwise the level
     * rises by one, the stats are recomputed from speciesTable, and the pet is fully healed.
     */
    public final void levelUpOrAdvance(int index, boolean preview) {
        if (preview) {
            byte petLevel = (byte) statTable[index][6];
            byte[] base;
            short hp = (short) ((base = speciesTable[party[index].attrs[0]])[0] + base[7] * petLevel / 10);
            short adjustedHp = traitMaxHp(party[index], hp);
            statTable[index][0] = (short) (party[index].vitals[2] - adjustedHp);
            short mp = (short) (base[1] + base[8] * petLevel / 10);
            statTable[index][1] = (short) (party[index].vitals[3] - mp);
            short strength = (short) (base[3] + base[10] * petLevel / 10);
            statTable[index][3] = (short) (party[index].vitals[6] - strength);
            short defense = (short) (base[4] + base[11] * petLevel / 10);
            statTable[index][4] = (short) (party[index].vitals[7] - defense);
            short speed = (short) (base[2] + base[9] * petLevel / 10);
            statTable[index][5] = (short) (party[index].vitals[5] - speed);
        } else {
            byte petLevel = ++party[index].attrs[2];
            byte[] base = speciesTable[party[index].attrs[0]];
            party[index].vitals[2] = (short) (base[0] + base[7] * petLevel / 10);
            party[index].vitals[3] = (short) (base[1] + base[8] * petLevel / 10);
            party[index].vitals[6] = (short) (byte) (base[3] + base[10] * petLevel / 10);
            party[index].vitals[7] = (short) (byte) (base[4] + base[11] * petLevel / 10);
            party[index].vitals[5] = (short) (byte) (base[2] + base[9] * petLevel / 10);
            party[index].refresh(this);
            restoreStats(party[index]);
        }

    }

    short traitMaxHp(Pet pet, int maxHp) {
        if (pet.hasTrait(2)) {
            // Integer math; example: maxHp 80 with a bonus of 25 gives 80 + 20 = 100, then
            // truncated to short.
            maxHp += maxHp * bonusPercent[2] / 100;
        } else if (pet.hasTrait(1)) {
            maxHp += maxHp * bonusPercent[1] / 100;
        }
        return (short) maxHp;
    }

    /**
     * Draws the level-up page while the walk in updateScene is showing one (subState 1).
     */
    private void autoTrigger() {
        if (subState == 1) {
            drawPetDetail(0, playerUnit.index, false);
        }
    }

    /**
     * Removes a pet from the party and announces it. The last remaining pet cannot be removed, and
     * that case returns -1.
     */
    public final byte dropPet(int index) {
        byte species = party[index].attrs[0];
        if (removeAt(index) != -1) {
            showMessage(new StringBuffer().append("Th\u00fa c\u01b0ng b\u1ecb m\u1ea5t:").append(getPetName(species)).toString(), 0);
            return 1;
        } else {
            showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o cu\u1ed9c chi\u1ebfn!", 0);
            return -1;
        }
    }

    private byte removeAt(int index) {
        if (partySize > 1) {
            party[index] = null;
            // Pets and their evolveUnannounced flags shift down together so each flag stays with its pet.
            for (byte i = (byte) index; i < partySize - 1; i++) {
                party[i] = party[i + 1];
                evolveUnannounced[i] = evolveUnannounced[i + 1];
            }
            // Starts at the old count, before the decrement below; slots from there to the end are
            // set to true again.
            for (byte i = partySize; i < party.length; i++) {
                evolveUnannounced[i] = true;
            }
            partySize--;
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Clears the status and refills hp and mp.
     */
    public final void restoreStats(Pet pet) {

        pet.status = 7;
        pet.vitals[1] = pet.vitals[3];
        pet.vitals[0] = pet.vitals[2];
    }

    /**
     * Returns false as soon as a pet lacks hp or mp. Returns true, with a notice, when every pet
     * is full.
     */
    public final boolean areAllRestored() {
        for (byte i = 0; i < partySize; i++) {
            if (party[i].vitals[1] < party[i].vitals[3]
                    || party[i].vitals[0] < party[i].vitals[2]) {
                return false;
            }
        }
        showMessage("Con v\u1eadt c\u01b0ng c\u1ee7a b\u1ea1n kh\u00f4ng c\u1ea7n ph\u1ea3i tr\u1ea3 l\u1eddi!", -1);
        return true;
    }

    public final void restoreAll(boolean announce) {
        for (byte i = 0; i < partySize; i++) {
            restoreStats(party[i]);
        }
        if (announce) {
            showMessage("Con v\u1eadt c\u01b0ng c\u1ee7a b\u1ea1n \u0111\u00e3 tr\u1ea3 l\u1eddi.", 0);
        }
    }

    /**
     * First party index holding the species at or above minLevel, or -1.
     */
    public final byte findIndexOf(int species, int minLevel) {
        for (byte i = 0; i < partySize; i++) {
            if (party[i].attrs[0] == species && party[i].attrs[2] >= minLevel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lowest-level match at or above minLevel. Scanning from the end and replacing only on a
     * strictly lower level makes ties go to the highest index.
     */
    public final byte findWeakestMatch(int species, int minLevel) {
        byte best = -1;
        for (byte i = (byte) (partySize - 1); i > -1; i--) {
            if (party[i].attrs[0] == species
                    && party[i].attrs[2] >= minLevel
                    && (best == -1 || party[i].attrs[2] < party[best].attrs[2])) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Creates a pet and stores it. Returns -1 only when the party and storage are both full.
     */
    public final byte addPet(int species, int level, int loyalty, int variant) {
        Pet pet = new Pet(this, species, level, variant);
        if (storageSize == storageLimit && partySize == partyLimit) {
            showMessage("Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y", 0);
            return -1;
        } else if (insertPet(pet, loyalty, true) != 1) {
            showMessage(new StringBuffer().append("Nh\u1eadn v\u1eadt nu\u00f4i:").append(getPetName((byte) species)).toString(), 0);
        } else {
            showMessage(new StringBuffer().append("Mang \u0111\u1ea7y,").append(getPetName(pet.attrs[0]))
                    .append("\u0110\u00e3 \u0111\u01b0\u1ee3c chuy\u1ec3n \u0111\u1ebfn kho l\u01b0u k\u00fd").toString(), 0);
        }
        return 1;
    }

    // Returns 0 when placed in the party, 1 when placed in storage, -1 when both are full.
    private byte insertPet(Pet pet, int loyalty, boolean initialize) {
        // flags[species] 2 marks the species as captured. The first capture counts toward the
        // collection and is registered with the player.
        if (flags[pet.attrs[0]] != 2) {
            flags[pet.attrs[0]] = 2;
            onCaptured();
            player.registerSpecies(pet.attrs[0]);
        }
        if (partySize < partyLimit) {
            party[partySize] = pet;
            if (initialize) {
                party[partySize].initStats(this, loyalty);
            }
            partySize++;
            return 0;
        } else if (storageSize < storageLimit) {
            showMessage(new StringBuffer().append("Mang \u0111\u1ea7y,").append(getPetName(pet.attrs[0]))
                    .append("\u0110\u00e3 \u0111\u01b0\u1ee3c chuy\u1ec3n \u0111\u1ebfn kho l\u01b0u k\u00fd").toString(), 0);
            storage[storageSize] = pet;
            if (initialize) {
                storage[storageSize].initStats(this, loyalty);
            }
            storageSize++;
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * flags[104] and flags[103] count captures. Reaching 102 shows the completion notice for
     * longer.
     */
    public final void onCaptured() {
        flags[104]++;
        flags[103]++;
        if (flags[103] == 102) {
            showMessage("Ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 thu th\u1eadp t\u1ea5t c\u1ea3 c\u00e1c s\u1ee7ng v\u1eadt", 0);
            GameMidlet.refresh();
            Tools.getInstance().messageDelay = 600;
        }
    }

    // Item ids are grouped into four tiers by range.
    public final byte tierOf(int id) {

        // Ids 0 to 15 are tier 0, 16 to 34 tier 1, 35 to 57 tier 2, and 58 and up tier 3.
        if (id < 16) {
            return 0;
        } else if (id < 35) {
            return 1;
        } else if (id < 58) {
            return 2;
        }
        return 3;
    }

    /**
     * Looks up an item in its tier (tier -2 derives it). When found it returns the held amount or
     * the row; when missing it returns 0 or -1.
     */
    public final byte findEntry(int tier, int id, boolean wantCount) {
        byte slot = 0;
        if (tier == -2) {
            tier = tierOf(id);
        }
        for (; slot < slotCounts[tier]; slot++) {
            if (slots[tier][slot][0] == id) {
                if (wantCount) {
                    return slots[tier][slot][1];
                }
                return slot;
            }
        }
        return (byte) (wantCount ? 0 : -1);
    }

    /**
     * Adds the item and announces it. Returns -1 when the stack hit the 99 cap.
     */
    public final byte addItemAndReport(int id, int amount) {
        if (addStock(id, amount) == 1) {
            showMessage(new StringBuffer().append("\u0111\u1ea1t \u0111\u01b0\u1ee3c : \"").append(getItemName((byte) id)).append("\u201dx").append(amount).toString(),
                    0);
            return 1;
        }
        return -1;
    }

    /**
     * Adds to an existing row, capping at 99 with a notice and returning -1. A new id is appended
     * as a new row.
     */
    public final byte addStock(int id, int amount) {
        byte tier = tierOf(id);
        byte slot;
        if ((slot = findEntry(tier, id, false)) != -1) {
            if ((slots[tier][slot][1] += amount) > 99) {
                slots[tier][slot][1] = 99;
                showMessage(new StringBuffer().append(getItemName(slots[tier][slot][0]))
                        .append("S\u1ed1 l\u01b0\u1ee3ng \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n tr\u00ean").toString(), 0);
                return -1;
            }
        } else {
            slots[tier][slotCounts[tier]][0] = (byte) id;
            slots[tier][slotCounts[tier]][1] = (byte) amount;
            slotCounts[tier]++;
        }

        return 1;
    }

    /**
     * Subtracts only if enough is held; a row left at 0 is removed.
     */
    public final void removeStock(int id, int amount) {
        byte tier = tierOf(id);
        byte slot;
        if ((slot = findEntry(tier, id, false)) != -1) {
            if (slots[tier][slot][1] >= amount) {
                slots[tier][slot][1] -= amount;
            }
            if (slots[tier][slot][1] == 0) {
                removeEntry(tier, slot);
            }
        }
    }

    /**
     * After the shift, the old last row and the one before it share an array. The fresh empty pair
     * keeps later additions from writing into a live row.
     */
    private void removeEntry(int tier, int slot) {
        for (int i = slot; i < slotCounts[tier] - 1; i++) {
            slots[tier][i] = slots[tier][i + 1];
        }
        slotCounts[tier]--;
        slots[tier][slotCounts[tier]] = null;
        slots[tier][slotCounts[tier]] = new byte[2];
    }

    /**
     * Called after a successful use. In battle the turn passes to resolution with the active pet
     * reloaded; outside battle the bag reopens on the item's tab. The item is removed afterwards.
     */
    private void onItemUsed(int tier, int slot) {
        GameMidlet.refresh();
        Tools.getInstance().messageDelay = 200;
        if (mode == -1) {
            playerUnit.turnFlag = 0;

            initMenuLabels();
            battleMode = 9;

            loadNpcSprite(2, speciesSprites[party[0].attrs[0]][0], 1);
        } else {
            openBag(tier);
        }
        removeStock(slots[tier][slot][0], 1);
    }

    /**
     * Restores mp to the highlighted pet when it is below its maximum.
     */
    private void healByPercent(int percent) {
        if (party[grid[0][0]].vitals[1] < party[grid[0][0]].vitals[3]
                && party[activeIndex].vitals[0] > 0) {
            // Example: percent 50 with vitals[3] of 90 restores 45.
            addMp(percent * party[grid[0][0]].vitals[3] / 100, party[grid[0][0]]);
            onItemUsed(0, counters[0]);
        } else {
            if (party[grid[0][0]].vitals[1] < 1) {
                showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0]))
                        .append("\u0110\u00e3 ch\u1ebft v\u00e0 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!").toString(), 0);
            } else {
                showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0]))
                        .append("Kh\u00f4ng c\u1ea7n s\u1eed d\u1ee5ng gi\u00e1 \u0111\u1ee1 n\u00e0y").toString(), 0);
            }

        }
    }

    /**
     * Restores a flat bonus plus a percentage of max hp to a living pet that is below full.
     */
    private void usePowerItem(int percent, int bonus) {
        if (party[grid[0][0]].vitals[0] < party[grid[0][0]].vitals[2]
                && party[grid[0][0]].vitals[0] > 0) {
            // Example: percent 35, bonus 30 and vitals[2] of 200 restore 30 + 70 = 100.
            addHp(bonus + percent * party[grid[0][0]].vitals[2] / 100,
                    party[grid[0][0]]);
            onItemUsed(0, counters[0]);
        } else {
            if (party[grid[0][0]].vitals[0] < 1) {
                showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0]))
                        .append("\u0110\u00e3 ch\u1ebft v\u00e0 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!").toString(), 0);
            } else {
                showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0]))
                        .append("Kh\u00f4ng c\u1ea7n s\u1eed d\u1ee5ng gi\u00e1 \u0111\u1ee1 n\u00e0y").toString(), 0);
            }

        }
    }

    /**
     * Restores hp and mp by the percentage, each only where it is below full. The item is refused
     * for a fainted pet or when neither needs it.
     */
    private void useFullItem(int percent) {
        int healed = 0;
        int boosted = 0;
        if (party[grid[0][0]].vitals[0] < 1) {
            showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0]))
                    .append("\u0110\u00e3 ch\u1ebft v\u00e0 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!").toString(), 0);
            return;
        }

        if (party[grid[0][0]].vitals[1] < party[grid[0][0]].vitals[3]
                && party[grid[0][0]].vitals[0] > 0) {
            addMp(percent * party[grid[0][0]].vitals[3] / 100, party[grid[0][0]]);
            healed = 1;
        }
        if (party[grid[0][0]].vitals[0] < party[grid[0][0]].vitals[2]
                && party[grid[0][0]].vitals[0] > 0) {
            addHp(percent * party[grid[0][0]].vitals[2] / 100, party[grid[0][0]]);
            boosted = 1;
        }

        if (boosted == 0 && healed == 0) {
            showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0]))
                    .append("Kh\u00f4ng c\u1ea7n s\u1eed d\u1ee5ng gi\u00e1 \u0111\u1ee1 n\u00e0y").toString(), 0);
            return;
        } else {
            onItemUsed(0, counters[0]);
        }
    }

    /**
     * Clears any status; a pet without one refuses the item.
     */
    private void useStatusItem() {
        if (party[grid[0][0]].status != 7) {
            party[grid[0][0]].status = 7;
            onItemUsed(0, counters[0]);
        } else {
            showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0])).append("Kh\u00f4ng ngo\u1ea1i l\u1ec7!").toString(),
                    0);
        }
    }

    private void useReviveItem(int percent) {
        // Only a pet whose vitals[0] is below 1 can be revived; example: percent 30 with vitals[2]
        // of 150 restores 45.
        if (party[grid[0][0]].vitals[0] < 1) {
            addMp(percent * party[grid[0][0]].vitals[3] / 100, party[grid[0][0]]);
            addHp(percent * party[grid[0][0]].vitals[2] / 100, party[grid[0][0]]);
            party[grid[0][0]].status = 7;
            onItemUsed(0, counters[0]);
        } else {
            showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0])).append("Kh\u00f4ng c\u00f3 c\u00e1i ch\u1ebft!").toString(), 0);
        }
    }

    // An amount of -1 fills up to the limit.
    private void useFoodItem(int amount) {
        // The limit is loyaltyCaps[attrs[4] / 4]: 100 for attrs[4] 0 to 3 and 120 for 4 to 7.
        // Example: 90 + 30 against a limit of 100 becomes 100.
        byte limit = loyaltyCaps[party[grid[0][0]].attrs[4] / 4];
        if (party[grid[0][0]].attrs[6] < limit
                && party[grid[0][0]].vitals[0] > 0) {
            if (amount == -1) {
                party[grid[0][0]].attrs[6] = limit;
            } else if (party[grid[0][0]].attrs[6] + amount > limit) {
                party[grid[0][0]].attrs[6] = limit;
            } else {
                party[grid[0][0]].attrs[6] += amount;
            }
            onItemUsed(0, counters[0]);
            if (mode == -1) {
                // Excitement feeds the attack modifier, so the modifier is recomputed in battle.
                applyDamageModifier(playerUnit, (playerUnit.getPet()),
                        enemyUnit.getPet());
            }
            return;
        } else if (party[grid[0][0]].vitals[0] > 0) {
            showMessage(new StringBuffer().append(getPetName(party[grid[0][0]].attrs[0])).append("\u0110\u1ea7y ph\u1ea5n kh\u00edch").toString(), 0);
        }
    }

    private void applySelectedItem() {
        // The item is the tab 0 row saved in counters[0], because the pet list has taken over
        // grid. Items 0 to 2 heal hp, 3 and 4 mp, 5 and 6 both, 7 revives, 8 clears a status, and
        // 12 and 13 raise attrs[6]. Items 9 to 11 do nothing here.
        switch (slots[0][counters[0]][0]) {
            case 0:
                usePowerItem(35, 30);
                return;
            case 1:
                usePowerItem(65, 30);
                return;
            case 2:
                usePowerItem(100, 0);
                return;
            case 3:
                healByPercent(50);
                return;
            case 4:
                healByPercent(100);
                return;
            case 5:
                useFullItem(50);
                return;
            case 6:
                useFullItem(100);
                return;
            case 7:
                useReviveItem(30);
                return;
            case 8:
                useStatusItem();
                return;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                useFoodItem(30);
                break;
            case 13:
                useFoodItem(-1);
                return;
        }
    }

    /**
     * Opens the game menu on tab 0 at the given item and stops the music.
     */
    public final void openGameMenu(int page) {
        command = 97;
        menuTab = 0;
        menuSelection = (byte) page;
        buildMenu(0);
        Audio.instance().stop();
        messageTimer = 0;
        mode = 1;
        playerSide = 3;
        confirmMode = 0;
        caption = "Scorpius ^  ^";
    }

    /**
     * Type 0 is the field menu and any other type the system menu; update's case 97 indexes these
     * by position.
     */
    public final void buildMenu(int type) {
        if (type == 0) {
            menuItems = new String[]{"L\u01b0u tr\u00f2 ch\u01a1i", "Xem v\u1eadt nu\u00f4i",
                        "H\u00e0nh trang nh\u00e2n v\u1eadt", "H\u01b0\u1edbng d\u1eabn th\u00fa c\u01b0ng",
                        "Xem c\u00f4ng vi\u1ec7c", "Tr\u1edf l\u1ea1i tr\u00f2 ch\u01a1i"};
        } else {
            menuItems = new String[]{"\u0110\u1ecdc ti\u1ebfn tr\u00ecnh", "\u00c2m l\u01b0\u1ee3ng ",
                        "M\u1eb9o tr\u00f2 ch\u01a1i", "Tr\u1edf l\u1ea1i menu ch\u00ednh"};
        }
    }

    /**
     * Resets navigation and returns control to the field with the area's track, looping when loop
     * is true.
     */
    private void returnToField(boolean loop) {
        menuSelection = 0;
        menuTab = 0;
        grid[0][1] = 0;
        playerSide = 0;
        mode = 0;

        GameMidlet.frameDelay = 30;

        player.playerUnit.step = 0;

        // The area's music resumes on the way back to the field.
        Audio.instance().setTrack(areaTracks[player.areaIndex]);
        Audio.instance().setMusic(loop);
        command = -10;
        actionType = 0;
        busy = false;
    }

    public final String getPetDescription(int index) {
        return petDescriptions[index].toString();
    }

    public final String getItemName(int index) {
        return itemNames[index].toString();
    }

    public final String getMapName(int index) {
        return mapNames[index].toString();
    }

    public final String getPetName(int index) {
        return petNames[index].toString();
    }

    private String getSkillName(byte index) {
        return skillNames[index].toString();
    }

    /**
     * Ids below 1 fall back to entry 0.
     */
    private String getTraitName(int index) {
        if (index < 1) {
            index = 0;
        }
        return traitNames[index].toString();
    }

    /**
     * Splits the text at 202 pixels and starts the slide at 240. kind 0 stays 15 frames, kind 1
     * the same but drawn lower, and kind -1 waits for OK. Other kinds keep the previous timer.
     */
    public final void showMessage(String text, int kind) {
        extraLines = Tools.getInstance().splitLines(text, 202);
        counter = 240;
        messageState = 0;
        if (kind == 0) {
            messageTimer = 15;
        } else if (kind == -1) {
            messageTimer = -1;
        } else if (kind == 1) {
            messageTimer = 15;
            messageState = 1;
        }
    }

    /**
     * The timer runs only after the text has fully slid in (counter 0). Waiting messages stay
     * until update clears them.
     */
    public final void drawMessage() {
        if (messageTimer > 0 && command != 98) {
            drawLines(extraLines,
                    messageState == 0
                    ? (160 - (extraLines.length >> 1) * 20 - 12)
                    : 262, counter, 1);
            if (counter == 0) {
                messageTimer--;
            } else {
                counter = Tools.getInstance().step(counter, 3, true);
            }
        } else if (messageTimer < 0) {
            if (command != 98) {
                drawLines(extraLines, (160 - (extraLines.length >> 1) * 20 - 12),
                        counter, 2);
                if (counter != 0) {
                    counter = Tools.getInstance().step(counter, 3, true);
                }
            }
        }
    }

    public final void drawAreaName() {
        // -20 ends the bubble; while areaNameY is positive it holds at the top, then it slides up as
        // areaNameY goes negative.
        if (areaNameY == -20) {
            return;
        }
        // The bubble is 8 pixels wider than the name.
        short width = (short) (Tools.stringWidth(mapNames[player.areaIndex].toString()) + 8);
        Renderer.getInstance().drawPanel(120 - (width >> 1), areaNameY > 0
                ? 0 : areaNameY, width, 26);
        Renderer.drawString(mapNames[player.areaIndex].toString(), 120, 1 + (areaNameY > 0
                ? 0 : areaNameY), 17, 4, 2);
        areaNameY--;
    }

    private void loadImages() {

        // Images load once; loadItemImages runs only with the first ball image load, while
        // loadBrowIcons runs every call.
        if (null == ballImages) {
            ballImages = new Image[2];
            ballImages[0] = Tools.getInstance().loadImage("data/ball");
            ballImages[1] = Tools.getInstance().loadImage("data/ll");
            loadItemImages();
        }
        if (null == backdrops) {
            backdrops = new Image[5];
            for (byte i = 0; i < backdrops.length; i++) {
                backdrops[i] = Tools.getInstance().loadImage(new StringBuffer().append("data/battle/").append(i).toString());
            }
        }
        loadBrowIcons();
    }

    // The tables are read one after another from the same data file.
    public final void loadData() {
        byte[] data = Tools.getInstance().loadResource("data/data.d", -1);
        Tools.offset = 0;
        // The reads share Tools.offset, so their order here must match the file layout.
        effectRules = Tools.getInstance().readByteTable(data);
        speciesTable = Tools.getInstance().readByteTable(data);
        skillParams = Tools.getInstance().readByteTable(data);
        skillDescriptions = Tools.getInstance().parseLines(data);
        skillNames = Tools.getInstance().parseLines(data);
        elementNames = Tools.getInstance().parseLines(data);
        petNames = Tools.getInstance().parseLines(data);
        itemDescriptions = Tools.getInstance().parseLines(data);
        itemNames = Tools.getInstance().parseLines(data);
        mapNames = Tools.getInstance().parseLines(data);
        traitNames = Tools.getInstance().parseLines(data);
        traitDescriptions = Tools.getInstance().parseLines(data);
        petLocations = Tools.getInstance().readByteTable(data);
        speciesSprites = Tools.getInstance().readByteTable(data);
        evolveRules = Tools.getInstance().readByteTable(data);
        petDescriptions = Tools.getInstance().parseLines(data);
        bonusPercent = Tools.getInstance().readBytes(data);
        scrollLevels = Tools.getInstance().readBytes(data);
        areaTracks = Tools.getInstance().readBytes(data);
        mirroredSpecies = Tools.getInstance().readBytes(data);
        player.areaTable = Tools.getInstance().readByteTable(data);
        hatchTable = Tools.getInstance().readByteTable(data);
    }

    private void releaseData() {
        // After release, getPetName, getItemName and getMapName throw NullPointerException
        // until loadData runs again.
        effectRules = null;
        speciesTable = null;
        skillParams = null;
        mapNames = null;
        skillDescriptions = null;
        skillNames = null;
        petNames = null;
        itemDescriptions = null;
        itemNames = null;
    }

    public final boolean isUnmirrored(int id) {
        for (byte i = 0; i < mirroredSpecies.length; i++) {
            // Ids listed in mirroredSpecies are drawn mirrored.
            if (mirroredSpecies[i] == id) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the throw. The ball begins 151 pixels right of its landing x, and with a step that
     * starts at -20 and rises by 2, it climbs before it falls.
     */
    private void resetState() {
        command = -19;
        ballOffsetX = 151;
        ballFallStep = -20;
        baseY = 146;
        subState = 0;
    }

    // Draws the animation through vertical strips that close in towards x
    private void drawSweep(int anim, int slot, int x, int y, int w, int h, int steps, int shift, int flip) {
        // pitch is w/steps, which is 80/15 = 5 from drawUnitEffect. stripWidth starts at 2<<shift
        // and halves each step. A strip is pitch wide while stripWidth >= pitch, then stripWidth
        // wide, down to 0.
        // Shift 0 gives widths 2,1,0,... and shift 2 gives 5,4,2,1,0, so a larger shift shows
        // more.
        byte step = 1;
        byte pitch = (byte)(w / steps);
        short stripWidth = (short)(2 << shift);
        while (step < steps) {
            screenGraphics.clipRect(x - step * pitch, y - h, (pitch - stripWidth) <= 0 ? pitch : stripWidth, h + 20);

            playAnimation(slot, slot, anim * 3, x, y, true, flip);
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.clipRect(x + (step - 1) * pitch, y - h, (pitch - stripWidth) <= 0 ? pitch : stripWidth, h + 20);
            playAnimation(slot, slot, anim * 3, x, y, true, flip);
            screenGraphics.setClip(0, 0, 240, 320);
            step += 1;
            stripWidth /= 2;
        }
    }

    // Draws and advances the floating texts of h; returns true once all of them have finished
    private boolean drawFloatingTexts(Hero h, Hero other, int x, int y)
    {
        boolean ok = true;
        floatingText = "";
        byte j = 0;
        for (; j < h.floatingTexts.length; j++)
        {
            // Each row holds type, amount, x, y and frame. A row stays live for
            // offsetTable.length (16) frames, and the method returns true only when no row is
            // live.
            if (h.floatingTexts[j][4] < offsetTable.length)
            {
                ok = false;
                if (h.floatingTexts[j][0] == -1)
                {
                    floatingText = "né tránh";
                }
                else if (h.floatingTexts[j][0] == -2)
                {
                    floatingText = "Giảm lòng trung thành";
                }
                else
                {
                    floatingText = (h.floatingTexts[j][1] > -1 ? "-" : "+") + Tools.getInstance().formatAmount(h.floatingTexts[j][1]);
                }
                if (h.floatingTexts[j][0] > 0 && h.floatingTexts[j][0] < 4)
                {
                    if (h.floatingTexts[j][0] == 2)
                    {
                        Renderer.getInstance().drawIcon(32, h.floatingTexts[j][2] + x + (floatingText.length() >> 1) * 14 + 15,
                                h.floatingTexts[j][3] + y + 8, 40, 0);
                        Renderer.getInstance().drawIcon(33, h.floatingTexts[j][2] + x + (floatingText.length() >> 1) * 14 + 15,
                                h.floatingTexts[j][3] + y + 8, 36, 0);
                    }

                    Renderer.getInstance().drawNumber(floatingText, h.floatingTexts[j][2] + x,
                            h.floatingTexts[j][3] + y, 0, h.floatingTexts[j][0] == 2 ? 2
                                    : 1);
                }
                else if (h.floatingTexts[j][0] < 0 || h.floatingTexts[j][0] == 4)
                {

                    Renderer.drawString(floatingText, h.floatingTexts[j][2] + x, h.floatingTexts[j][3] + y, 0,
                            h.floatingTexts[j][0] == 4 ? 1 : 0, 2);

                }

                // Rows 0 and 1 drift one pixel a frame towards the side set by playerSide and
                // bounce by offsetTable, which sum to +2 over the 16 frames. Row 2 rises by
                // frame/3 pixels instead.
                if (j == 0)
                {
                    h.floatingTexts[j][2] += playerSide == 1 ? 1 : -1;
                    h.floatingTexts[j][3] += offsetTable[h.floatingTexts[j][4]];
                }
                else if (j == 1)
                {
                    h.floatingTexts[j][2] += playerSide == 1 ? 1 : -1;
                    h.floatingTexts[j][3] += offsetTable[h.floatingTexts[j][4]];
                }
                else if (j == 2)
                {
                    h.floatingTexts[j][3] -= h.floatingTexts[j][4] / 3;
                }
                h.floatingTexts[j][4]++;
                // the effect is applied once, on the first frame of its text
                if (h.floatingTexts[j][4] == 1)
                {
                    // Type 4 is tested before the generic positive case, so it drains
                    // vitals[1] rather than vitals[0].
                    if (h.floatingTexts[j][0] == 4)
                    {
                        h.getPet().vitals[1] -= h.floatingTexts[j][1];
                    }
                    else if (h.floatingTexts[j][0] == -2)
                    {
                        // A type -2 row only changes attrs[6] when playerSide is 0. The damage
                        // modifier is then recomputed because it depends on attrs[6].
                        if (playerSide == 0)
                        {
                            if (!h.getPet().hasSkill(40))
                            {
                                h.getPet().attrs[6] -= h.floatingTexts[j][1];
                                applyDamageModifier(h, h.getPet(), other.getPet());
                            }
                        }
                    }
                    else if (h.floatingTexts[j][0] > 0)
                    {
                        h.getPet().vitals[0] -= h.floatingTexts[j][1];
                    }
                }
            }

        }
        clampStats(h.getPet());
        return ok;
    }

    /**
     * Keeps vitals[0] within 0..vitals[2] and vitals[1] within 0..vitals[3].
     */
    public final void clampStats(Pet pet)
    {
        if (pet.vitals[0] < 0)
        {
            pet.vitals[0] = 0;
        }
        else if (pet.vitals[0] > pet.vitals[2])
        {
            pet.vitals[0] = pet.vitals[2];
        }
        if (pet.vitals[1] < 0)
        {
            pet.vitals[1] = 0;
            return;
        }
        if (pet.vitals[1] > pet.vitals[3])
        {
            pet.vitals[1] = pet.vitals[3];
        }
    }

    /**
     * After the transition, the entrance begins with the enemy 63 pixels off to the side and the
     * player as the acting side.
     */
    private void resetBattle()
    {
        command = -50;
        battleMode = 0;
        offsetX = 63;
        setPlayerSide(1);
    }

    /**
     * Sets up the next enemy's entrance and recomputes both modifiers.
     */
    private void resetUnits()
    {
        offsetX = 63;
        enemyUnit.offsets[0] = 83;
        enemyUnit.offsets[1] = 60;
        enemyUnit.offsets[2] = 0;

        prepareUnit(enemyUnit, enemyUnit.getPet(), 0);
        applyDamageModifier(playerUnit, playerUnit.getPet(), enemyUnit.getPet());
        applyDamageModifier(enemyUnit, enemyUnit.getPet(), playerUnit.getPet());
    }

    /**
     * Puts the player's ball at its start offset and prepares the player's pet.
     */
    private void setupPlayerTurn()
    {
        playerUnit.offsets[0] = -66;
        playerUnit.offsets[1] = 60;
        playerUnit.offsets[2] = 0;
        prepareUnit(playerUnit, playerUnit.getPet(), 1);
        applyDamageModifier(playerUnit, playerUnit.getPet(), enemyUnit.getPet());
        applyDamageModifier(enemyUnit, enemyUnit.getPet(), playerUnit.getPet());
    }

    private void prepareUnit(Hero unit, Pet pet, int unitIdx)
    {
        unit.effectState = -1;
        loadNpcSprite(2, speciesSprites[pet.attrs[0]][0], unitIdx);
        // The stance flag is set when the unit's element differs from the pet's own element (for
        // pets with skill attrs[3]+43) or from encounterTable[0] (for all others). An empty encounterTable
        // sets nothing.
        if (pet.hasSkill(pet.attrs[3] + 43))
        {
            if (unit.kind != pet.attrs[3])
            {
                fadeSteps[unitIdx + 2] = 1;
            }
        }
        else
        {
            if (encounterTable.length != 0)
            {
                if (unit.kind != encounterTable[0])
                {
                    fadeSteps[unitIdx + 2] = 1;
                }
            }
        }
        unit.state = 0;
        unit.tick = 0;
        unit.displayedHp = pet.vitals[0];
    }

    /**
     * effectState -1 waits, 0 draws the ball flying in, 1 reveals the pet in strips and 2 plays
     * its idle loop. updateUnitState then advances the state.
     */
    private void drawUnitEffect(Hero unit, Pet pet, int unitIdx, int baseX, int baseY)
    {
        if (unit.effectState == 0)
        {
            Renderer.getInstance().drawImage(ballImages[0], unit.offsets[0] + baseX, baseY - unit.offsets[1], 33);
        }
        else
        {
            if (unit.effectState == 1)
            {
                drawSweep(speciesSprites[pet.attrs[0]][1], unitIdx, baseX, baseY, 80, 77, 15, unit.offsets[2], unitIdx);
            }
            else
            {
                if (unit.effectState == 2)
                {
                    playAnimation(unitIdx, unitIdx, speciesSprites[pet.attrs[0]][1] * 3, baseX, baseY, true, unitIdx);
                }

            }

        }

        updateUnitState(unit, pet, unitIdx);
    }

    /**
     * Moves to the ball stage once this side's fade counter reaches 12, and reapplies the stance
     * when its flag is set and the counter is 0. The ball moves in until both offsets are 0, then
     * offsets[2] counts from 0 to 12 for the reveal.
     */
    private void updateUnitState(Hero unit, Pet pet, int unitIdx)
    {
        if (fadeSteps[unitIdx + 2] == 0 && unit.effectState == -1 && fadeSteps[unitIdx] == 12)
        {
            unit.effectState = 0;
        }
        else
        {
            if (fadeSteps[unitIdx + 2] == 1 && fadeSteps[unitIdx] == 0)
            {
                fadeSteps[unitIdx + 2] = 0;
                applyTeamStance(unit, pet);
            }

        }

        if (unit.effectState == 0)
        {

            unit.offsets[0] = (byte) Tools.getInstance().approach(unit.offsets[0], 0, 6, false);
            unit.offsets[1] = (byte) Tools.getInstance().easeToward(unit.offsets[1], 62, 2);
            if (unit.offsets[0] == 0 && unit.offsets[1] == 0)
            {
                unit.effectState = 1;
            }
        }
        else
        {
            if (unit.effectState == 1)
            {
                if (unit.offsets[2] < 12)
                {
                    unit.offsets[2]++;
                }
                else
                {
                    unit.effectState = 2;
                }
            }
        }
    }

    private void drawActionState(Graphics g)
    {
        switch (battleMode)
        {
            case 0:
                // With mapType above 2, the enemy slides in from 177+offsetX, with offsetX
                // dropping by 4 per frame from 63. When mapType is exactly 2, the enemy is not
                // drawn.
                if (mapType > 2)
                {
                    if (fadeSteps[2] == 0 && enemyUnit.effectState == -1 && fadeSteps[0] == 12)
                    {
                        enemyUnit.effectState = 0;
                    }
                    else
                    {
                        if (enemyUnit.effectState == 0 || enemyUnit.effectState == 2)
                        {
                            playAnimation(0, 0, speciesSprites[enemyUnit.getPet().attrs[0]][1] * 3 + enemyUnit.state,
                                    177 + offsetX, 97, false, 0);
                            offsetX = Tools.getInstance().approach(offsetX, 0, 4, false);
                            if (offsetX == 0)
                            {
                                enemyUnit.effectState = 2;
                            }

                        }

                    }

                }
                else
                {
                    if (mapType < 2)
                    {
                        drawUnitEffect(enemyUnit, enemyUnit.getPet(), 0, 177, 97);
                    }
                }
                drawUnitEffect(playerUnit, playerUnit.getPet(), 1, 46, 206);
                break;

        }

    }

    /**
     * Once the player's pet stands (effectState 2), the battle menu opens, or the interrupted
     * phase resumes when a new enemy came in during -2 or -3.
     */
    private void checkActionDone()
    {
        switch (battleMode)
        {
            case 0:
                if (playerUnit.effectState == 2)
                {
                    if (playerUnit.effectState == 2)
                    {
                        // After a voluntary switch (mode -2), the enemy acts next and both turn
                        // flags are cleared.
                        if (mode == -2)
                        {
                            setPlayerSide(0);
                            playerUnit.turnFlag = 0;
                            enemyUnit.turnFlag = 0;
                        }
                        mode = -1;
                        initMenuLabels();
                        if (animFrame != -3 && animFrame != -2)
                        {
                            resetTeams(playerSide);
                        }
                        else
                        {
                            battleMode = animFrame;
                            animFrame = 0;
                            applyDamageModifier(enemyUnit, enemyUnit.getPet(), playerUnit.getPet());
                        }
                        if (loyaltyNoticeShown == 0)
                        {
                            // This uses the same excitement rule as applyDamageModifier. The
                            // notice shows only when that rule yields a penalty, which means
                            // attrs[6] of 79 or less. It shows once, while loyaltyNoticeShown stays 1.
                            byte excitement = (byte) (playerUnit.getPet().attrs[6] - 99);
                            byte bonus;
                            if (excitement > 1)
                            {
                                bonus = 20;
                            }
                            else
                            {
                                bonus = (byte) (excitement / 20 * 20);
                            }
                            loyaltyNoticeShown = 1;
                            if (bonus < 0)
                            {
                                showMessage(
                                        "Sự hưng phấn bị giảm sút và sức tấn công bị giảm sút, hãy bổ sung kịp thời nhé!",
                                        -1);
                            }
                        }
                    }

                }

        }

    }

    private void applyDamageModifier(Hero self, Pet selfPet, Pet enemy)
    {
        self.modifiers[1] = 0;
        // Excitement is attrs[6] - 99. A attrs[6] of 101 or more gives +20. Lower values truncate
        // toward zero in steps of 20, so 90 gives 0 and 60 gives -20 (-39/20 = -1).
        byte excitement = (byte) (selfPet.attrs[6] - 99);
        byte bonus;
        if (excitement > 1)
        {
            bonus = 20;
        }
        else
        {
            bonus = (byte) (excitement / 20 * 20);
        }
        self.modifiers[1] += bonus;

        if (selfPet.attrs[3] != -1)
        {
            bonus = (byte) (self.kind == selfPet.attrs[3] ? 0 : -20);

            self.modifiers[1] += bonus;
        }

        // The modifier is rebuilt from zero on every call. It must be called again whenever
        // attrs[6], either pet or the unit's element changes.
        self.modifiers[1] += getMatchupBonus(selfPet, enemy);
    }

    // Damage from attack, defence, level gap and modifiers, then halved or raised by the passive checks
    private void computeDamage(Hero attacker, Hero defender, Pet atk, Pet def, int skillId, int side)
    {
        byte atkLevel = atk.attrs[2];
        byte defLevel = def.attrs[2];

        int penalty = 0;
        int attack = atk.vitals[6];
        int defense = def.vitals[7];
        byte skillMult = skillParams[skillId][0];
        byte resist = 100;
        // Worked example: attack 100, skillMult 10, defense 40 and atkLevel 20 give
        // 100*10*800/10000 - 4 - 1 = 75, and the next line adds 6 - 1 for 80.
        // skillParams[skillId][0] must be non-zero because it divides the level term. A defense of
        // 200 or more makes the first term zero or less.
        int damage = attack * skillMult * (1000 - defense * 5) / 10000 - defense / 10 - atkLevel / (skillMult * 2);
        damage = damage + 6 - (atkLevel - 1) / 10;
        int levelDiff = atkLevel - defLevel;
        if (levelDiff > 10)
        {
            levelDiff = 10;
        }
        else
        {
            if (levelDiff < -10)
            {
                levelDiff = -10;
            }
        }
        damage = damage * (levelDiff * 4 + 100) / 100;
        if (def.status == 0)
        {
            penalty = -30;
        }
        // When the defender's status is 0, 30 points come off the attacker's modifier. With
        // modifiers[1] at 20 the factor is 90%, so 96 becomes 86.
        damage = damage * (attacker.modifiers[1] + penalty + 100) / 100;
        int hitCount = 1;
        // Trait 9 on the attacker may halve the hit. Otherwise skill 48 on the defender may halve
        // it. If neither halves it, trait 10 may multiply it by 1.5 and count two hits, so 80
        // becomes 120.
        if (atk.hasTrait(9))
        {
            if (Tools.random(100) < bonusPercent[9])
            {
                damage = damage >> 1;

            }
            else if (def.hasSkill(48))
            {
                if (Tools.random(100) < skillParams[48][0])
                {
                    damage = damage >> 1;
                }
                else
                {
                    if (atk.hasTrait(10))
                    {
                        if (Tools.random(100) < bonusPercent[10])
                        {
                            damage = damage * 15 / 10;
                            hitCount = 2;
                        }
                    }
                }
            }
            else
            {
                if (atk.hasTrait(10))
                {
                    if (Tools.random(100) < bonusPercent[10])
                    {
                        damage = damage * 15 / 10;
                        hitCount = 2;
                    }
                }
            }
        }
        else if (def.hasSkill(48))
        {
            if (Tools.random(100) < skillParams[48][0])
            {
                damage = damage >> 1;
            }
            else
            {
                if (atk.hasTrait(10))
                {
                    if (Tools.random(100) < bonusPercent[10])
                    {
                        damage = damage * 15 / 10;
                        hitCount = 2;
                    }
                }
            }
        }
        else
        {
            if (atk.hasTrait(10))
            {
                if (Tools.random(100) < bonusPercent[10])
                {
                    damage = damage * 15 / 10;
                    hitCount = 2;
                }
            }
        }

        // An element 1 defender with skill 33 takes only skillParams[33][0] percent.
        if (def.attrs[3] == 1 && def.hasSkill(33))
        {
            resist = skillParams[33][0];
        }
        damage = damage * resist / 100;

        // Every hit deals at least 1.
        if (damage < 1)
        {
            damage = 1;
        }

        defender.addHit(damage, hitCount, 0);
    }

    private byte getMatchupBonus(Pet self, Pet enemy)
    {
        byte bonus = 0;
        if (self.attrs[3] == -1)
        {
            bonus = 30;
        }
        else
        {
            // Only the first column earns 30: element e beats (e+2)%5, so 0 beats 2. A
            // second-column match gives 0, like any other pairing, and element -1 always gets 30.
            // attrs[3] must be -1 or 0..4 to index the table.
            if (neighborPairs[self.attrs[3]][0] == enemy.attrs[3])
            {
                bonus = 30;
            }
            else if (neighborPairs[self.attrs[3]][1] == enemy.attrs[3])
            {
                bonus = 0;
            }

        }
        return bonus;
    }

    /**
     * Victory spoils: half the time one key (item 32), if fewer than 99 are held. battleMode -4
     * shows the lines one by one, starting from focusIndex -1.
     */
    private void grantItemReward()
    {
        battleMode = -4;
        focusIndex = -1;
        StringBuffer buffer = new StringBuffer();
        if (Tools.random(100) < 50)
        {
            if (findEntry(-2, 32, true) < 99)
            {
                addStock(32, 1);
                buffer.append(new StringBuffer().append("đạt được:").append(getItemName(32))
                        .append("x1").toString());
            }

        }
        loadLines(buffer.toString(), 10000, 0);
    }

    private void performAction(Hero caster, Hero target, Pet atk, Pet def, int skillId)
    {
        byte roll;
        caster.clearEffects();
        target.clearEffects();
        // Example: speed 30 against 20 gives 92 + 5 = 97 with no bonus.
        hitChance = atk.vitals[5] - def.vitals[5];
        // Base 92%, plus half the vitals[5] gap, plus any bonus left by a miss. The bonus is
        // spent on this roll whether it hits or not.
        hitChance = 92 + hitChance / 2 + caster.accuracyBonus;
        roll = (byte) Tools.random(100);
        caster.accuracyBonus = 0;
        // Skills 27 to 29 never roll to hit and skip the damage formula. 27 and 28 pass the caster
        // a negative amount, which drawFloatingTexts adds back to vitals[0].
        if (skillId > 26 && skillId < 30)
        {
            switch (skillId)
            {
                case 29:
                    target.addHit(atk.vitals[6] * skillParams[skillId][0] + atk.vitals[1],
                            1, 0);
                    caster.addHit(atk.vitals[1], 4, 2);
                    break;
                case 28:
                case 27:
                    caster.addHit(-skillParams[skillId][0] * 10, 1, 1);
                    break;

            }

            return;
        }
        // on side 1 attackers below level 11 never miss
        if (roll >= hitChance && (playerSide != 1 || atk.attrs[2] >= 11))
        {
            // A miss shows the dodge text on the target and gives the caster 20 extra points for
            // its next roll.
            target.addHit(0, -1, 2);
            caster.accuracyBonus = 20;
        }
        else
        {
            computeDamage(caster, target, atk, def, skillId, playerSide ^ 1);
            if (skillId == 26 && !target.getPet().hasSkill(40)
                    && Tools.random(100) < skillParams[skillId][2])
            {
                // Skill 26 lowers attrs[6] by skillParams[26][3] percent of its current value. It
                // does nothing when the target's pet has skill 40.
                target.addHit(skillParams[skillId][3] * target.getPet().attrs[6] / 100, -2, 2);
            }
            else if (skillId < 25 || skillId == 30)
            {
                tryInflictStatus(target, atk, def, skillId);
            }
            // An element 2 attacker with skill 34 also drains the defender's mp by
            // skillParams[34][0] percent of its maximum.
            if (atk.attrs[3] == 2 && atk.hasSkill(34))
            {
                target.addHit(def.vitals[3] * skillParams[34][0] / 100, 4, 2);
            }
        }

    }

    /**
     * Runs the chosen action unless either side cancelled, in which case both flags are cleared.
     * The floating text phase -2 follows either way.
     */
    private void endTurn()
    {
        if (!attackingUnit.actionCancelled && !defendingUnit.actionCancelled)
        {
            performAction(attackingUnit, defendingUnit, attackingUnit.getPet(), defendingUnit.getPet(),
                    attackingUnit.skillId);
        }
        else
        {
            attackingUnit.actionCancelled = false;
            defendingUnit.actionCancelled = false;
        }
        battleMode = -2;
    }

    private void sortPartyBySlot()
    {
        // Exchange sort of party[0..partySize-1], ascending by attrs[1]. Fewer than two pets
        // leaves the order unchanged.
        if (partySize > 1)
        {
            int i = 0;
            while (i < partySize - 1)
            {
                for (int j = (byte) (i + 1); j < partySize; j++)
                {
                    if (party[i].attrs[1] > party[j].attrs[1])
                    {
                        swapPets(party[i], party[j]);
                    }
                }
                i++;
            }
        }
    }

    private void computeTotalExp(boolean fullReward)
    {
        byte i = 0;
        expReward = 0;
        // Tools.maxLevel ends as the highest enemy level, which gainExp compares against.
        Tools.maxLevel = enemyUnit.pets[0].attrs[2];
        for (; i < enemyUnit.pets.length; i++)
        {
            expReward = (short) (expReward + (3 * enemyUnit.pets[i].attrs[2] + 80));
            byte level = (byte) (enemyUnit.pets[i].attrs[2]);
            if (level > (Tools.maxLevel))
            {
                Tools.maxLevel = enemyUnit.pets[i].attrs[2];
            }
        }
        // participants[0] must be at least 1. The scale is 100% for 1, 70% for 2 and 58% for 3. Two
        // level-10 enemies give 220, or 154 with participants[0] at 2.
        expReward = (short) ((56 / participants[0] - 2 * (participants[0] - 1) + 44) * expReward / 100);

        if (!fullReward)
        {
            expReward = (short) (expReward / 2);
        }

    }

    private void startExpReward(boolean fullReward)
    {
        battleMode = -5;// 结算经验
        expQueueIndex = 0;
        subState = 0;
        // slot becomes the pet's attrs[1] before sortPartyBySlot reorders party, so it no
        // longer names the old position.
        playerUnit.index = party[playerUnit.index].attrs[1];
        statTable[playerUnit.index][2] = -2;

        sortPartyBySlot();

        computeTotalExp(fullReward);

    }

    /**
     * Begins the level-up walk: command -15 from party index 0, with the menu context of side 3
     * and mode 1.
     */
    private void startLevelUpPhase()
    {
        command = -15;
        subState = 0;
        playerUnit.index = 0;
        playerSide = 3;
        mode = 1;
        backdropIndex = playerUnit.kind;
        unitAnims[0].reset();
    }

    /**
     * Drops the per-battle tables and both units. The capture, escape, defeat and level-up exits
     * call it before reset.
     */
    private void releaseBattle()
    {
        statTable = null;
        statusIcons = null;
        levelUpFlags = null;
        playerUnit = null;
        enemyUnit = null;
    }

    /**
     * Command 60 shows the defeat notice, which update turns into the continue choice.
     */
    private void showDefeat()
    {
        command = 60;
    }

    /**
     * Plays the attack effect while the attacker is in its attack state. The sprite set is skillId
     * / 5 capped at 5, and the action is skillId % 5, or skillId - 25 from 25 on: skill 12 uses
     * set 2 action 2, and skill 27 set 5 action 2.
     */
    private void tryAttack(Hero attacker, int side)
    {
        if (attacker.state != 0)
        {
            return;
        }
        byte i = (byte) (attacker.skillId / 5);
        byte j = (byte) (attacker.skillId % 5);
        if (i > 5)
        {
            i = 5;
        }
        if (i == 5)
        {
            j = (byte) ((attacker.skillId - 25));
        }

        if (playEffectFrame(i, i, j, pickCoordinate(playerSide, attacker.skillId, true),
                pickCoordinate(playerSide, attacker.skillId, false), playerSide ^ 1))
        {

            // Only on side 1 is the skill's cost taken from vitals[1], and it is clamped at
            // once. On either side, endTurn runs after the effect finishes.
            if (playerSide == 1)
            {

                attacker
                        .getPet().vitals[1] -= skillMpCost(attacker.getPet(), attacker.skillId);
                clampStats(attacker.getPet());
            }
            endTurn();

        }
    }

    /**
     * Skills 27 and 28 act on the caster, so their effect is drawn at the caster.
     */
    private boolean isAreaSkill(int skillId)
    {
        if (skillId == 27)
        {
            return true;
        }
        if (skillId == 28)
        {
            return true;
        }

        return false;

    }

    /**
     * Returns the enemy's spot (177, 97) when the effect lands there, that is the player using a
     * normal skill or the enemy using 27 or 28. Otherwise it returns the player's spot (46, 206).
     */
    private int pickCoordinate(int side, int skillId, boolean x)
    {
        int y = 206;
        int tx = 46;
        if (side == 1 && !isAreaSkill(skillId) || (side == 0 && isAreaSkill(skillId)))
        {
            y = 97;
            tx = 177;
        }
        if (x)
        {
            return tx;
        }
        return y;
    }

    private void drawBackground()
    {

        // 16777215 has no bits in the top byte, so drawBars skips the background fill and draws
        // only the bars.
        drawBars(0, 0, 240, 320, 1 + subState, 6, 1, 2, 16777215, 4802889);


    }

    // Horizontal bars that thin out along the area, from the top (pattern 1) or the bottom (pattern 2)
    private void drawBars(int startX, int startY, int barWidth, int barHeight, int animOffset, int barCount, int heightReduction, int pattern, int fillColor, int strokeColor)
    {
        int skip = 1;
        if ((fillColor & 0xFF000000) != 0)
        {
            screenGraphics.setColor(fillColor);
            screenGraphics.fillRect(startX, startY, barWidth, barHeight);
        }
        screenGraphics.setColor(strokeColor);
        if (pattern == 1)
        {
            for (int end = startY + barHeight; startY < end;)
            {
                screenGraphics.fillRect(startX, startY, barWidth, animOffset);
                startY += animOffset + skip;
                // Each bar is heightReduction shorter than the last. When the height reaches zero
                // it resets to 1 and the gap grows by one, until the gap reaches barCount, which
                // drops on every reset. With drawBackground's values and subState 0, the gaps go
                // 1, 2, 3, 3, ...
                animOffset -= heightReduction;
                if (animOffset <= 0)
                {
                    if (skip < --barCount)
                    {
                        skip++;
                    }

                    animOffset = 1;
                }

            }

        }
        else if (pattern == 2)
        {
            for (int end = startY, cursor = startY + barHeight; cursor > end;)
            {
                screenGraphics.fillRect(startX, cursor - animOffset, barWidth, animOffset);
                cursor -= (animOffset + skip);
                animOffset -= heightReduction;
                if (animOffset <= 0)
                {
                    if (skip < --barCount)
                    {
                        skip++;
                    }

                    animOffset = 1;
                }

            }

        }

    }

    /**
     * The enemy's backdrop goes on top and the player's, mirrored, below y 119, each chosen by the
     * unit's terrain kind.
     */
    private void drawHud()
    {
        Renderer.getInstance().clear();
        Renderer.fillBar(-2, 108, 244, 11, 0);
        Renderer.getInstance().drawImage(backdrops[enemyUnit.kind], 0, 0, 0);
        Renderer.getInstance().drawImageWithFlags(backdrops[playerUnit.kind], 0, 119, 0, DirectGraphics.FLIP_HORIZONTAL);
    }

    private void drawAll(Graphics g)
    {
        drawPlayerPanel();
        drawPlayerStats();

        drawEnemyPanel();
        drawEnemyStats();
    }

    /**
     * Battle drawing per battleMode: 3 the skill list, -5 the experience text, -3 and -2 the
     * floating texts that advance the turn, and -1 the attack effect.
     */
    private void updateBattle(Graphics g)
    {
        switch (battleMode)
        {
            case 2:
                return;
            case 3:
                // The skill list overlays the battle, with the highlighted skill's description
                // below it.
                Renderer.fillBar(25, 45, 190, 136, 0);
                Renderer.getInstance().drawScrollBar(196, 55, 116, grid[0][0], skillList[8], false);
                drawSkillList(35, 55, 152, 23, 5,
                        grid[0]);
                drawWrapped(
                        skillDescriptions[skillList[grid[0][0]]].toString(),
                        120, 244, 12, 0);
                Renderer.getInstance().drawSoftKeys(true, true);
                return;
            case 4:
                return;
            case 5:
                return;
            case -5:
                // Column 2 holds the experience shown; -1 marks a pet that can no longer gain.
                if (statTable[playerUnit.index][2] > -1)
                {
                    String name = new StringBuffer().append(
                            getPetName(party[playerUnit.index].attrs[0])).append("trải nghiệm:")
                            .toString();
                    Renderer.drawString(name, 4, 273, 36, 1, 0);
                    Renderer.getInstance().drawNumber(
                            new StringBuffer().append("")
                                    .append(statTable[playerUnit.index][2]).toString(),
                            4 + Tools.stringWidth(name), 268, 0, 1);
                }
                else
                {
                    if (statTable[playerUnit.index][2] == -1)
                    {
                        Renderer.drawString("Thú cưng của bạn không còn có thể tích lũy kinh nghiệm", 4, 252, 36, 7, 0);
                        Tools.getInstance().messageDelay = 600;
                    }
                }
                break;
            case -3:
                boolean done = drawFloatingTexts(attackingUnit, defendingUnit,
                        pickCoordinate(playerSide ^ 1, 25, true) - 15, pickCoordinate(
                        playerSide ^ 1, 25, false) - 34);
                // After the attacker's own status texts have finished, a faint on the attacker's
                // side is checked. If it survives, the round ends and the defender's status ticks
                // down.
                if (done)
                {
                    if (processTurn(defendingUnit, attackingUnit, playerSide ^ 1))
                    {
                        battleMode = 9;
                        decrementStatus(defendingUnit.getPet());
                    }

                }
                break;
            case -2:
                done = drawFloatingTexts(defendingUnit, attackingUnit,
                        pickCoordinate(playerSide, attackingUnit.skillId, true) - 15, pickCoordinate(
                        playerSide, attackingUnit.skillId, false) - 34);
                // First the defender's texts, then the attacker's own, such as a heal or an mp
                // drain, must finish.
                if (done)
                {
                    done = drawFloatingTexts(attackingUnit, defendingUnit,
                            pickCoordinate(playerSide ^ 1, 25, true) - 15,
                            pickCoordinate(playerSide ^ 1, 25, false) - 34);
                }
                if (done)
                {
                    done = processTurn(attackingUnit, defendingUnit, playerSide);
                    // If the defender survives, the attacker's status damage and regeneration are
                    // queued for phase -3.
                    if (done)
                    {
                        battleMode = -3;
                        attackingUnit.clearEffects();
                        applyStatusDamage(attackingUnit);
                        applyBleedDamage(attackingUnit);
                    }

                }
                break;
            case -1:
                tryAttack(attackingUnit, playerSide);
                return;
        }
    }

  /**
   * Status 2 takes precedence over status 5. Example: hp 85 gives 8, and skipTurns 3 gives 13.
   * Skill 3 adds bonusPercent[3] percent, with integer division, so 8 with 50 becomes 12. A zero
   * result skips addHit.
   */
  private void applyStatusDamage(Hero actor)
  {
    short damage = 0;
    if (actor.getPet().hasStatus(2))
    {
      damage = (short) (actor.getPet().vitals[0] / 10);
    }
    else if (actor.getPet().hasStatus(5))
    {
      damage = (short) (actor.skipTurns * actor.skipTurns + 4);
    }
    if (actor.getPet().hasSkill(3))
    {
      damage += damage * bonusPercent[3] / 100;
    }
    if (damage != 0)
    {
      actor.addHit(damage, 1, 0);
    }
  }

  private void applyBleedDamage(Hero actor)
  {
    if (actor.getPet().vitals[0] < 1)
    {
      return;
    }
    if (actor.getPet().hasTrait(4))
    {
      // Example: vitals[2] 200 and bonusPercent[4] 5 give a change of -10.
      actor.addHit(-actor.getPet().vitals[2] * bonusPercent[4] / 100, 1, 1);
    }
  }

  /**
   * When the active pet faints, any living pet from slot 1 on lets the player pick a replacement
   * in the pet list.
   */
  private boolean switchToLivingPet()
  {
    for (byte index = 1; index < partySize; index++)
    {
      if (party[index].vitals[0] > 0)
      {
        setPlayerSide(1);
        openPetList();
        return true;
      }
    }
    return false;
  }

  /**
   * True when a pet other than the excluded index has hp above 0.
   */
  private boolean hasLivingOther(int excludedIndex)
  {
    for (byte index = 0; index < partySize; index++)
    {
      if (index != excludedIndex && party[index].vitals[0] > 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Steps index forward with wraparound, skipping the start slot and any pet with hp below 1.
   * Example: count 3, start 0, pet 1 fainted, pet 2 alive gives index 2 after two steps and
   * returns true. When no other living pet exists, steps reaches count + 1, index is restored
   * and the result is false. With count 0 or 1 it is always false.
   */
  private boolean advanceToNextLivingPet(Hero actor, int count)
  {
    byte steps = 0;
    byte start = actor.index;
    do
    {
      if (++actor.index >= count)
      {
        actor.index = 0;
      }
    }
    while (++steps <= count
            && (start == actor.index || actor.getPet().vitals[0] < 1));
    if (steps > count)
    {
      actor.index = start;
    }
    if (steps <= count)
    {
      return true;
    }
    return false;
  }

  /**
   * Turn engine. Both modifiers ease one point per frame toward their targets for the percentage
   * display, then battleMode picks the step.
   */
  private void updateBattleTurn()
  {
    playerUnit.modifiers[0] = (byte) Tools.getInstance().approach(playerUnit.modifiers[0], playerUnit.modifiers[1], 1, false);
    enemyUnit.modifiers[0] = (byte) Tools.getInstance().approach(enemyUnit.modifiers[0], enemyUnit.modifiers[1], 1, false);
    switch (battleMode)
    {
    case -4:
      if (messageTimer == 0)
      {
        // Each reward line shows once the previous message has gone. After the last line,
        // experience is granted in full.
        if (++focusIndex >= firstLines.length)
        {
          firstLines = null;
          startExpReward(true);
          return;
        }
        showMessage(firstLines[focusIndex].toString(), 0);
      }
      break;
    case -3:
      return;
    case -5:
      // participants[0] holds the queue length and the pet indexes follow from participants[1], so entry
      // expQueueIndex reads participants[expQueueIndex + 1].
      if (subState == 0 && expQueueIndex >= participants[0])
      {
        startLevelUpPhase();
        // Once the queue is done, the eggs grow by the same experience share.
        growEggs(expReward);
        return;
      }
      byte petIndex = participants[expQueueIndex + 1];
      if (subState == 0)
      {
        // Fainted participants are skipped. Living ones lose one point of attrs[6] unless they
        // have skill 40.
        if (party[petIndex].vitals[0] > 0)
        {
          if (!party[petIndex].hasSkill(40))
          {
            party[petIndex].attrs[6]--;
          }
          playerUnit.index = petIndex;
          playerUnit.displayedHp = party[petIndex].vitals[0];
          playerUnit.displayedExp = party[petIndex].vitals[4];
          loadNpcSprite(2, speciesSprites[party[petIndex].attrs[0]][0], 1);
          if (gainExp(petIndex, 0))
          {
            subState = 1;
          }
        }
        else
        {
          expQueueIndex++;
        }
      }
      else if (subState == 1)
      {
        gainExp(petIndex, 1);
        subState = 2;
      }
      else if (subState == 2 && playerUnit.displayedExp == party[petIndex].vitals[4])
      {
        if (!gainExp(petIndex, 2))
        {
          // subState 15 starts the pause, counted down to 3 over twelve frames once the bar has
          // caught up.
          subState = 15;
        }
        else
        {
          subState = 1;
        }
      }
      else if (subState > 2
              && (subState < 21 & playerUnit.displayedExp == party[petIndex].vitals[4]))
      {
        // Count down a short pause before moving to the next pet in the queue
        subState--;
        if (subState == 3)
        {
          subState = 0;
          expQueueIndex++;
        }
      }
      // The bar moves at most 8 points per call. States 2 and up wait for displayedExp to equal
      // vitals[4].
      playerUnit.displayedExp = Tools.getInstance().approach(playerUnit.displayedExp, party[petIndex].vitals[4], 8, false);
      return;
    case 9:
      // Both flags at 0 start a new round and both sides become ready. Unless the player's pet has
      // status 0, the command row opens with a note about any other status.
      if (playerUnit.turnFlag == 0 && enemyUnit.turnFlag == 0)
      {
        playerUnit.turnFlag = 1;
        enemyUnit.turnFlag = 1;
        if (!playerUnit.getPet().hasStatus(0))
        {
          setPlayerSide(1);
          initMenuLabels();
          String message = "";
          if (playerUnit.getPet().hasStatus(2))
          {
            message = "Hi\u1ec7u \u1ee9ng x\u00e9 r\u00e1ch, gi\u1ea3m 10% l\u01b0\u1ee3ng m\u00e1u hi\u1ec7n t\u1ea1i";
          }
          else if (playerUnit.getPet().hasStatus(3))
          {
            message = "Hi\u1ec7u \u1ee9ng quy\u1ebfn r\u0169, kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t, t\u0103ng c\u01a1 h\u1ed9i b\u1eaft v\u1eadt nu\u00f4i";
          }
          else if (playerUnit.getPet().hasStatus(4))
          {
            message = "Hi\u1ec7u \u1ee9ng giam c\u1ea7m, kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t, kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i qu\u00e1i v\u1eadt, kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng \u0111\u1ea1o c\u1ee5";
          }
          else if (playerUnit.getPet().hasStatus(5))
          {
            message = "Hi\u1ec7u \u1ee9ng \u0103n m\u00f2n, nh\u1eadn m\u1ed9t l\u01b0\u1ee3ng s\u00e1t th\u01b0\u01a1ng nh\u1ea5t \u0111\u1ecbnh m\u1ed7i l\u01b0\u1ee3t";
          }
          if (!message.equals(""))
          {
            showMessage(message, -1);
          }
          return;
        }
        // A pet with status 0 loses its command, and the round continues without it.
        playerUnit.turnFlag = 0;
        showMessage("Hi\u1ec7u \u1ee9ng h\u00f3a \u0111\u00e1 kh\u00f4ng th\u1ec3 di chuy\u1ec3n v\u00e0 s\u00e1t th\u01b0\u01a1ng nh\u1eadn v\u00e0o gi\u1ea3m 30%",
                -1);
      }
      if (playerUnit.turnFlag != 0 && enemyUnit.turnFlag != 0)
      {
        // When both sides are ready, the higher vitals[5] acts first and a tie goes to the player.
        setPlayerSide(playerUnit.getPet().vitals[5] >= enemyUnit.getPet().vitals[5] ? 1 : 0);
      }
      else
      {
        setPlayerSide(playerUnit.turnFlag != 0 ? 1 : 0);
      }
      if (playerSide == 1)
      {
        playerUnit.turnFlag = 0;
        // When attrs[6] is below 41, the command is refused 25% of the time. turnFlag is already
        // cleared, so the turn is lost.
        if (playerUnit.getPet().attrs[6] < 41)
        {
          if (Tools.random(100) < 25)
          {
            showMessage("M\u1ee9c \u0111\u1ed9 trung th\u00e0nh qu\u00e1 th\u1ea5p, v\u1eadt nu\u00f4i kh\u00f4ng tu\u00e2n theo m\u1ec7nh l\u1ec7nh c\u1ee7a ch\u1ee7",
                    -1);
            return;
          }
        }
        if (playerUnit.getPet().hasStatus(0))
        {
          showMessage("Hi\u1ec7u \u1ee9ng h\u00f3a \u0111\u00e1 kh\u00f4ng th\u1ec3 di chuy\u1ec3n v\u00e0 s\u00e1t th\u01b0\u01a1ng nh\u1eadn v\u00e0o gi\u1ea3m 30%",
                  -1);
          return;
        }
        startAttack(playerUnit);
        return;
      }
      // The enemy acts once no message is pending; status 0 makes it skip.
      if (messageTimer == 0)
      {
        enemyUnit.turnFlag = 0;
        if (!enemyUnit.getPet().hasStatus(0))
        {
          battleMode = 1;
          return;
        }
      }
      break;
    case 1:
      // If the enemy is under status 6 and picked a skill whose slot is above 3, it waits and
      // chooses again on the next frame.
      if (canAct(enemyUnit.getPet()))
      {
        chooseEnemySkill();
        if (enemyUnit.getPet().status == 6
                && skillToSlot(enemyUnit.skillId) > 3)
        {
          return;
        }
        startAttack(enemyUnit);
        return;
      }
      enemyUnit.turnFlag = 0;
      battleMode = -2;
      return;
    default:
      break;
    }
  }

  /**
   * Returns true when the target still stands. A target at 0 hp is first set to faint (state 2)
   * and loses 10 points of attrs[6] unless it has skill 40. Once the faint animation marks it
   * fainted, revival, replacement, victory or defeat is decided. actorSide 0 means the enemy acted
   * and the player's pet fell.
   */
  private boolean processTurn(Hero actor, Hero target, int actorSide)
  {
    if (target.getPet().vitals[0] > 0)
    {
      return true;
    }
    if (target.fainted == 1)
    {
      // Skill 38 gives a chance to get back up after fainting
      if (target.getPet().hasSkill(38))
      {
        if (Tools.random(100) < skillParams[38][1])
        {
          revive(actor, target);
          return false;
        }
      }
      if (actorSide == 0)
      {
        enemyUnit.turnFlag = 1;
        if (switchToLivingPet())
        {
          return false;
        }
        // Special battles end without the defeat screen, and the party is healed.
        if (battleKind != 0)
        {
          if (battleKind == 2)
          {
            player.resultFlag = 1;
          }
          battleKind = 0;
          sortPartyBySlot();
          releaseBattle();
          reset();
          restoreAll(false);
          return false;
        }
        // Otherwise either the SmsShop offer or the defeat screen follows.
        if (profile[6] == 10 && SmsShop.getInstance(this).active)
        {
          SmsShop.getInstance(this).start(3, true);
        }
        else
        {
          SmsShop.getInstance(this).active = true;
          showDefeat();
        }
      }
      else if (actorSide == 1)
      {
        // The player beat this enemy pet: the next living enemy enters, with the phase saved in
        // animFrame, or the rewards start.
        if (advanceToNextLivingPet(enemyUnit, enemyUnit.pets.length))
        {
          resetUnits();
          enemyUnit.turnFlag = 0;
          command = -50;
          animFrame = battleMode;
          battleMode = 0;
        }
        else
        {
          grantItemReward();
          if (battleKind == 2)
          {
            player.resultFlag = 0;
          }
          battleKind = 0;
        }
      }
    }
    else if (target.state != 2)
    {
      target.state = 2;
      unitFrames[playerSide] = 0;
      unitTicks[playerSide] = 0;
      if (!target.getPet().hasSkill(40))
      {
        target.getPet().attrs[6] -= 10;
      }
    }
    return false;
  }

  /**
   * This clears the faint so the target keeps fighting. Hp changes by skillParams[38][0] percent of
   * vitals[2], the effect plays from slot 5, and the XOR flips playerSide between 0 and 1.
   */
  private void revive(Hero actor, Hero target)
  {
    target.clearEffects();
    target.addHit(-target.getPet().vitals[2] * skillParams[38][0] / 100, 1, 1);
    target.skillId = 28;
    target.fainted = 0;
    target.state = 0;
    target.revived = true;
    target.turnFlag = 0;
    battleMode = -1;
    resetAnimation(5);
    applyDamageModifier(target, target.getPet(), actor.getPet());
    setPlayerSide(playerSide ^ 1);
  }

  /**
   * Starts the attack phase with the actor's attack action and rewinds the effect sprite for its
   * skill.
   */
  private void startAttack(Hero actor)
  {
    actor.state = 1;
    unitFrames[playerSide] = 0;
    unitTicks[playerSide] = 0;
    battleMode = -1;
    resetAnimation(actor.skillId / 5);
  }

  /**
   * Loads the effect set if needed, then rewinds its frame and tick.
   */
  public final void resetAnimation(int index)
  {
    if (index > 5)
    {
      index = 5;
    }
    loadBattleSprite(index);
    effectFrames[index] = 0;
    effectTicks[index] = 0;
  }

  /**
   * Battle keys by battleMode: 2 is the command row, 3 the skill list, and 4 and 5 lists whose OK
   * does nothing.
   */
  private void handleCommandInput()
  {
    if (Tools.getInstance().isBusy())
    {
      return;
    }
    switch (battleMode)
    {
    case 2:
      if (Tools.getInstance().isHorizontalPressed())
      {
        menuTab = Tools.getInstance().cycle(menuTab, 0, menuItems.length - 1);
        return;
      }
      if (Tools.getInstance().isOkPressed())
      {
        // Attack is refused when attrs[6] is 0. The list opens on skillCursor with the top row
        // four above it, and a top below 1 becomes 0.
        if (menuTab == 0)
        {
          if (playerUnit.getPet().attrs[6] == 0)
          {
            showMessage("M\u1ee9c \u0111\u1ed9 trung th\u00e0nh c\u1ee7a th\u00fa c\u01b0ng l\u00e0 0, h\u00e3y b\u1ed5 sung ngay l\u1eadp t\u1ee9c!",
                    -1);
            return;
          }
          battleMode = 3;
          // Skip passive skills, which cannot be chosen
          while (skillList[skillCursor] > 30)
          {
            skillCursor++;
          }
          grid[0][0] = skillCursor;
          grid[0][1] = (byte) (grid[0][0] - 4);
          if (grid[0][1] < 1)
          {
            grid[0][1] = 0;
            return;
          }
          break;
        }
        if (menuTab == 1)
        {
          // Status 4 blocks both items and switching.
          if (playerUnit.getPet().status == 4)
          {
            showMessage("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m n\u00e0o c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng khi b\u1ecb giam gi\u1eef!",
                    -1);
            return;
          }
          openBag(0);
          return;
        }
        if (menuTab == 2)
        {
          if (playerUnit.getPet().status == 4)
          {
            showMessage("Kh\u00f4ng c\u00f3 v\u1eadt nu\u00f4i n\u00e0o c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c thay \u0111\u1ed5i khi b\u1ecb giam gi\u1eef!",
                    -1);
            return;
          }
          mode = -2;
          openPetList();
          return;
        }
        if (menuTab == 3)
        {
          loadShop(0, 0);
          return;
        }
        if (menuTab == 4)
        {
          // Escape works only on map type 4. Example: level 12 against 10 gives 62, so a roll of
          // 62 or more fails.
          if (mapType == 4)
          {
            // Escape chance depends on the level difference
            short chance = (short) (playerUnit.getPet().attrs[2]
                    - enemyUnit.getPet().attrs[2] + 60);
            int result = 0;
            if (Tools.random(100) >= chance)
            {
              result = 1;
            }
            // Skill 42 always allows escape, even with status 3 or 4, which otherwise block it.
            if (playerUnit.getPet().hasSkill(42))
            {
              result = 0;
            }
            else if (playerUnit.getPet().hasStatus(3)
                    || playerUnit.getPet().hasStatus(4))
            {
              result = 2;
            }
            if (result == 0)
            {
              // A successful escape ends the battle without rewards.
              sortPartyBySlot();
              releaseBattle();
              reset();
            }
            else if (result == 1)
            {
              // A failed escape hands the turn to the enemy.
              showMessage("Tho\u00e1t kh\u00f4ng th\u00e0nh c\u00f4ng!", 1);
              playerUnit.turnFlag = 0;
              enemyUnit.turnFlag = 1;
              battleMode = 9;
            }
            else
            {
              showMessage(new StringBuffer().append("B\u1edfi con qu\u00e1i v\u1eadt").append(playerUnit.getPet().hasStatus(4) ? "B\u1ecb giam c\u1ea7m" : "\u0110\u00f4i m\u1eaft \u0111\u1ea7y m\u00ea ho\u1eb7c").append("\uff0c").append("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!").toString(), 1);
            }
            return;
          }
          showMessage("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!", 0);
          return;
        }
      }
      break;
    case 3:
      if (Tools.getInstance().isVerticalPressed())
      {
        // skillList[8] is the cursor bound here. Slots 0 to 7 hold skill ids, and values above 30
        // are passive.
        Tools.getInstance().scrollSelection(grid[0], 0, skillList[8], 5);
        skillCursor = grid[0][0];
        return;
      }
      if (Tools.getInstance().isOkPressed())
      {
        if (skillList[grid[0][0]] > 30)
        {
          showMessage("K\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!",
                  -1);
          return;
        }
        if (playerUnit.getPet().status == 6
                && skillToSlot(skillList[grid[0][0]]) > 3)
        {
          showMessage("Hi\u1ec7u \u1ee9ng \u0111\u00f3ng, kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng tr\u00ean c\u1ea5p 4",
                  -1);
          return;
        }
        // vitals[1] must cover the value from skillMpCost for the skill to be chosen.
        if (playerUnit.getPet().vitals[1] >= skillMpCost(playerUnit.getPet(), skillList[grid[0][0]]))
        {
          playerUnit.skillId = skillList[grid[0][0]];
          battleMode = 9;
          return;
        }
        showMessage("Kh\u00f4ng \u0111\u1ee7 gi\u00e1 tr\u1ecb Mp", -1);
        return;
      }
      if (Tools.getInstance().isCancelPressed())
      {
        battleMode = 2;
        return;
      }
      break;
    case 4:
      if (Tools.getInstance().isVerticalPressed())
      {
        Tools.getInstance().scrollSelection(grid[0], 0, 6, skillList[8]);
        return;
      }
      if (Tools.getInstance().isOkPressed())
      {
        return;
      }
      if (Tools.getInstance().isCancelPressed())
      {
        battleMode = 2;
      }
      break;
    case 5:
      if (Tools.getInstance().isVerticalPressed())
      {
        Tools.getInstance().scrollSelection(grid[0], 0, 6, skillList[8]);
        return;
      }
      if (Tools.getInstance().isOkPressed())
      {
        return;
      }
      if (Tools.getInstance().isCancelPressed())
      {
        battleMode = 2;
        return;
      }
      break;
    default:
      break;
    }
  }

  private void drawPetInfo(Pet pet, int y)
  {
    Renderer.fillBar(-2, y, 244, 10, 0);
    // During the experience queue the bar shows the animated displayedExp instead of the real value.
    drawUnit(pet, 37, y + 3, 195, 2, 2, battleMode != -5 ? pet.vitals[4] : playerUnit.displayedExp);
    Renderer.getInstance().drawNumber(new StringBuffer().append(pet.attrs[2]).append("\u7ea7").toString(), 6, y + 9, 0, 0);
  }

  /**
   * When hidden, only the window and the experience strip are drawn. Otherwise the prompt and the
   * command boxes follow, 45 pixels apart.
   */
  private void drawCommandMenu(Graphics graphics, boolean hidden, int y)
  {
    Renderer.drawWindow(1, y + 15, 238, 320 - y - 19, 0);
    drawPetInfo(playerUnit.getPet(), y);
    if (hidden)
    {
      return;
    }
    Renderer.drawString("L\u00e0m g\u00ec?", 6, y + 20, 0, 0, 0);
    for (byte index = 0; index < menuItems.length; index++)
    {
      Renderer.getInstance().fillPanel(5 + index * 45, y + 23 + 20 + 3, 43, 22, this.menuTab == index ? 4 : 1);
      Renderer.drawString(menuItems[index], 8 + index * 45, y + 25 + 20 + 2, 0, this.menuTab == index ? 0 : 3, 0);
    }
  }

  private void drawEnemyPanel()
  {
    drawStatusIcon(enemyUnit.getPet(), 235, 21);
    if (enemyUnit.getPet().vitals[0] < 1 && enemyUnit.fainted == 1)
    {
      return;
    }
    // Each species row has three actions, indexed 0 idle, 1 attack, 2 faint, by state.
    // Example: row 4 in state 1 plays action 13. Only idle loops. The shake offset shifts the
    // sprite 3 pixels diagonally.
    if (playAnimation(0, 0, speciesSprites[enemyUnit.getPet().attrs[0]][1] * 3 + enemyUnit.state, 177 + (enemyUnit.shakeOffset[0] != 0 ? 3 : 0), 97 + (enemyUnit.shakeOffset[0] != 0 ? -3 : 0), enemyUnit.state == 0, 0))
    {
      if (enemyUnit.getPet().vitals[0] < 1)
      {
        enemyUnit.state = 2;
        enemyUnit.fainted = 1;
      }
      else if (enemyUnit.fainted != 1)
      {
        enemyUnit.state = 0;
      }
    }
    enemyUnit.shakeOffset[0] = (byte) Tools.getInstance().approach(enemyUnit.shakeOffset[0], 0, 1, true);
    drawUnit(enemyUnit.getPet(), 152, 97, 50, 0, 1, enemyUnit.displayedHp);
    enemyUnit.displayedHp = Tools.getInstance().approach(enemyUnit.displayedHp, enemyUnit.getPet().vitals[0], enemyUnit.displayedHp < enemyUnit.getPet().vitals[0] ? 20 : 6, true);
  }

  /**
   * Works like the enemy panel for the player's pet, looping only the idle action and adding an mp
   * bar. The displayed hp rises by 20 or falls by 6 per frame toward the real value.
   */
  public final void drawPlayerPanel()
  {
    drawStatusIcon(playerUnit.getPet(), 21, 138);
    if (playAnimation(1, 1, speciesSprites[playerUnit.getPet().attrs[0]][1] * 3 + playerUnit.state, 46 + (playerUnit.shakeOffset[0] != 0 ? -3 : 0), 206 + (playerUnit.shakeOffset[0] != 0 ? 3 : 0), playerUnit.state == 0, 1))
    {
      if (playerUnit.getPet().vitals[0] < 1)
      {
        playerUnit.state = 2;
        playerUnit.fainted = 1;
      }
      else
      {
        playerUnit.state = 0;
      }
    }
    playerUnit.shakeOffset[0] = (byte) Tools.getInstance().approach(playerUnit.shakeOffset[0], 0, 1, true);
    drawUnit(playerUnit.getPet(), 21, 207, 50, 0, 1, playerUnit.displayedHp);
    drawUnit(playerUnit.getPet(), 21, 212, 50, 1, 2, playerUnit.getPet().vitals[1]);
    playerUnit.displayedHp = Tools.getInstance().approach(playerUnit.displayedHp, playerUnit.getPet().vitals[0], playerUnit.displayedHp < playerUnit.getPet().vitals[0] ? 20 : 6, true);
  }

  /**
   * Header with the element icon, the name, the level, the attack modifier as a percentage, and a
   * mark if the species was captured before.
   */
  private void drawEnemyStats()
  {
    Renderer.getInstance().drawPanel(0, 0, 103, 28);
    // An attrs[3] of -1 means no icon is drawn.
    if (enemyUnit.getPet().attrs[3] != -1)
    {
      Renderer.getInstance().drawIcon(enemyUnit.getPet().attrs[3] + 5, 11, 14, 3, 0);
    }
    Renderer.drawString(getPetName(enemyUnit.getPet().attrs[0]), 61, 1, 17, 4, 2);
    Renderer.drawString(new StringBuffer().append(enemyUnit.getPet().attrs[2]).append("\u7ea7").toString(), 105, 1, 0, 0, 2);
    Renderer.fillBar(2, 29, 62, 14, 4);
    Renderer.getInstance().drawIcon(34, 4, 30, 0, 0);
    // A modifier of 20 shows as 120%.
    Renderer.getInstance().drawNumber(new StringBuffer().append(100 + enemyUnit.modifiers[0]).append("%").toString(), 60, 42, 1, 1);
    Renderer.getInstance().drawIcon(flags[enemyUnit.getPet().attrs[0]] == 2 ? 25 : 26,
            66, 29, 0, 0);
  }

  private void drawPlayerStats()
  {
    Renderer.getInstance().drawPanel(137, 199, 103, 28);
    Renderer.getInstance().drawIcon(playerUnit.getPet().attrs[3] + 5, 148, 213, 3, 0);
    Renderer.drawString(getPetName(playerUnit.getPet().attrs[0]), 198, 200, 17, 4, 2);
    Renderer.fillBar(176, 184, 62, 14, 4);
    Renderer.getInstance().drawIcon(34, 178, 185, 0, 0);
    Renderer.getInstance().drawNumber(new StringBuffer().append(100 + playerUnit.modifiers[0]).append("%").toString(), 234, 197, 1, 1);
  }

  /**
   * Plays one step of a skill effect and returns true when the action has run through. Frames
   * flagged as markers are consumed within the same call.
   */
  public final boolean playEffectFrame(int slot, int sprite, int action, int x, int y, int flip)
  {
    if (effectFrames[slot] >= effectAnims[sprite].getFrameCount(action))
    {
      effectFrames[slot] = 0;
      return true;
    }
    short state;
    // Frames with a state below 2 are markers: 0 shakes the defender, neither is drawn
    for (state = (short) effectAnims[sprite].getFrameData(action, effectFrames[slot], 0); null
            != defendingUnit && state < 2; state = (short) effectAnims[sprite].getFrameData(action,
            effectFrames[slot],
            0))
    {
      if (state == 0)
      {
        defendingUnit.shakeOffset[0] = 2;
      }
      effectTicks[slot] = 0;
      if (++effectFrames[slot] >= effectAnims[sprite].getFrameCount(action))
      {
        effectFrames[slot] = 0;
        return true;
      }
    }
    Renderer.getInstance().drawFrame(effectAnims[sprite], state, x, y, flip);
    return advanceEffect(slot, sprite, action, true);
  }

  /**
   * playEffectFrame calls this with loop true, so here it only advances; the end is detected on
   * the next playEffectFrame call.
   */
  private boolean advanceEffect(int slot, int sprite, int action, boolean loop)
  {
    if (++effectTicks[slot] >= effectAnims[sprite].getFrameData(action, effectFrames[slot], 1))
    {
      effectFrames[slot]++;
      effectTicks[slot] = 0;
      if (!loop
              && effectFrames[slot] >= effectAnims[sprite].getFrameCount(action))
      {
        effectFrames[slot]--;
        return true;
      }
    }
    return false;
  }

  /**
   * Wraps past the last frame, then draws and advances. Only a non-looping action returns true,
   * and it holds its last frame.
   */
  public final boolean playAnimation(int side, int anim, int action, int x, int y, boolean loop, int flip)
  {
    if (unitFrames[side] >= unitAnims[anim].getFrameCount(action))
    {
      unitFrames[side] = 0;
    }
    Renderer.getInstance().drawFrame(unitAnims[anim], unitAnims[anim].getFrameData(action, unitFrames[side], 0), x, y, flip);
    return advanceFrame(side, anim, action, loop);
  }

	/**
	 * 画面初期化
	 */
	public final void initBattle(){
		// Builds one random enemy from the encounter table, starts the battle music and prepares
		// the battle.
		enemyRows=null;
		enemyRows=new byte[1][2];
		fillEntry(enemyRows[0],-1,0);
		//播放战斗背景乐
		Audio.instance().setTrack(6);
		Audio.instance().setMusic(true);
		prepareBattle();
	}

	/**
	 * Battle command labels. battleMode becomes 2 if the player acts and 1 if the enemy chooses.
	 */
	private void initMenuLabels(){
		menuItems=new String[]{"tấn công","Đạo cụ","Vật nuôi","Cửa hàng","Chạy trốn"};
		command=-31;
		battleMode=playerSide==1?(byte)2:(byte)1;
	}

	/**
	 * Enters the battle loop for the given side, loading the skill list when the player acts.
	 */
	private void resetTeams(int teamMode){
		command=-31;
		battleMode=teamMode==1?(byte)2:(byte)1;
		setPlayerSide(teamMode);
		if(teamMode==1)
			loadSkillList(playerUnit.getPet());
		applyDamageModifier(playerUnit,playerUnit.getPet(),enemyUnit.getPet());
		applyDamageModifier(enemyUnit,enemyUnit.getPet(),playerUnit.getPet());
	}

	//技能栏从大到小排序，skillList[8]为有效数量
	public final void loadSkillList(Pet pet){
		skillList[8]=0;
		for(byte i=7;i>-1;i--){
			skillList[i]=pet.attrs[8+i];
			if(skillList[i]!=-1)
				skillList[8]++;
		}

		// Insertion sort, descending, so the -1 slots sink to the end: 3, -1, 27, 0 becomes 27, 3,
		// 0, -1.
		for(byte i=1;i<8;i++)
			for(byte j=i;j>0 && skillList[j]>skillList[j-1];j--){
				byte temp=skillList[j];
				skillList[j]=skillList[j-1];
				skillList[j-1]=temp;
			}
	}

	/**
	 * Effect sets are cached and never reloaded.
	 */
	private void loadBattleSprite(int type){
		if(null!=effectAnims[type])
			return;
		String path="data/battle/s"+type;
		effectAnims[type]=Tools.getInstance().loadAnimation(path,false);
	}

	/**
	 * The path is data/npc<type>/<id>. Type 2 passes isUnmirrored's answer as the flag and other
	 * types pass true, and an existing slot object is reloaded in place.
	 */
	public final void loadNpcSprite(int npcType,int spriteId,int slot){
		String path="data/npc"+npcType+"/"+spriteId;
		boolean flag=true;
		if(npcType==2)
			flag=isUnmirrored(spriteId);
		if(null==unitAnims[slot])
			unitAnims[slot]=Tools.getInstance().loadAnimation(path,flag);
		else
			Tools.getInstance().reloadAnimation(unitAnims[slot],path,flag);
	}

	//重置战斗
	public final void prepareBattle(){
		loyaltyNoticeShown=0;
		skillCursor=0;
		subState=0;
		battleStep=0;
		participants=null;
		// participants[0] is the entry count, and entries start at index 1, hence the extra element.
		participants=new byte[partyLimit+1];
		levelUpFlags=null;
		levelUpFlags=new byte[partyLimit][2];

		statTable=null;
		// statTable column 6 records each pet's starting level for the gains preview.
		statTable=new short[party.length][7];
		playerUnit=new Hero(party);
		buildEnemyTeam();
		for(byte i=0;i<partySize;i++){
			// Statuses are cleared, and attrs[1] stores each pet's slot so results can be matched
			// after reordering.
			party[i].status=7;
			party[i].statusTurns=0;
			party[i].attrs[1]=i;
			statTable[i][6]=party[i].attrs[2];
		}
		//第一只存活的精灵出战
		for(byte i=0;i<partySize;i++){
			if(party[i].vitals[0] <=0)
				continue;
			participants[++participants[0]]=party[i].attrs[1];
			// The first living pet is swapped into slot 0 so getPet() starts with it.
			if(i!=0)
				swapPets(party[i],party[0]);
			break;
		}
		if(null==statusIcons){
			statusIcons=Tools.getInstance().loadImages(7,"data/brow/e");
		}
		player.cursor.action=15;
		command=-30;
		mode=-1;
		// The transition object drives the -30 bars.
		new Transition(this,1);
	}

	/**
	 * Resets the fades and stances, then sets up both units' entrance.
	 */
	public final void reloadTeams(){
		//回收内存
		System.gc();
		fadeSteps[3]=fadeSteps[2]=fadeSteps[1]=fadeSteps[0]=0;
		applyTeamStance(enemyUnit,enemyUnit.getPet());
		applyTeamStance(playerUnit,playerUnit.getPet());
		resetUnits();
		setupPlayerTurn();
	}

	private void applyTeamStance(Hero hero,Pet pet){
		// The map default is applied first, and the first skill from 43 to 47 overrides it with
		// terrain 0 to 4.
		if(encounterTable.length!=0)
			hero.kind=encounterTable[0];
		for(byte i=0;i<5;i++){
			if(pet.hasSkill(i+43)){
				hero.kind=i;
				return;
			}
		}
	}

	/**
	 * Status 0 prevents acting.
	 */
	private boolean canAct(Pet pet){
		if(!pet.hasStatus(0))
			return true;
		return false;
	}

	//地图类型
	public final void setMapType(int type){
		mapType=(byte)type;
	}

	private void buildEnemyTeam(){
		Pet[] enemies=new Pet[enemyRows.length];
		for(int i=0;i<enemyRows.length;i++) {
			// The lead pet's skill 39 is passed to every enemy. Map types 0 and 3 also read
			// columns 2 to 4 of each row.
			enemies[i]=new Pet(this,enemyRows[i][0],enemyRows[i][1],party[0].hasSkill(39)?1:0);//编号 等级
			if(mapType==3 || mapType==0){
				if(enemies[i].attrs[3]==-1)
					enemies[i].applyLevel(enemyRows[i][4]);
				else
					enemies[i].applyStats(enemyRows[i][2],enemyRows[i][3],enemyRows[i][4]);
				enemies[i].attach(this);
			}
			else
				enemies[i].randomize(this,-1);
		}
		// Rows are consumed here, so every battle must set enemyRows again first.
		enemyRows=null;
		//全体敌人
		enemyUnit=new Hero(enemies);
	}

	//读取地图数据
	public final void loadMapData(int mapId,boolean useMapFile){
		// Reads the encounter table, the header and the layout from data/map/m<id>.d or
		// boss<id>.d, in that order from offset 0.
		Tools.offset=0;
		byte[] data=Tools.getInstance().loadResource("data/map/"+(useMapFile?"m":"boss")+mapId+".d",-1);
		encounterTable=Tools.getInstance().readBytes(data);
		mapHeader=Tools.getInstance().readBytes(data);
		mapLayout=Tools.getInstance().readByteTable(data);
	}

	/**
	 * Row layout of encounterTable: [0] terrain, [1] base level, [2] level spread, [3..] candidate
	 * types. Level is base plus random(spread+1). Passing -1 as the type picks both at random.
	 */
	public final void fillEntry(byte[] entry,int enemyType,int level){
		if(enemyType==-1){
			// With more than six entries there is a 5% chance that the type becomes 6 itself.
			// Otherwise one of entries 3 to 5 is picked, or any entry from 3 on when the table is
			// short.
			if(Tools.random(100)<5 && encounterTable.length>6)
				enemyType=6;
			else{
				enemyType=encounterTable[Tools.random(encounterTable.length>6?3:encounterTable.length-3)+3];
			}
			// Example: base 10 and spread 3 give a level from 10 to 13.
			entry[1]=(byte)(Tools.random(encounterTable[2]+1)+encounterTable[1]);
		}else
			entry[1]=(byte)level;
		entry[0]=(byte)enemyType;
	}

	/**
	 * Side 1 makes the player attack and the enemy defend; side 0 does the reverse.
	 */
	public final void setPlayerSide(int newSide){
		playerSide=(byte)newSide;
		attackingUnit=(playerSide==1)?playerUnit:enemyUnit;
		defendingUnit=(playerSide==1)?enemyUnit:playerUnit;
	}

	//播放到最后一帧时返回true（不循环时）
	private boolean advanceFrame(int slot,int anim,int action,boolean loop){
		if(++unitTicks[slot]>=unitAnims[anim].getFrameData(action,unitFrames[slot],1)){
			unitFrames[slot]++;
			unitTicks[slot]=0;
			if(!loop && unitFrames[slot]>=unitAnims[anim].getFrameCount(action)){
				unitFrames[slot]--;
				return true;
			}
		}
		return false;
	}

	/**
	 * Tip page keys. In back mode, left and right turn pages. OK opens the download page for the
	 * current tip and quits in exit mode. Cancel goes back to the main menu or quits.
	 */
	public final void handleTipsInput(){
		GameMidlet.progress=0;

		if(Tools.getInstance().isLeftPressed() && tipsKeyLabel.equals("Trở về")){
			if(tipPage>0)
				tipPage--;
			else
				tipPage=2;
			Tools.getInstance().clearInput();
		}else if(Tools.getInstance().isRightPressed() && tipsKeyLabel.equals("Trở về")){
			if(tipPage<2)
				tipPage++;
			else
				tipPage=0;
			Tools.getInstance().clearInput();
		}else if(Tools.getInstance().isOkPressed()){
			// Each page has a fixed resource id, and the device series comes from the application
			// property.
			String url[]={"MA2010090600004","MA2009112700102","MA2010012000001"};
			String brand="Nokia";
			String t="Term";
			String series=GameMidlet.instance.getAppProperty(t);
			String mlpUrl="http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries" +
				"&resId="+url[tipPage]+"&chargeMethod=S&feeType=F&"+
				"brand="+brand+"&series="+series;
			GameMidlet.instance.openUrl(mlpUrl);
			if(tipsKeyLabel.equals("rơi ra ngoài")){
				GameMidlet.quitting=true;
				GameMidlet.instance.destroyApp(true);
			}
		}
		else if(Tools.getInstance().isCancelPressed()){
			if(tipsKeyLabel.equals("Trở về")){
				tipImages=null;
				tipLines=null;
				tipPage=0;
				resetScreen();
			}else{
				GameMidlet.quitting=true;
				GameMidlet.instance.destroyApp(true);
			}
		}
		Tools.getInstance().clearInput();
	}

	//敌方选择技能
	private void chooseEnemySkill(){
		// Picks a slot for the enemy, then maps it to a skill id from attrs[8 + slot].
		byte n=5;
		byte rand=(byte)Tools.random(100);

		// n ends one past the highest filled slot among attrs[8] to attrs[13].
		while(n>-1 && enemyUnit.getPet().attrs[8+n]==-1)
			n--;
		n++;//可用技能数
		if(mapType!=4){
			byte count=0;
			byte lowHpRoll=(byte)Tools.random(100);
			// Slots 6 and 7 fire only when their code is 27 (hp under 50% of attrs[2]) or 28 (under 30%)
			// and the shared roll lowHpRoll is under 30. count reaching 2 means neither fired.
			for(;count<2;count++){
				switch(enemyUnit.getPet().attrs[14+count]){
				case 27:
					if(isHpBelow(enemyUnit.getPet(),50) && lowHpRoll<30)
						break;
					continue;
				case 28:
					if(isHpBelow(enemyUnit.getPet(),30) && lowHpRoll<30)
						break;
					continue;
				default:
					continue;
				}
				enemyUnit.skillId=(byte)(6+count);
				break;
			}
			// When no heal fired, the slot is chosen by weights that favour the last slots. With
			// three skills, below 5 gives slot 0, above 40 slot 2, and the rest slot 1.
			if(count>1)
				switch(n){
				case 1:
					enemyUnit.skillId=0;
					break;
				case 2:
					if(rand<20)
						enemyUnit.skillId=0;
					else
						enemyUnit.skillId=1;
					break;
				case 3:
					if(rand<5)
						enemyUnit.skillId=0;
					else if(rand>40)
						enemyUnit.skillId=2;
					else
						enemyUnit.skillId=1;
					break;
				case 4:
					if(rand<15)
						enemyUnit.skillId=1;
					else if(rand<40)
						enemyUnit.skillId=2;
					else
						enemyUnit.skillId=3;
					break;
				default:
					if(rand<60)
						enemyUnit.skillId=(byte)(n-1);
					else if(rand<85)
						enemyUnit.skillId=(byte)(n-2);
					else if(rand<95)
						enemyUnit.skillId=(byte)(n-3);
					else
						enemyUnit.skillId=(byte)(n-4);
					break;
				}

		}else{
			// Map type 4 uses its own weights; with two skills, slot 1 has a 65% chance.
			switch(n){
			case 1:
				enemyUnit.skillId=0;
				break;
			case 2:
				if(rand<65)
					enemyUnit.skillId=1;
				else
					enemyUnit.skillId=0;
				break;
			case 3:
				if(rand<45)
					enemyUnit.skillId=2;
				else if(rand>75)
					enemyUnit.skillId=1;
				else
					enemyUnit.skillId=0;
				break;

			default:
				if(rand<45)
					enemyUnit.skillId=(byte)(n-1);
				else if(rand<75)
					enemyUnit.skillId=(byte)(n-2);
				else if(rand<95)
					enemyUnit.skillId=(byte)(n-3);
				else
					enemyUnit.skillId=(byte)(n-4);
				break;
			}
		}

		enemyUnit.skillId=enemyUnit.getPet().attrs[enemyUnit.skillId+8];
	}

	/**
	 * Compares hp with a share of attrs[2]: level 40 at 50% gives 20.
	 */
	private boolean isHpBelow(Pet pet,int percentage){
		if(pet.vitals[0]<pet.attrs[2]*percentage/100)
			return true;

		return false;
	}

	/**
	 * Slot 0 teaches skill 25; later slots look up effectRules by element.
	 */
	private void lookupSkill(int skillSlot,int category){
		if(skillSlot==0)
			newSkill=25;
		else
			newSkill=effectRules[skillSlot-1][category];
	}

	/**
	 * 25 maps to slot 0. Ids below 25 map to slots 1..5 (12 gives 3). Ids above 25 look up
	 * scrollLevels[type-26].
	 */
	private int skillToSlot(int type){
		if(type==25)
			return 0;
		if(type<25)
			return type%5+1;
		return scrollLevels[type-26];
	}

	/**
	 * The percentage scaling from column 0 applies only to attrs[3]==4 with skill 35. For example,
	 * 20*150/100 gives 30.
	 */
	private int skillMpCost(Pet pet,int skillId){
		byte cost=skillParams[skillId][1];
		if(pet.attrs[3]==4 && pet.hasSkill(35))
			return cost*skillParams[skillId][0]/100;
		return cost;
	}

	//按等级补全空的技能栏
	public final void fillSkillSlots(Pet pet){
		// Fills each empty slot whose unlock level (0, 7, 14, 21, 28, 35) has been reached.
		// newSkill ends as the last skill added, or -1.
		byte[] unlockLevels={0,7,14,21,28,35};

		newSkill=-1;
		for(byte i=0;i<unlockLevels.length;i++)
			if(pet.attrs[8+i]==-1 && pet.attrs[2]>=unlockLevels[i]){
				lookupSkill(i,pet.attrs[3]);
				pet.attrs[8+i]=newSkill;
			}
	}

	/**
	 * Loading bar with hp out of 60, so 30 fills half. With showHp the screen is cleared first and
	 * the cursor animation runs along the bar when its image is loaded.
	 */
	public final void drawHpBar(boolean showHp,int hp,int x,int y,int width){
		if(showHp)
			Renderer.getInstance().fillColorRect(5422575,0,0,240,320);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(x,y+1,width,5);
		screenGraphics.fillRect(x+1,y,width-2,7);
		screenGraphics.setColor(15400191);
		screenGraphics.fillRect(x+2,y+1,(width-4)*hp/60,5);
		screenGraphics.fillRect(x+1,y+2,(width-2)*hp/60,3);
		if(showHp){
			if(null!=Player.slots[1][0].image)
				player.drawAnimation(player.cursor,0,x+(width-4)*hp/60,y+10,5);
		}
	}

	public final void loadBrowIcons(){
		if(iconImages!=null)
			return;
		iconImages=Tools.getInstance().loadImages(2,"data/brow/i");
	}

	/**
	 * Slides the two icons in when direction is 0 and nothing is busy or showing, and out
	 * otherwise, at 4 or 10 pixels per frame.
	 */
	public final void drawScrollIcons(int direction){
		Renderer.getInstance().drawImage(iconImages[0],iconSlide,320,36);
		Renderer.getInstance().drawImage(iconImages[1],240-iconSlide,320,40);
		byte state=0;
		if(direction==0 && (!Tools.getInstance().busy && messageTimer==0))
			state=1;
		iconSlide=(byte)Tools.getInstance().approach(iconSlide,state!=0?0:-124,state!=0?4:10,false);
	}

	/**
	 * Sets the key label and loads the three pages once. The page set chosen on that first load
	 * stays until handleTipsInput clears it.
	 */
	public final void loadTips(boolean exiting){
		tipsKeyLabel=exiting?"rơi ra ngoài":"Trở về";
		if(tipImages==null){
			tipImages=new Image[3];
			for(int i=0;i<tipImages.length;i++)
				tipImages[i]=Tools.getInstance().loadImage("tuijian/"+i);
			String[][] exitPages={
				{
				"Cuộc chiến đẫm máu khốc liệt của các vị thần đều nằm trong danh sách các vị thần điên loạn",
				"Vòng tròn vũ trụ, bánh xe nóng, vô song trên thế giới",
				"Súng bắn lửa cầm tay",
				"Trận chiến của các vị thần thể hiện sức mạnh",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)"
				},
				{
				"Khuyến nghị đặc biệt",
				"Tự tay chế tạo con quái vật của bạn",
				"Làm tan chảy vũ khí của bạn bằng chính tay của bạn",
				"Truyền thuyết về con quỷ tu luyện bất tử xuất hiện trên sân khấu",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)"
				},
				{
				"Khuyến nghị đặc biệt",
				"Thú cưng bí ẩn của con người",
				"Các cách khác nhau để có được",
				"Con vật cưng mới gây sốc! |",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)"
				},
			};
			String[][] backPages={
				{
				"Cuộc chiến đẫm máu khốc liệt của các vị thần đều nằm trong danh sách các vị thần điên loạn",
				"Vòng tròn vũ trụ, bánh xe nóng, vô song trên thế giới",
				"Súng bắn lửa cầm tay",
				"Trận chiến của các vị thần thể hiện sức mạnh",
				},
				{
				"Con quái vật do chính tay bạn làm",
				"Thiết bị nấu chảy",
				"Truyền thuyết về những người bất tử luyện quỷ đang trên sân khấu!",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)",
				},
				{
				"Hơn một trăm vật nuôi khác nhau",
				"Pet Kingdom 4 Platinum là đây!",
				"Tải xuống miễn phí (không bao gồm phí liên lạc)",
				}
			};
			tipLines=exiting?exitPages:backPages;
		}
	}

	//推荐画面，进度条走满后翻到下一页
	public final void drawTips(){
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0,0,240,320);
		screenGraphics.drawImage(tipImages[tipPage],120,10,17);
		screenGraphics.setColor(16777215);
		for(int i=0;i<tipLines[tipPage].length;i++)
			screenGraphics.drawString(tipLines[tipPage][i],120,10+tipImages[tipPage].getHeight()+i*20,17);
		screenGraphics.setColor(16777215);
		screenGraphics.drawRect(18,268,204,7);
		screenGraphics.setColor(14614564);
		screenGraphics.fillRect(20,271,GameMidlet.progress,3);
		if(tipsKeyLabel.equals("Trở về")){
			String page=String.valueOf(tipPage+1)+"/"+String.valueOf(3);
			screenGraphics.drawString(page,120,300,20);
			screenGraphics.drawString("Tải xuống miễn phí",3,317,36);
			screenGraphics.drawString(tipsKeyLabel,237,317,40);
		}else{
			screenGraphics.drawString("Tải xuống miễn phí",3,317,36);
			screenGraphics.drawString(tipsKeyLabel,237,317,40);
		}
		// The bar grows 3 pixels a frame. Past 200 the next page shows, wrapping after page 3.
		GameMidlet.progress+=3;
		if(GameMidlet.progress>200){
			GameMidlet.progress=0;
			tipPage++;
			if(tipPage>2)
				tipPage=0;
		}
	}
}
