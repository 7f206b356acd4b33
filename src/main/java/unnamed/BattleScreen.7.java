package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen
{
    public byte mode = 1;
    public byte subState;
    public byte playerSide = 0;
    public static int command = 1;
    private byte battleMode = 0;
    private byte animFrame;
    private byte activeCount;
    private Image[] battleImages;
    public short fadeLevel;
    public byte gridY;
    private Image[] ballImages; // ball sprite frames
    private Image[] backgrounds;
    public short storedValue;
    public String title;
    public byte[] bounceOffsets = { -6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1 };
    private byte[][] matchupTable = { { 2, 3 }, { 3, 4 }, { 4, 0 }, { 0, 1 }, { 1, 2 } };
    private int hitChance = 0;
    public short cardWidth;
    public ActionMenu[] actionMenus = new ActionMenu[2];
    private byte[] animTick = new byte[2];
    public byte[] enemyTypes;
    public byte introDone = 0;
    public byte[][] learnable;
    public byte[] costs;
    public short[][] statTable;
    public Hero playerUnit, enemyUnit, activeHero, defender;
    public byte[] bonusPercent;
    public byte[][] skillTable;
    private StringBuffer[] petNames2;
    private byte[] hitMarks = new byte[9];
    private byte[][] bonusRules;
    public Image[] iconImages;

    // Draws the animation through vertical strips that close in towards x
    private void drawSweep(int anim, int frame, int x, int y, int w, int h, int steps, int shift, int tick) {
        // s is the strip pitch, w/steps, which is 80/15 = 5 from drawUnitEffect. s2 starts at
        // 2<<shift and halves each step. A strip is s wide while s2 >= s, then s2 wide, down to 0.
        // Shift 0 gives widths 2,1,0,... and shift 2 gives 5,4,2,1,0, so a larger shift shows
        // more.
        byte step = 1;
        byte s = (byte)(w / steps);
        short s2 = (short)(2 << shift);
        while (step < steps) {
            // The left strip sits step pitches left of x and the right strip step-1 pitches right
            // of x, so the two halves meet at x.
            canvasGraphics.clipRect(x - step * s, y - h, (s - s2) <= 0 ? s : s2, h + 20);

            playAnimation(frame, frame, anim * 3, x, y, true, tick);
            // The full 240x320 clip must be restored here because clipRect only narrows the
            // current clip.
            canvasGraphics.setClip(0, 0, 240, 320);
            canvasGraphics.clipRect(x + (step - 1) * s, y - h, (s - s2) <= 0 ? s : s2, h + 20);
            playAnimation(frame, frame, anim * 3, x, y, true, tick);
            canvasGraphics.setClip(0, 0, 240, 320);
            step += 1;
            s2 /= 2;
        }
        return;
    }

    // Draws and advances the floating texts of h; returns true once all of them have finished
    private boolean checkTargetHit(Hero h, Hero other, int x, int y)
    {
        boolean ok = true;
        title = "";
        byte j = 0;
        for (; j < h.floatingTexts.length; j++)
        {
            // Each row holds type, amount, x, y and frame. A row stays live for
            // bounceOffsets.length (16) frames, and the method returns true only when no row is
            // live.
            if (h.floatingTexts[j][4] < bounceOffsets.length)
            {
                ok = false;
                if (h.floatingTexts[j][0] == -1)
                {
                    title = "né tránh";
                }
                else if (h.floatingTexts[j][0] == -2)
                {
                    title = "Giảm lòng trung thành";
                }
                else
                {
                    // Positive amounts, and zero, print with "-". A negative amount prints with
                    // "+" because subtracting it below raises the value.
                    title = (h.floatingTexts[j][1] > -1 ? "-" : "+") + GameUi.getInstance().formatAmount(h.floatingTexts[j][1]);
                }
                if (h.floatingTexts[j][0] > 0 && h.floatingTexts[j][0] < 4)
                {
                    if (h.floatingTexts[j][0] == 2)
                    {
                        ScreenRenderer.getInstance().drawSprite(32, h.floatingTexts[j][2] + x + (title.length() >> 1) * 14 + 15,
                                h.floatingTexts[j][3] + y + 8, 40, 0);
                        ScreenRenderer.getInstance().drawSprite(33, h.floatingTexts[j][2] + x + (title.length() >> 1) * 14 + 15,
                                h.floatingTexts[j][3] + y + 8, 36, 0);
                    }

                    ScreenRenderer.getInstance().drawNumberText(title, h.floatingTexts[j][2] + x,
                            h.floatingTexts[j][3] + y, 0, h.floatingTexts[j][0] == 2 ? 2
                                    : 1);
                }
                else if (h.floatingTexts[j][0] < 0 || h.floatingTexts[j][0] == 4)
                {

                    ScreenRenderer
                            .getInstance().drawText(title, h.floatingTexts[j][2] + x, h.floatingTexts[j][3] + y, 0,
                            h.floatingTexts[j][0] == 4 ? 1 : 0, 2);

                }

                // Rows 0 and 1 drift one pixel a frame towards the side set by playerSide and
                // bounce by bounceOffsets, which sum to +2 over the 16 frames. Row 2 rises by
                // frame/3 pixels instead.
                if (j == 0)
                {
                    h.floatingTexts[j][2] += playerSide == 1 ? 1 : -1;
                    h.floatingTexts[j][3] += bounceOffsets[h.floatingTexts[j][4]];
                }
                else if (j == 1)
                {
                    h.floatingTexts[j][2] += playerSide == 1 ? 1 : -1;
                    h.floatingTexts[j][3] += bounceOffsets[h.floatingTexts[j][4]];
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
                    // attributes[1] rather than attributes[0].
                    if (h.floatingTexts[j][0] == 4)
                    {
                        h.currentPet().attributes[1] -= h.floatingTexts[j][1];
                    }
                    else if (h.floatingTexts[j][0] == -2)
                    {
                        // A type -2 row only changes stats[6] when playerSide is 0. The damage
                        // modifier is then recomputed because it depends on stats[6].
                        if (playerSide == 0)
                        {
                            if (!h.currentPet().hasSkill(40))
                            {
                                h.currentPet().stats[6] -= h.floatingTexts[j][1];
                                applyDamageModifier(h, h.currentPet(), other.currentPet());
                            }
                        }
                    }
                    else if (h.floatingTexts[j][0] > 0)
                    {
                        h.currentPet().attributes[0] -= h.floatingTexts[j][1];
                    }
                }
            }

        }
        // Amounts can push values past either limit, so they are clamped again after every frame.
        clampStats(h.currentPet());
        return ok;
    }

    /**
     * Keeps attributes[0] within 0..attributes[2] and attributes[1] within 0..attributes[3].
     */
    public final void clampStats(Pet pet)
    {
        if (pet.attributes[0] < 0)
        {
            pet.attributes[0] = 0;
        }
        else if (pet.attributes[0] > pet.attributes[2])
        {
            pet.attributes[0] = pet.attributes[2];
        }
        if (pet.attributes[1] < 0)
        {
            pet.attributes[1] = 0;
            return;
        }
        if (pet.attributes[1] > pet.attributes[3])
        {
            pet.attributes[1] = pet.attributes[3];
        }
    }

    private void resetBattle()
    {
        command = -50;
        battleMode = 0;
        fadeLevel = 63;
        setPlayerSide(1);
    }

    private void resetUnits()
    {
        fadeLevel = 63;
        // The enemy enters from 83,60 and the player from -66,60. Both modifiers are recomputed
        // because either pet may have changed.
        enemyUnit.offsets[0] = 83;
        enemyUnit.offsets[1] = 60;
        enemyUnit.offsets[2] = 0;

        prepareUnit(enemyUnit, enemyUnit.currentPet(), 0);
        applyDamageModifier(playerUnit, playerUnit.currentPet(), enemyUnit.currentPet());
        applyDamageModifier(enemyUnit, enemyUnit.currentPet(), playerUnit.currentPet());
    }

    private void setupPlayerTurn()
    {
        playerUnit.offsets[0] = -66;
        playerUnit.offsets[1] = 60;
        playerUnit.offsets[2] = 0;
        prepareUnit(playerUnit, playerUnit.currentPet(), 1);
        applyDamageModifier(playerUnit, playerUnit.currentPet(), enemyUnit.currentPet());
        applyDamageModifier(enemyUnit, enemyUnit.currentPet(), playerUnit.currentPet());
    }

    private void prepareUnit(Hero unit, Pet pet, int unitIdx)
    {
        unit.effectState = -1;
        loadNpcSprite(2, skillTable[pet.stats[0]][0], unitIdx);
        // The stance flag is set when the unit's element differs from the pet's own element (for
        // pets with skill stats[3]+43) or from enemyTypes[0] (for all others). An empty enemyTypes
        // sets nothing.
        if (pet.hasSkill(pet.stats[3] + 43))
        {
            if (unit.element != pet.stats[3])
            {
                spriteFrames[unitIdx + 2] = 1;
            }
        }
        else
        {
            if (enemyTypes.length != 0)
            {
                if (unit.element != enemyTypes[0])
                {
                    spriteFrames[unitIdx + 2] = 1;
                }
            }
        }
        unit.frame = 0;
        unit.tick = 0;
        unit.displayedHp = pet.attributes[0];
    }

    private void drawUnitEffect(Hero unit, Pet pet, int unitIdx, int baseX, int baseY)
    {
        if (unit.effectState == 0)
        {
            ScreenRenderer.getInstance().drawImage(ballImages[0], unit.offsets[0] + baseX, baseY - unit.offsets[1], 33);
        }
        else
        {
            if (unit.effectState == 1)
            {
                drawSweep(skillTable[pet.stats[0]][1], unitIdx, baseX, baseY, 80, 77, 15, unit.offsets[2], unitIdx);
            }
            else
            {
                if (unit.effectState == 2)
                {
                    playAnimation(unitIdx, unitIdx, skillTable[pet.stats[0]][1] * 3, baseX, baseY, true, unitIdx);
                }

            }

        }

        updateUnitState(unit, pet, unitIdx);
    }

    private void updateUnitState(Hero unit, Pet pet, int unitIdx)
    {
        // effectState runs through four stages: -1 waits for frame 12 with no stance pending, 0
        // slides the ball in, 1 widens the sweep as offsets[2] grows to 12, and 2 plays the plain
        // animation.
        if (spriteFrames[unitIdx + 2] == 0 && unit.effectState == -1 && spriteFrames[unitIdx] == 12)
        {
            unit.effectState = 0;
        }
        else
        {
            // A stance change flagged by prepareUnit is applied once the unit's frame returns to
            // 0. Clearing the flag keeps it from repeating.
            if (spriteFrames[unitIdx + 2] == 1 && spriteFrames[unitIdx] == 0)
            {
                spriteFrames[unitIdx + 2] = 0;
                applyTeamStance(unit, pet);
            }

        }

        if (unit.effectState == 0)
        {

            unit.offsets[0] = (byte) GameUi.getInstance().stepToward(unit.offsets[0], 0, 6, false);
            unit.offsets[1] = (byte) GameUi.getInstance().easeToward(unit.offsets[1], 62, 2);
            // State 1 starts only when both offsets have reached 0.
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
                // With activeCount above 2, the enemy slides in from 177+fadeLevel, with fadeLevel
                // dropping by 4 per frame from 63. When activeCount is exactly 2, the enemy is not
                // drawn.
                if (activeCount > 2)
                {
                    if (spriteFrames[2] == 0 && enemyUnit.effectState == -1 && spriteFrames[0] == 12)
                    {
                        enemyUnit.effectState = 0;
                    }
                    else
                    {
                        if (enemyUnit.effectState == 0 || enemyUnit.effectState == 2)
                        {
                            playAnimation(0, 0, skillTable[enemyUnit.currentPet().stats[0]][1] * 3 + enemyUnit.frame,
                                    177 + fadeLevel, 97, false, 0);
                            fadeLevel = GameUi.getInstance().stepToward(fadeLevel, 0, 4, false);
                            if (fadeLevel == 0)
                            {
                                enemyUnit.effectState = 2;
                            }

                        }

                    }

                }
                else
                {
                    if (activeCount < 2)
                    {
                        drawUnitEffect(enemyUnit, enemyUnit.currentPet(), 0, 177, 97);
                    }
                }
                drawUnitEffect(playerUnit, playerUnit.currentPet(), 1, 46, 206);
                break;

        }

    }

    private void checkActionDone()
    {
        switch (battleMode)
        {
            case 0:
                if (playerUnit.effectState == 2)
                {
                    if (playerUnit.effectState == 2)
                    {
                        if (mode == -2)
                        {
                            setPlayerSide(0);
                            playerUnit.actionTimer = 0;
                            enemyUnit.actionTimer = 0;
                        }
                        mode = -1;
                        initMenuLabels();
                        // animFrame -2 or -3 becomes the next battleMode directly. Any other value
                        // hands control to resetTeams.
                        if (animFrame != -3 && animFrame != -2)
                        {
                            resetTeams(playerSide);
                        }
                        else
                        {
                            battleMode = animFrame;
                            animFrame = 0;
                            applyDamageModifier(enemyUnit, enemyUnit.currentPet(), playerUnit.currentPet());
                        }
                        if (introDone == 0)
                        {
                            // This uses the same excitement rule as applyDamageModifier. The
                            // notice shows only when that rule yields a penalty, which means
                            // stats[6] of 79 or less. It shows once, while introDone stays 1.
                            byte excitement = (byte) (playerUnit.currentPet().stats[6] - 99);
                            byte bonus;
                            if (excitement > 1)
                            {
                                bonus = 20;
                            }
                            else
                            {
                                bonus = (byte) (excitement / 20 * 20);
                            }
                            introDone = 1;
                            if (bonus < 0)
                            {
                                showNotice(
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
        // Excitement is stats[6] - 99. A stats[6] of 101 or more gives +20. Lower values truncate
        // toward zero in steps of 20, so 90 gives 0 and 60 gives -20 (-39/20 = -1).
        byte excitement = (byte) (selfPet.stats[6] - 99);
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

        // A pet with an element loses 20 when the unit's element differs from it. Element -1 skips
        // this.
        if (selfPet.stats[3] != -1)
        {
            bonus = (byte) (self.element == selfPet.stats[3] ? 0 : -20);

            self.modifiers[1] += bonus;
        }

        // The modifier is rebuilt from zero on every call. It must be called again whenever
        // stats[6], either pet or the unit's element changes.
        self.modifiers[1] += getMatchupBonus(selfPet, enemy);
    }

    // Damage from attack, defence, level gap and modifiers, then halved or raised by the passive checks
    private void computeDamage(Hero attacker, Hero defender, Pet atk, Pet def, int skillId, int side)
    {
        byte atkLevel = atk.stats[2];
        byte defLevel = def.stats[2];

        int penalty = 0;
        int attack = atk.attributes[6];
        int defense = def.attributes[7];
        byte skillMult = bonusRules[skillId][0];
        byte resist = 100;
        // Worked example: attack 100, skillMult 10, defense 40 and atkLevel 20 give
        // 100*10*800/10000 - 4 - 1 = 75, and the next line adds 6 - 1 for 80.
        // bonusRules[skillId][0] must be non-zero because it divides the level term. A defense of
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
        // Each level of difference is worth 4%, capped at ±10 levels, so the factor stays within
        // 60..140%. A gap of 5 turns 80 into 96.
        damage = damage * (levelDiff * 4 + 100) / 100;
        if (def.guardState == 0)
        {
            penalty = -30;
        }
        // When the defender's guardState is 0, 30 points come off the attacker's modifier. With
        // modifiers[1] at 20 the factor is 90%, so 96 becomes 86.
        damage = damage * (attacker.modifiers[1] + penalty + 100) / 100;
        int hitCount = 1;
        // The halving rolls and the x1.5 double hit exclude each other. The trait-10 roll only
        // happens when no halving roll succeeded.
        if (atk.hasTrait(9))
        {
            if (GameUi.getInstance().randomInt(100) < bonusPercent[9])
            {
                damage = damage >> 1;

            }
            else if (def.hasSkill(48))
            {
                if (GameUi.getInstance().randomInt(100) < bonusRules[48][0])
                {
                    damage = damage >> 1;
                }
                else
                {
                    if (atk.hasTrait(10))
                    {
                        if (GameUi.getInstance().randomInt(100) < bonusPercent[10])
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
                    if (GameUi.getInstance().randomInt(100) < bonusPercent[10])
                    {
                        damage = damage * 15 / 10;
                        hitCount = 2;
                    }
                }
            }
        }
        else if (def.hasSkill(48))
        {
            if (GameUi.getInstance().randomInt(100) < bonusRules[48][0])
            {
                damage = damage >> 1;
            }
            else
            {
                if (atk.hasTrait(10))
                {
                    if (GameUi.getInstance().randomInt(100) < bonusPercent[10])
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
                if (GameUi.getInstance().randomInt(100) < bonusPercent[10])
                {
                    damage = damage * 15 / 10;
                    hitCount = 2;
                }
            }
        }

        if (def.stats[3] == 1 && def.hasSkill(33))
        {
            resist = bonusRules[33][0];
        }
        damage = damage * resist / 100;

        // Damage never drops below 1, even when defense or halving drives it to zero or below.
        if (damage < 1)
        {
            damage = 1;
        }

        defender.addHit(damage, hitCount, 0);
    }

    private byte getMatchupBonus(Pet self, Pet enemy)
    {
        byte bonus = 0;
        if (self.stats[3] == -1)
        {
            bonus = 30;
        }
        else
        {
            // Only the first column earns 30: element e beats (e+2)%5, so 0 beats 2. A
            // second-column match gives 0, like any other pairing, and element -1 always gets 30.
            // stats[3] must be -1 or 0..4 to index the table.
            if (matchupTable[self.stats[3]][0] == enemy.stats[3])
            {
                bonus = 30;
            }
            else if (matchupTable[self.stats[3]][1] == enemy.stats[3])
            {
                bonus = 0;
            }

        }
        return bonus;
    }

    private void grantItemReward()
    {
        battleMode = -4;
        focusIndex = -1;
        StringBuffer buffer = new StringBuffer();
        if (GameUi.getInstance().randomInt(100) < 50)
        {
            if (findEntry(-2, 32, true) < 99)
            {
                addStock(32, 1);
                buffer.append(new StringBuffer().append("đạt được:").append(getSkillName(32))
                        .append("x1").toString());
            }

        }
        showMessage(buffer.toString(), 10000, 0);
    }

    private void performAction(Hero caster, Hero target, Pet atk, Pet def, int skillId)
    {
        byte roll;
        caster.clearEffects();
        target.clearEffects();
        hitChance = atk.attributes[5] - def.attributes[5];
        // Base 92%, plus half the attributes[5] gap, plus any bonus left by a miss. The bonus is
        // spent on this roll whether it hits or not.
        hitChance = 92 + hitChance / 2 + caster.accuracyBonus;
        roll = (byte) GameUi.getInstance().randomInt(100);
        caster.accuracyBonus = 0;
        // Skills 27 to 29 never roll to hit and skip the damage formula. 27 and 28 pass the caster
        // a negative amount, which checkTargetHit adds back to attributes[0].
        if (skillId > 26 && skillId < 30)
        {
            switch (skillId)
            {
                case 29:
                    target.addHit(atk.attributes[6] * bonusRules[skillId][0] + atk.attributes[1],
                            1, 0);
                    caster.addHit(atk.attributes[1], 4, 2);
                    break;
                case 28:
                case 27:
                    caster.addHit(-bonusRules[skillId][0] * 10, 1, 1);
                    break;

            }

            return;
        }
        // on side 1 attackers below level 11 never miss
        if (roll >= hitChance && (playerSide != 1 || atk.stats[2] >= 11))
        {
            target.addHit(0, -1, 2);
            // A miss gives the caster 20 extra points on its next roll.
            caster.accuracyBonus = 20;
        }
        else
        {
            computeDamage(caster, target, atk, def, skillId, playerSide ^ 1);
            if (skillId == 26 && !target.currentPet().hasSkill(40)
                    && GameUi.getInstance().randomInt(100) < bonusRules[skillId][2])
            {
                // Skill 26 lowers stats[6] by bonusRules[26][3] percent of its current value. It
                // does nothing when the target's pet has skill 40.
                target.addHit(bonusRules[skillId][3] * target.currentPet().stats[6] / 100, -2, 2);
            }
            else if (skillId < 25 || skillId == 30)
            {
                applySkillEffect(target, atk, def, skillId);
            }
            if (atk.stats[3] == 2 && atk.hasSkill(34))
            {
                target.addHit(def.attributes[3] * bonusRules[34][0] / 100, 4, 2);
            }
        }

    }

    private void endTurn()
    {
        // A cancelled action on either side skips the attack and clears both flags. battleMode
        // still moves to -2 so the texts play out.
        if (!activeHero.actionCancelled && !defender.actionCancelled)
        {
            performAction(activeHero, defender, activeHero.currentPet(), defender.currentPet(),
                    activeHero.skillId);
        }
        else
        {
            activeHero.actionCancelled = false;
            defender.actionCancelled = false;
        }
        battleMode = -2;
    }

    private void sortUnitsByPriority()
    {
        // Exchange sort of teamPets[0..teamSize-1], ascending by stats[1]. Fewer than two pets
        // leaves the order unchanged.
        if (teamSize > 1)
        {
            int i = 0;
            while (i < teamSize - 1)
            {
                for (int j = (byte) (i + 1); j < teamSize; j++)
                {
                    if (teamPets[i].stats[1] > teamPets[j].stats[1])
                    {
                        swapPets(teamPets[i], teamPets[j]);
                    }
                }
                i++;
            }
        }
    }

    private void computeTotalExp(boolean infoL1)
    {
        byte i = 0;
        cardWidth = 0;
        GameUi.getInstance().maxLevel = enemyUnit.pets[0].stats[2];
        for (; i < enemyUnit.pets.length; i++)
        {
            // Each enemy pet adds 3*level+80, and maxLevel tracks the highest enemy level.
            cardWidth = (short) (cardWidth + (3 * enemyUnit.pets[i].stats[2] + 80));
            byte level = (byte) (enemyUnit.pets[i].stats[2]);
            if (level > (GameUi.getInstance().maxLevel))
            {
                GameUi.getInstance().maxLevel = enemyUnit.pets[i].stats[2];
            }
        }
        // costs[0] must be at least 1. The scale is 100% for 1, 70% for 2 and 58% for 3. Two
        // level-10 enemies give 220, or 154 with costs[0] at 2.
        cardWidth = (short) ((56 / costs[0] - 2 * (costs[0] - 1) + 44) * cardWidth / 100);

        if (!infoL1)
        {
            cardWidth = (short) (cardWidth / 2);
        }

    }

    private void startExpReward(boolean infoL1)
    {
        battleMode = -5;// 结算经验
        tickCounter = 0;
        subState = 0;
        // slot becomes the pet's stats[1] before sortUnitsByPriority reorders teamPets, so it no
        // longer names the old position.
        playerUnit.slot = teamPets[playerUnit.slot].stats[1];
        // In column 2, -2 draws nothing in the experience panel, -1 shows the no-more-experience
        // text, and 0 or more shows the amount.
        statTable[playerUnit.slot][2] = -2;

        sortUnitsByPriority();

        computeTotalExp(infoL1);

    }

    private void startRound()
    {
        command = -15;
        subState = 0;
        playerUnit.slot = 0;
        playerSide = 3;
        mode = 1;
        gridY = playerUnit.element;
        actionMenus[0].reset();
    }

    private void releaseResources()
    {
        // After this, playerUnit and enemyUnit are null, so no drawing or update method that reads
        // them may run again.
        statTable = null;
        battleImages = null;
        learnable = null;
        playerUnit = null;
        enemyUnit = null;
    }

    private void setTimerDefault()
    {
        command = 60;
    }

    private void tryAttack(Hero attacker, int side)
    {
        if (attacker.frame != 0)
        {
            return;
        }
        // The skill id picks an effect row and column, so 12 gives row 2, column 2. Ids 25 and up
        // all use row 5 with column id-25, so 27 gives row 5, column 2.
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

            // Only on side 1 is the skill's cost taken from attributes[1], and it is clamped at
            // once. On either side, endTurn runs after the effect finishes.
            if (playerSide == 1)
            {

                attacker
                        .currentPet().attributes[1] -= skillDamage(attacker.currentPet(), attacker.skillId);
                clampStats(attacker.currentPet());
            }
            endTurn();

        }
    }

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

    private int pickCoordinate(int side, int skillId, boolean x)
    {
        int y = 206;
        int tx = 46;
        // Positions are (177,97) for the top unit and (46,206) for the bottom one. Side 1 aims at
        // the top unit and side 0 at the bottom, except for skills 27 and 28, which land on the
        // caster's own side.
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

        drawBars(0, 0, 240, 320, 1 + subState, 6, 1, 2, 16777215, 4802889);


    }

    // Horizontal bars that thin out along the area, from the top (pattern 1) or the bottom (pattern 2)
    private void drawBars(int beginX, int beginY, int width, int height, int offset, int count, int reduction, int cornerRadius, int fillColor, int strokeColor)
    {
        int startX = beginX, startY = beginY, barWidth = width, barHeight = height;
        int animOffset = offset, barCount = count;
        int heightReduction = reduction, pattern = cornerRadius;
        int skip = 1;
        // Only a colour with a non-zero top byte fills the area, so drawBackground's 16777215
        // (0xFFFFFF) draws bars without a fill.
        if ((fillColor & 0xFF000000) != 0)
        {
            canvasGraphics.setColor(fillColor);
            canvasGraphics.fillRect(startX, startY, barWidth, barHeight);
        }
        canvasGraphics.setColor(strokeColor);
        if (pattern == 1)
        {
            for (int end = startY + barHeight; startY < end;)
            {
                canvasGraphics.fillRect(startX, startY, barWidth, animOffset);
                startY += animOffset + skip;
                // Each bar is reduction shorter than the last. When the height reaches zero it
                // resets to 1 and the gap grows by one, until the gap reaches the count, which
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
                canvasGraphics.fillRect(startX, cursor - animOffset, barWidth, animOffset);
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

    private void drawHud()
    {
        ScreenRenderer.getInstance().clearScreen();
        ScreenRenderer.getInstance().drawPanel(-2, 108, 244, 11, 0);
        ScreenRenderer.getInstance().drawImage(backgrounds[enemyUnit.element], 0, 0, 0);
        ScreenRenderer.getInstance().drawImageWithFlags(backgrounds[playerUnit.element], 0, 119, 0, 8192);
    }

    private void drawAll(Graphics g)
    {
        drawPlayerPanel();
        drawPlayerStats();

        drawEnemyPanel();
        drawEnemyStats();
    }

    private void updateBattle(Graphics g)
    {
        switch (battleMode)
        {
            case 2:
                return;
            case 3:
                ScreenRenderer.getInstance().drawPanel(25, 45, 190, 136, 0);
                ScreenRenderer.getInstance().drawScrollBar(196, 55, 116, menuCursors[0][0], hitMarks[8], false);
                drawSkillList(35, 55, 152, 23, 5,
                        menuCursors[0]);
                drawCaption(
                        petNames2[hitMarks[menuCursors[0][0]]].toString(),
                        120, 244, 12, 0);
                ScreenRenderer.getInstance().drawSoftKeys(true, true);
                return;
            case 4:
                return;
            case 5:
                return;
            case -5:
                if (statTable[playerUnit.slot][2] > -1)
                {
                    String name = new StringBuffer().append(
                            getPetName(teamPets[playerUnit.slot].stats[0])).append("trải nghiệm:")
                            .toString();
                    ScreenRenderer.getInstance().drawText(name, 4, 273, 36, 1, 0);
                    ScreenRenderer.getInstance().drawNumberText(
                            new StringBuffer().append("")
                                    .append(statTable[playerUnit.slot][2]).toString(),
                            4 + GameUi.getInstance().textWidth(name), 268, 0, 1);
                }
                else
                {
                    if (statTable[playerUnit.slot][2] == -1)
                    {
                        ScreenRenderer.getInstance().drawText("Thú cưng của bạn không còn có thể tích lũy kinh nghiệm", 4, 252, 36, 7, 0);
                        GameUi.getInstance().messageTimer = 600;
                    }
                }
                break;
            case -3:
                // Skill 25 is not an area skill, so these coordinates place the active hero's
                // texts over its own position, 15 left and 34 above.
                boolean fb = checkTargetHit(activeHero, defender,
                        pickCoordinate(playerSide ^ 1, 25, true) - 15, pickCoordinate(
                        playerSide ^ 1, 25, false) - 34);
                if (fb)
                {
                    if (processTurn(defender, activeHero, playerSide ^ 1))
                    {
                        battleMode = 9;
                        onTurnFinished(defender.currentPet());
                    }

                }
                break;
            case -2:
                // The defender's texts finish before the attacker's start, and processTurn is only
                // called once both report finished.
                fb = checkTargetHit(defender, activeHero,
                        pickCoordinate(playerSide, activeHero.skillId, true) - 15, pickCoordinate(
                        playerSide, activeHero.skillId, false) - 34);
                if (fb)
                {
                    fb = checkTargetHit(activeHero, defender,
                            pickCoordinate(playerSide ^ 1, 25, true) - 15,
                            pickCoordinate(playerSide ^ 1, 25, false) - 34);
                }
                if (fb)
                {
                    fb = processTurn(activeHero, defender, playerSide);
                    if (fb)
                    {
                        battleMode = -3;
                        activeHero.clearEffects();
                        applyHpBonus(activeHero);
                        applyBleedDamage(activeHero);
                    }

                }
                break;
            case -1:
                // Called every frame in mode -1. tryAttack waits for frame 0 and for the effect to
                // finish before ending the turn.
                tryAttack(activeHero, playerSide);
                return;
        }
    }
}
