package unnamed;

import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {

    public Player player;

    public byte mode = 1;

    public byte activeIndex;

    public byte actionType;
    public byte subState;

    public byte counter2 = 0;

    public static int command = 1;

    private byte battleMode = 0;

    private boolean busy;

    public byte playerSide = 0;

    public byte confirmMode = 0;

    private Image background;

    private byte[] healThresholds = {100, 120};

    public byte messageTimer;
    public byte cursorCol;

    public short counter;

    public byte bubbleY;

    private Image[] ballImages;
    private Image[] backgrounds;

    public short homeX;
    public short damageTotal;
    public short baseY;

    public byte[] bounceOffsets =
            {-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1};

    public short cardWidth;

    public ActionMenu[] actionMenus = new ActionMenu[2];

    private short[] effectFrames = new short[6];

    public byte[][] grid;

    private boolean[] alive = {true, true, true, true, true};

    public short[][] statTable;

    public Hero playerUnit;
    public Hero enemyUnit;

    public byte[] bonusPercent;
    public byte[][] skillTable;
    public byte[] baseValues;
    public byte[] musicIds;
    public byte[] dodgeTable;
    public byte[][] dataRows;

    private StringBuffer[] locationNames;
    private StringBuffer[] hintStrings;
    private StringBuffer[] rowTextC;
    private StringBuffer[] petNames;
    private StringBuffer[] rowTextE;
    private StringBuffer[] rowTextI;
    private StringBuffer[] petNames2;
    private StringBuffer[] abilityNames;
    private StringBuffer[] speciesNames;
    public StringBuffer[] statLabels;

    private byte[][] bonusRules;
    private byte[][] counterRules;
    private byte[][] locationIds;
    private byte[][] altTable;

    private short adjustDamage(Pet pet, int damage) {
        // Trait 2 takes precedence; the two bonuses never stack.
        if (pet.hasTrait(2)) {
            // Integer math; example: damage 80 with a bonus of 25 gives 80 + 20 = 100, then
            // truncated to short.
            damage += damage * bonusPercent[2] / 100;
        } else if (pet.hasTrait(1)) {
            damage += damage * bonusPercent[1] / 100;
        }
        return (short) damage;
    }

    private void autoTrigger() {
        if (subState == 1) {
            drawPetDetail(0, playerUnit.petIndex, false);
        }
    }

    public final byte dropPet(int index) {
        // The species is read first because removeAt overwrites this slot.
        byte species = pets[index].attrs[0];
        if (removeAt(index) != -1) {
            showMessage(new StringBuffer().append("Th\u00fa c\u01b0ng b\u1ecb m\u1ea5t:").append(getPetName(species)).toString(), 0);
            return 1;
        } else {
            showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o cu\u1ed9c chi\u1ebfn!", 0);
            return -1;
        }
    }

    /**
     * Removal is refused while only one pet is left, so the party never becomes empty; callers get
     * -1 and must report it.
     */
    private byte removeAt(int index) {
        if (petCount > 1) {
            pets[index] = null;
            // Pets and their alive flags shift down together so each flag stays with its pet.
            for (byte i = (byte) index; i < petCount - 1; i++) {
                pets[i] = pets[i + 1];
                alive[i] = alive[i + 1];
            }
            // Starts at the old count, before the decrement below; slots from there to the end are
            // reset to alive.
            for (byte i = petCount; i < pets.length; i++) {
                alive[i] = true;
            }
            petCount--;
            return 1;
        } else {
            return -1;
        }
    }

    public final void restoreStats(Pet pet) {

        // Status 7 is the same value useStatusItem sets to clear a condition.
        pet.status = 7;
        pet.stats[1] = pet.stats[3];
        pet.stats[0] = pet.stats[2];
    }

    public final boolean areAllRestored() {
        // An empty party counts as fully restored.
        for (byte i = 0; i < petCount; i++) {
            if (pets[i].stats[1] < pets[i].stats[3]
                    || pets[i].stats[0] < pets[i].stats[2]) {
                return false;
            }
        }
        // Kind -1 keeps this message up with no timer.
        showMessage("Con v\u1eadt c\u01b0ng c\u1ee7a b\u1ea1n kh\u00f4ng c\u1ea7n ph\u1ea3i tr\u1ea3 l\u1eddi!", -1);
        return true;
    }

    public final void restoreAll(boolean announce) {
        for (byte i = 0; i < petCount; i++) {
            restoreStats(pets[i]);
        }
        if (announce) {
            showMessage("Con v\u1eadt c\u01b0ng c\u1ee7a b\u1ea1n \u0111\u00e3 tr\u1ea3 l\u1eddi.", 0);
        }
    }

    public final byte findIndexOf(int species, int minLevel) {
        for (byte i = 0; i < petCount; i++) {
            // Returns the first match from the front, regardless of level beyond the minimum.
            if (pets[i].attrs[0] == species && pets[i].attrs[2] >= minLevel) {
                return i;
            }
        }
        return -1;
    }

    public final byte findWeakestMatch(int species, int minLevel) {
        byte best = -1;
        // Scans from the back with a strict less-than, so among equal levels the one with the
        // highest index is kept.
        for (byte i = (byte) (petCount - 1); i > -1; i--) {
            if (pets[i].attrs[0] == species
                    && pets[i].attrs[2] >= minLevel
                    && (best == -1 || pets[i].attrs[2] < pets[best].attrs[2])) {
                best = i;
            }
        }
        return best;
    }

    public final byte addPet(int species, int level, int initValue, int variant) {
        Pet pet = new Pet(this, species, level, variant);
        // Checks the same limits insertPet uses, so insertPet is never reached with both party and
        // storage full.
        if (holdCount == maxHold && petCount == maxPets) {
            showMessage("Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y", 0);
            return -1;
        } else if (insertPet(pet, initValue, true) != 1) {
            showMessage(new StringBuffer().append("Nh\u1eadn v\u1eadt nu\u00f4i:").append(getPetName((byte) species)).toString(), 0);
        } else {
            showMessage(new StringBuffer().append("Mang \u0111\u1ea7y,").append(getPetName(pet.attrs[0]))
                    .append("\u0110\u00e3 \u0111\u01b0\u1ee3c chuy\u1ec3n \u0111\u1ebfn kho l\u01b0u k\u00fd").toString(), 0);
        }
        return 1;
    }

    // Returns 0 when placed in the party, 1 when placed in storage, -1 when both are full.
    private byte insertPet(Pet pet, int initValue, boolean initialize) {
        // Runs before the space checks, so a species counts as registered even when -1 is
        // returned.
        if (counters[pet.attrs[0]] != 2) {
            counters[pet.attrs[0]] = 2;
            onCaptured();
            player.registerSpecies(pet.attrs[0]);
        }
        if (petCount < maxPets) {
            pets[petCount] = pet;
            if (initialize) {
                pets[petCount].initStats(this, initValue);
            }
            petCount++;
            return 0;
        } else if (holdCount < maxHold) {
            showMessage(new StringBuffer().append("Mang \u0111\u1ea7y,").append(getPetName(pet.attrs[0]))
                    .append("\u0110\u00e3 \u0111\u01b0\u1ee3c chuy\u1ec3n \u0111\u1ebfn kho l\u01b0u k\u00fd").toString(), 0);
            holdPets[holdCount] = pet;
            if (initialize) {
                holdPets[holdCount].initStats(this, initValue);
            }
            holdCount++;
            return 1;
        } else {
            return -1;
        }
    }

    public final void onCaptured() {
        counters[104]++;
        counters[103]++;
        // Exact comparison, so the message fires once as the count passes this value.
        if (counters[103] == 102) {
            showMessage("Ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 thu th\u1eadp t\u1ea5t c\u1ea3 c\u00e1c s\u1ee7ng v\u1eadt", 0);
            DeviceInfo.refresh();
            GameUi.getInstance().effectTimer = 600;
        }
    }

    // Item ids are grouped into four tiers by range.
    public final byte tierOf(int id) {

        // Ranges: 0-15 give 0, 16-34 give 1, 35-57 give 2, 58 and up give 3; negative ids give 0.
        if (id < 16) {
            return 0;
        } else if (id < 35) {
            return 1;
        } else if (id < 58) {
            return 2;
        }
        return 3;
    }

    public final byte findEntry(int tier, int id, boolean wantCount) {
        byte slot = 0;
        // A tier of -2 means the tier is derived from the id.
        if (tier == -2) {
            tier = tierOf(id);
        }
        for (; slot < itemCounts[tier]; slot++) {
            if (items[tier][slot][0] == id) {
                if (wantCount) {
                    return items[tier][slot][1];
                }
                return slot;
            }
        }
        // Absent ids give a count of 0 or a slot of -1, depending on wantCount.
        return (byte) (wantCount ? 0 : -1);
    }

    public final byte addItemAndReport(int id, int amount) {
        if (addStock(id, amount) == 1) {
            showMessage(new StringBuffer().append("\u0111\u1ea1t \u0111\u01b0\u1ee3c : \"").append(getSkillName((byte) id)).append("\u201dx").append(amount).toString(),
                    0);
            return 1;
        }
        return -1;
    }

    public final byte addStock(int id, int amount) {
        byte tier = tierOf(id);
        byte slot;
        if ((slot = findEntry(tier, id, false)) != -1) {
            // A count that ends above 99 is set back to 99 and -1 is returned, so addItemAndReport
            // shows no gain message.
            if ((items[tier][slot][1] += amount) > 99) {
                items[tier][slot][1] = 99;
                showMessage(new StringBuffer().append(getSkillName(items[tier][slot][0]))
                        .append("S\u1ed1 l\u01b0\u1ee3ng \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n tr\u00ean").toString(), 0);
                return -1;
            }
        } else {
            // New ids are appended at the tier's current count; the tier is chosen by tierOf.
            items[tier][itemCounts[tier]][0] = (byte) id;
            items[tier][itemCounts[tier]][1] = (byte) amount;
            itemCounts[tier]++;
        }

        return 1;
    }

    public final void removeStock(int id, int amount) {
        byte tier = tierOf(id);
        byte slot;
        if ((slot = findEntry(tier, id, false)) != -1) {
            // A request for more than is held subtracts nothing.
            if (items[tier][slot][1] >= amount) {
                items[tier][slot][1] -= amount;
            }
            if (items[tier][slot][1] == 0) {
                removeEntry(tier, slot);
            }
        }
    }

    private void removeEntry(int tier, int slot) {
        for (int i = slot; i < itemCounts[tier] - 1; i++) {
            items[tier][i] = items[tier][i + 1];
        }
        itemCounts[tier]--;
        // After the shift the last two slots share one array, so the freed slot gets a fresh
        // byte[2]; otherwise writing a new entry there would also change the row above it.
        items[tier][itemCounts[tier]] = null;
        items[tier][itemCounts[tier]] = new byte[2];
    }

    private void onItemUsed(int tier, int slot) {
        DeviceInfo.refresh();
        GameUi.getInstance().effectTimer = 200;
        // In mode -1 using an item queues an action for the first pet instead of entering an area.
        if (mode == -1) {
            playerUnit.phase = 0;

            initMenuLabels();
            battleMode = 9;

            queueAction(2, skillTable[pets[0].attrs[0]][0], 1);
        } else {
            enterArea(tier);
        }
        // The id is read from the slot before removeStock, which may shift the rows.
        removeStock(items[tier][slot][0], 1);
    }

    private void healByPercent(int percent) {
        if (pets[teamIndex[0][0]].stats[1] < pets[teamIndex[0][0]].stats[3]
                && pets[activeIndex].stats[0] > 0) {
            // Example: percent 50 with stats[3] of 90 restores 45.
            restoreMp(percent * pets[teamIndex[0][0]].stats[3] / 100, pets[teamIndex[0][0]]);
            onItemUsed(0, cursor[0]);
        } else {
            if (pets[teamIndex[0][0]].stats[1] < 1) {
                showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0]))
                        .append("\u0110\u00e3 ch\u1ebft v\u00e0 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!").toString(), 0);
            } else {
                showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0]))
                        .append("Kh\u00f4ng c\u1ea7n s\u1eed d\u1ee5ng gi\u00e1 \u0111\u1ee1 n\u00e0y").toString(), 0);
            }

        }
    }

    private void usePowerItem(int percent, int bonus) {
        if (pets[teamIndex[0][0]].stats[0] < pets[teamIndex[0][0]].stats[2]
                && pets[teamIndex[0][0]].stats[0] > 0) {
            // Example: percent 35, bonus 30 and stats[2] of 200 restore 30 + 70 = 100.
            restoreHp(bonus + percent * pets[teamIndex[0][0]].stats[2] / 100,
                    pets[teamIndex[0][0]]);
            onItemUsed(0, cursor[0]);
        } else {
            if (pets[teamIndex[0][0]].stats[0] < 1) {
                showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0]))
                        .append("\u0110\u00e3 ch\u1ebft v\u00e0 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!").toString(), 0);
            } else {
                showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0]))
                        .append("Kh\u00f4ng c\u1ea7n s\u1eed d\u1ee5ng gi\u00e1 \u0111\u1ee1 n\u00e0y").toString(), 0);
            }

        }
    }

    private void useFullItem(int percent) {
        int healed = 0;
        int boosted = 0;
        if (pets[teamIndex[0][0]].stats[0] < 1) {
            showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0]))
                    .append("\u0110\u00e3 ch\u1ebft v\u00e0 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!").toString(), 0);
            return;
        }

        // Each half applies only where it is below its maximum; the item is used up if either
        // applies.
        if (pets[teamIndex[0][0]].stats[1] < pets[teamIndex[0][0]].stats[3]
                && pets[teamIndex[0][0]].stats[0] > 0) {
            restoreMp(percent * pets[teamIndex[0][0]].stats[3] / 100, pets[teamIndex[0][0]]);
            healed = 1;
        }
        if (pets[teamIndex[0][0]].stats[0] < pets[teamIndex[0][0]].stats[2]
                && pets[teamIndex[0][0]].stats[0] > 0) {
            restoreHp(percent * pets[teamIndex[0][0]].stats[2] / 100, pets[teamIndex[0][0]]);
            boosted = 1;
        }

        if (boosted == 0 && healed == 0) {
            showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0]))
                    .append("Kh\u00f4ng c\u1ea7n s\u1eed d\u1ee5ng gi\u00e1 \u0111\u1ee1 n\u00e0y").toString(), 0);
            return;
        } else {
            onItemUsed(0, cursor[0]);
        }
    }

    private void useStatusItem() {
        if (pets[teamIndex[0][0]].status != 7) {
            pets[teamIndex[0][0]].status = 7;
            onItemUsed(0, cursor[0]);
        } else {
            showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0])).append("Kh\u00f4ng ngo\u1ea1i l\u1ec7!").toString(),
                    0);
        }
    }

    private void useReviveItem(int percent) {
        // Only a pet whose stats[0] is below 1 can be revived; example: percent 30 with stats[2]
        // of 150 restores 45.
        if (pets[teamIndex[0][0]].stats[0] < 1) {
            restoreMp(percent * pets[teamIndex[0][0]].stats[3] / 100, pets[teamIndex[0][0]]);
            restoreHp(percent * pets[teamIndex[0][0]].stats[2] / 100, pets[teamIndex[0][0]]);
            pets[teamIndex[0][0]].status = 7;
            onItemUsed(0, cursor[0]);
        } else {
            showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0])).append("Kh\u00f4ng c\u00f3 c\u00e1i ch\u1ebft!").toString(), 0);
        }
    }

    // An amount of -1 fills up to the limit.
    private void useFoodItem(int amount) {
        // Integer division: attrs[4] of 0-3 selects 100, 4-7 selects 120; attrs[4] must stay below
        // 8 to index the table.
        byte limit = healThresholds[pets[teamIndex[0][0]].attrs[4] / 4];
        if (pets[teamIndex[0][0]].attrs[6] < limit
                && pets[teamIndex[0][0]].stats[0] > 0) {
            if (amount == -1) {
                pets[teamIndex[0][0]].attrs[6] = limit;
            } else if (pets[teamIndex[0][0]].attrs[6] + amount > limit) {
                pets[teamIndex[0][0]].attrs[6] = limit;
            } else {
                pets[teamIndex[0][0]].attrs[6] += amount;
            }
            onItemUsed(0, cursor[0]);
            if (mode == -1) {
                updateStats(playerUnit, (playerUnit.getPower()),
                        enemyUnit.getPower());
            }
            return;
        } else if (pets[teamIndex[0][0]].stats[0] > 0) {
            showMessage(new StringBuffer().append(getPetName(pets[teamIndex[0][0]].attrs[0])).append("\u0110\u1ea7y ph\u1ea5n kh\u00edch").toString(), 0);
        }
    }

    private void applySelectedItem() {
        switch (items[0][cursor[0]][0]) {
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
            // Ids 9 to 11 do nothing and consume nothing.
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

    public final void startBattle(int page) {
        command = 97;
        menuIndex = 0;
        menuPage = (byte) page;
        buildMenu(0);
        Audio.getInstance().stop();
        messageTimer = 0;
        mode = 1;
        counter2 = 3;
        confirmMode = 0;
        titleText = "Scorpius ^  ^";
    }

    public final void buildMenu(int type) {
        if (type == 0) {
            menuLabels = new String[]{"L\u01b0u tr\u00f2 ch\u01a1i", "Xem v\u1eadt nu\u00f4i",
                        "H\u00e0nh trang nh\u00e2n v\u1eadt", "H\u01b0\u1edbng d\u1eabn th\u00fa c\u01b0ng",
                        "Xem c\u00f4ng vi\u1ec7c", "Tr\u1edf l\u1ea1i tr\u00f2 ch\u01a1i"};
        } else {
            menuLabels = new String[]{"\u0110\u1ecdc ti\u1ebfn tr\u00ecnh", "\u00c2m l\u01b0\u1ee3ng ",
                        "M\u1eb9o tr\u00f2 ch\u01a1i", "Tr\u1edf l\u1ea1i menu ch\u00ednh"};
        }
    }

    private void endBattle(boolean loop) {
        menuPage = 0;
        menuIndex = 0;
        teamIndex[0][1] = 0;
        counter2 = 0;
        mode = 0;

        DeviceInfo.frameDelay = 30;

        player.playerUnit.step = 0;

        // The area's music resumes when the battle ends.
        Audio.getInstance().setTrack(musicIds[player.areaIndex]);
        Audio.getInstance().play(loop);
        command = -10;
        actionType = 0;
        busy = false;
    }

    public final String getSpeciesName(int index) {
        return speciesNames[index].toString();
    }

    public final String getSkillName(int index) {
        return rowTextC[index].toString();
    }

    public final String getSpeechText(int index) {
        return locationNames[index].toString();
    }

    public final String getPetName(int index) {
        return petNames[index].toString();
    }

    private String getAbilityName(byte index) {
        return abilityNames[index].toString();
    }

    private String getTaskText(int index) {
        // Any index below 1 reads row 0.
        if (index < 1) {
            index = 0;
        }
        return rowTextE[index].toString();
    }

    public final void showMessage(String text, int kind) {
        message = GameUi.getInstance().wrapText(text, 202);
        // The text starts at offset 240 and approach moves it toward 0 in steps of 3; the timer
        // counts down only once it reaches 0.
        counter = 240;
        cursorCol = 0;
        // Kinds 0 and 1 show for 15 countdowns, -1 stays until replaced; other kinds leave the
        // timer unchanged.
        if (kind == 0) {
            messageTimer = 15;
        } else if (kind == -1) {
            messageTimer = -1;
        } else if (kind == 1) {
            messageTimer = 15;
            cursorCol = 1;
        }
    }

    public final void drawMessage() {
        // While command is 98 nothing is drawn and the timer is paused.
        if (messageTimer > 0 && command != 98) {
            drawLines(message,
                    cursorCol == 0
                    ? (160 - (message.length >> 1) * 20 - 12)
                    : 262, counter, 1);
            if (counter == 0) {
                messageTimer--;
            } else {
                counter = GameUi.getInstance().approach(counter, 3, true);
            }
        } else if (messageTimer < 0) {
            if (command != 98) {
                drawLines(message, (160 - (message.length >> 1) * 20 - 12),
                        counter, 2);
                if (counter != 0) {
                    counter = GameUi.getInstance().approach(counter, 3, true);
                }
            }
        }
    }

    public final void drawSpeechBubble() {
        // -20 ends the bubble; while bubbleY is positive it holds at the top, then it slides up as
        // bubbleY goes negative.
        if (bubbleY == -20) {
            return;
        }
        // The box is 8 wider than the text and centered on x 120.
        short width = (short) (GameUi.getInstance().textWidth(locationNames[player.areaIndex].toString()) + 8);
        ScreenRenderer.getInstance().fillBox(120 - (width >> 1), bubbleY > 0
                ? 0 : (int) bubbleY, width, 26);
        ScreenRenderer.getInstance().drawString(locationNames[player.areaIndex].toString(), 120, 1 + (bubbleY > 0
                ? (byte) 0 : bubbleY), 17, 4, 2);
        bubbleY--;
    }

    private void loadImages() {

        // Images load once; loadImages2 runs only with the first ball image load, while
        // loadBrowIcons runs every call.
        if (null == ballImages) {
            ballImages = new Image[2];
            ballImages[0] = GameUi.getInstance().loadImage("data/ball");
            ballImages[1] = GameUi.getInstance().loadImage("data/ll");
            loadImages2();
        }
        if (null == backgrounds) {
            backgrounds = new Image[5];
            for (byte i = 0; i < backgrounds.length; i++) {
                backgrounds[i] = GameUi.getInstance().loadImage(new StringBuffer().append("data/battle/").append(i).toString());
            }
        }
        loadBrowIcons();
    }

    // The tables are read one after another from the same data file.
    public final void loadData() {
        byte[] data = GameUi.getInstance().loadResource("data/data.d", -1);
        GameUi.getInstance();
        // The reads advance a shared offset, so it is reset first and the calls must stay in the
        // file's order.
        GameUi.readOffset = 0;
        counterRules = GameUi.getInstance().readTable(data);
        dataRows = GameUi.getInstance().readTable(data);
        bonusRules = GameUi.getInstance().readTable(data);
        petNames2 = GameUi.getInstance().readStrings(data);
        abilityNames = GameUi.getInstance().readStrings(data);
        statLabels = GameUi.getInstance().readStrings(data);
        petNames = GameUi.getInstance().readStrings(data);
        hintStrings = GameUi.getInstance().readStrings(data);
        rowTextC = GameUi.getInstance().readStrings(data);
        locationNames = GameUi.getInstance().readStrings(data);
        rowTextE = GameUi.getInstance().readStrings(data);
        rowTextI = GameUi.getInstance().readStrings(data);
        locationIds = GameUi.getInstance().readTable(data);
        skillTable = GameUi.getInstance().readTable(data);
        altTable = GameUi.getInstance().readTable(data);
        speciesNames = GameUi.getInstance().readStrings(data);
        bonusPercent = GameUi.getInstance().readBytes(data);
        baseValues = GameUi.getInstance().readBytes(data);
        musicIds = GameUi.getInstance().readBytes(data);
        dodgeTable = GameUi.getInstance().readBytes(data);
        player.areaTable = GameUi.getInstance().readTable(data);
        tipTable = GameUi.getInstance().readTable(data);
    }

    private void releaseData() {
        // After release, getPetName, getSkillName and getSpeechText throw NullPointerException
        // until loadData runs again.
        counterRules = (byte[][]) null;
        dataRows = (byte[][]) null;
        bonusRules = (byte[][]) null;
        locationNames = null;
        petNames2 = null;
        abilityNames = null;
        petNames = null;
        hintStrings = null;
        rowTextC = null;
    }

    public final boolean isAvailable(int id) {
        for (byte i = 0; i < dodgeTable.length; i++) {
            // Ids listed in dodgeTable are reported unavailable.
            if (dodgeTable[i] == id) {
                return false;
            }
        }
        return true;
    }

    private void resetState() {
        command = -19;
        homeX = 151;
        damageTotal = -20;
        baseY = 146;
        subState = 0;
    }
}
