package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen
{

  public Player player;
  public byte mode = 1;
  public byte subState;
  public byte playerSide = 0;
  public static int command = 1;
  private byte battleMode = 0;
  private byte animFrame;
  private byte activeCount;
  public byte messageTimer;
  public short fadeLevel;
  public short damageTotal;
  public short cardWidth;
  public int bonus = 0;
  public ActionMenu[] actionMenus = new ActionMenu[2];
  public ActionMenu[] battleSprites = new ActionMenu[6];
  private short[] effectFrames = new short[6];
  private short[] effectTicks = new short[6];
  public byte dirty = 0;
  private byte[] animIndex = new byte[2];
  private byte[] animTick = new byte[2];
  public byte attackCount = 0;
  public byte[] costs;
  public Hero playerUnit;
  public Hero enemyUnit;
  public Hero defender;
  public byte[] bonusPercent;
  public byte[][] skillTable;
  private byte[] hitMarks = new byte[9];
  private byte[][] bonusRules;
  private String[][] labelTable;
  public Image logo = GameUtil.getInstance().loadImage("3");

  /**
   * Status 2 takes precedence over status 5. Example: hp 85 gives 8, and effectTurns 3 gives 13.
   * Skill 3 adds bonusPercent[3] percent, with integer division, so 8 with 50 becomes 12. A zero
   * result skips changeHp.
   */
  private void applyHpBonus(Hero actor)
  {
    short heal = 0;
    if (actor.getPet().hasStatus(2))
    {
      heal = (short) (actor.getPet().stats[0] / 10);
    }
    else if (actor.getPet().hasStatus(5))
    {
      heal = (short) (actor.effectTurns * actor.effectTurns + 4);
    }
    if (actor.getPet().hasSkill(3))
    {
      heal += heal * bonusPercent[3] / 100;
    }
    if (heal != 0)
    {
      actor.changeHp(heal, 1, 0);
    }
  }

  private void applyBleedDamage(Hero actor)
  {
    // A pet at 0 hp takes no further damage.
    if (actor.getPet().stats[0] < 1)
    {
      return;
    }
    if (actor.getPet().hasCurse(4))
    {
      // Example: stats[2] 200 and bonusPercent[4] 5 give a change of -10.
      actor.changeHp(-actor.getPet().stats[2] * bonusPercent[4] / 100, 1, 1);
    }
  }

  /**
   * Slot 0 is skipped. Finding a living pet also switches side and opens the menu, so this call
   * has side effects.
   */
  private boolean hasLivingEnemy()
  {
    for (byte index = 1; index < petCount; index++)
    {
      if (pets[index].stats[0] > 0)
      {
        setPlayerSide(1);
        openMenu();
        return true;
      }
    }
    return false;
  }

  private boolean hasLivingOther(int excludedIndex)
  {
    for (byte index = 0; index < petCount; index++)
    {
      if (index != excludedIndex && pets[index].stats[0] > 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Steps petIndex forward with wraparound, skipping the start slot and any pet with hp below 1.
   * Example: count 3, start 0, pet 1 fainted, pet 2 alive gives petIndex 2 after two steps and
   * returns true. When no other living pet exists, steps reaches count + 1, petIndex is restored
   * and the result is false. With count 0 or 1 it is always false.
   */
  private boolean advanceToNextTarget(Hero actor, int count)
  {
    byte steps = 0;
    byte start = actor.petIndex;
    do
    {
      if (++actor.petIndex >= count)
      {
        actor.petIndex = 0;
      }
    }
    while (++steps <= count
            && (start == actor.petIndex || actor.getPet().stats[0] < 1));
    if (steps > count)
    {
      actor.petIndex = start;
    }
    if (steps <= count)
    {
      return true;
    }
    return false;
  }

  private void updateBattleTurn()
  {
    // Each call moves the shown rate one step toward its target for both units.
    playerUnit.bonusRate[0] = (byte) GameUtil.getInstance().approach(playerUnit.bonusRate[0], playerUnit.bonusRate[1], 1, false);
    enemyUnit.bonusRate[0] = (byte) GameUtil.getInstance().approach(enemyUnit.bonusRate[0], enemyUnit.bonusRate[1], 1, false);
    switch (battleMode)
    {
    case -4:
      if (messageTimer == 0)
      {
        if (++messageIndex >= messages.length)
        {
          messages = null;
          closeMessages(true);
          return;
        }
        showMessage(messages[messageIndex].toString(), 0);
      }
      break;
    case -3:
      return;
    case -5:
      // costs[0] holds the queue length and the pet indexes follow from costs[1], so entry
      // queueIndex reads costs[queueIndex + 1].
      if (subState == 0 && queueIndex >= costs[0])
      {
        finishExpQueue();
        switchState(cardWidth);
        return;
      }
      byte itemIndex = costs[queueIndex + 1];
      // Experience queue states: 0 starts a pet and skips fainted ones, 1 applies a gain, 2 waits
      // for the bar to catch up, and 15 counts down to 3 as a pause. That pause lasts twelve
      // caught-up ticks before the next pet.
      if (subState == 0)
      {
        if (pets[itemIndex].stats[0] > 0)
        {
          if (!pets[itemIndex].hasSkill(40))
          {
            pets[itemIndex].info[6]--;
          }
          playerUnit.petIndex = itemIndex;
          playerUnit.displayHp = pets[itemIndex].stats[0];
          playerUnit.displayExp = pets[itemIndex].stats[4];
          loadAnimation(2, skillTable[pets[itemIndex].info[0]][0], 1);
          if (gainExperience(itemIndex, 0))
          {
            subState = 1;
          }
        }
        else
        {
          queueIndex++;
        }
      }
      else if (subState == 1)
      {
        gainExperience(itemIndex, 1);
        subState = 2;
      }
      else if (subState == 2 && playerUnit.displayExp == pets[itemIndex].stats[4])
      {
        if (!gainExperience(itemIndex, 2))
        {
          subState = 15;
        }
        else
        {
          subState = 1;
        }
      }
      else if (subState > 2
              && (subState < 21 & playerUnit.displayExp == pets[itemIndex].stats[4]))
      {
        // Count down a short pause before moving to the next pet in the queue
        subState--;
        if (subState == 3)
        {
          subState = 0;
          queueIndex++;
        }
      }
      // The bar moves at most 8 points per call. States 2 and up wait for displayExp to equal
      // stats[4].
      playerUnit.displayExp = GameUtil.getInstance().approach(playerUnit.displayExp, pets[itemIndex].stats[4], 8, false);
      return;
    case 9:
      // A new round starts only when neither side is ready. If the player's pet has status 0, only
      // the enemy is flagged for the round.
      if (playerUnit.turnReady == 0 && enemyUnit.turnReady == 0)
      {
        playerUnit.turnReady = 1;
        enemyUnit.turnReady = 1;
        if (!playerUnit.getPet().hasStatus(0))
        {
          setPlayerSide(1);
          prepareCommands();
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
        playerUnit.turnReady = 0;
        showMessage("Hi\u1ec7u \u1ee9ng h\u00f3a \u0111\u00e1 kh\u00f4ng th\u1ec3 di chuy\u1ec3n v\u00e0 s\u00e1t th\u01b0\u01a1ng nh\u1eadn v\u00e0o gi\u1ea3m 30%",
                -1);
      }
      if (playerUnit.turnReady != 0 && enemyUnit.turnReady != 0)
      {
        // When both sides are ready, the higher stats[5] acts first and a tie goes to the player.
        setPlayerSide(playerUnit.getPet().stats[5] >= enemyUnit.getPet().stats[5] ? 1 : 0);
      }
      else
      {
        setPlayerSide(playerUnit.turnReady != 0 ? 1 : 0);
      }
      if (playerSide == 1)
      {
        playerUnit.turnReady = 0;
        // When info[6] is below 41, the command is refused 25% of the time. turnReady is already
        // cleared, so the turn is lost.
        if (playerUnit.getPet().info[6] < 41)
        {
          GameUtil.getInstance();
          if (GameUtil.random(100) < 25)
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
      if (messageTimer == 0)
      {
        enemyUnit.turnReady = 0;
        if (!enemyUnit.getPet().hasStatus(0))
        {
          battleMode = 1;
          return;
        }
      }
      break;
    case 1:
      if (isAlive(enemyUnit.getPet()))
      {
        chooseEnemySkill();
        // Under status 6 a skill in slot 4 or higher is not started. The mode stays 1, so a new
        // skill is chosen on the next call, matching the player's limit in mode 3.
        if (enemyUnit.getPet().status == 6
                && skillToSlot(enemyUnit.skillId) > 3)
        {
          return;
        }
        startAttack(enemyUnit);
        return;
      }
      enemyUnit.turnReady = 0;
      battleMode = -2;
      return;
    default:
      break;
    }
  }

  /**
   * Returns true only while the target still has hp. Otherwise it drives the faint sequence and
   * returns false.
   */
  private boolean processTurn(Hero actor, Hero target, int choice)
  {
    if (target.getPet().stats[0] > 0)
    {
      return true;
    }
    // fainted is set to 1 by the panel drawing code once the faint animation has played out. Until
    // then only the else branch below runs.
    if (target.fainted == 1)
    {
      // Skill 38 gives a chance to get back up after fainting
      if (target.getPet().hasSkill(38))
      {
        GameUtil.getInstance();
        if (GameUtil.random(100) < bonusRules[38][1])
        {
          startCapture(actor, target);
          return false;
        }
      }
      if (choice == 0)
      {
        enemyUnit.turnReady = 1;
        if (hasLivingEnemy())
        {
          return false;
        }
        if (dirty != 0)
        {
          if (dirty == 2)
          {
            player.resultFlag = 1;
          }
          dirty = 0;
          sortUnitsByPriority();
          releaseResources();
          reset();
          restoreAll(false);
          return false;
        }
        if (storyFlags[6] == 10 && SmsShop.getInstance(this).active)
        {
          SmsShop.getInstance(this).start(3, true);
        }
        else
        {
          SmsShop.getInstance(this).active = true;
          setTimerDefault();
        }
      }
      else if (choice == 1)
      {
        // Brings in the enemy's next living pet. If there is none, the reward is granted instead.
        if (advanceToNextTarget(enemyUnit, enemyUnit.team.length))
        {
          resetUnits();
          enemyUnit.turnReady = 0;
          command = -50;
          animFrame = battleMode;
          battleMode = 0;
        }
        else
        {
          grantItemReward();
          if (dirty == 2)
          {
            player.resultFlag = 0;
          }
          dirty = 0;
        }
      }
    }
    else if (target.actionState != 2)
    {
      target.actionState = 2;
      animIndex[playerSide] = 0;
      animTick[playerSide] = 0;
      if (!target.getPet().hasSkill(40))
      {
        target.getPet().info[6] -= 10;
      }
    }
    return false;
  }

  /**
   * This clears the faint so the target keeps fighting. Hp changes by bonusRules[38][0] percent of
   * stats[2], the effect plays from slot 5, and the XOR flips playerSide between 0 and 1.
   */
  private void startCapture(Hero actor, Hero target)
  {
    target.clearStatus();
    target.changeHp(-target.getPet().stats[2] * bonusRules[38][0] / 100, 1, 1);
    target.skillId = 28;
    target.fainted = 0;
    target.actionState = 0;
    target.revived = true;
    target.turnReady = 0;
    battleMode = -1;
    resetAnimation(5);
    announceAction(target, target.getPet(), actor.getPet());
    setPlayerSide(playerSide ^ 1);
  }

  private void startAttack(Hero actor)
  {
    actor.actionState = 1;
    animIndex[playerSide] = 0;
    animTick[playerSide] = 0;
    battleMode = -1;
    // The effect slot is skillId / 5, capped at 5 by resetAnimation. Example: skill 12 uses slot 2
    // and skill 28 uses slot 5.
    resetAnimation(actor.skillId / 5);
  }

  public final void resetAnimation(int index)
  {
    // effectFrames and effectTicks have 6 entries, so slot 5 is the highest.
    if (index > 5)
    {
      index = 5;
    }
    loadBattleSprite(index);
    effectFrames[index] = 0;
    effectTicks[index] = 0;
  }

  private void handleCommandInput()
  {
    if (GameUtil.getInstance().isLocked())
    {
      return;
    }
    switch (battleMode)
    {
    case 2:
      if (GameUtil.getInstance().isLeftRight())
      {
        menuIndex = GameUtil.getInstance().cycleIndex(menuIndex, 0, menuLabels.length - 1);
        return;
      }
      if (GameUtil.getInstance().isConfirm())
      {
        if (menuIndex == 0)
        {
          if (playerUnit.getPet().info[6] == 0)
          {
            showMessage("M\u1ee9c \u0111\u1ed9 trung th\u00e0nh c\u1ee7a th\u00fa c\u01b0ng l\u00e0 0, h\u00e3y b\u1ed5 sung ngay l\u1eadp t\u1ee9c!",
                    -1);
            return;
          }
          battleMode = 3;
          // Skip passive skills, which cannot be chosen
          while (hitMarks[attackCount] > 30)
          {
            attackCount++;
          }
          cursors[0][0] = attackCount;
          // The second cursor entry is the top visible row, four above the selection and clamped
          // at 0. Example: selection 6 gives top row 2.
          cursors[0][1] = (byte) (cursors[0][0] - 4);
          if (cursors[0][1] < 1)
          {
            cursors[0][1] = 0;
            return;
          }
          break;
        }
        if (menuIndex == 1)
        {
          if (playerUnit.getPet().status == 4)
          {
            showMessage("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m n\u00e0o c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng khi b\u1ecb giam gi\u1eef!",
                    -1);
            return;
          }
          enterArea(0);
          return;
        }
        if (menuIndex == 2)
        {
          if (playerUnit.getPet().status == 4)
          {
            showMessage("Kh\u00f4ng c\u00f3 v\u1eadt nu\u00f4i n\u00e0o c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c thay \u0111\u1ed5i khi b\u1ecb giam gi\u1eef!",
                    -1);
            return;
          }
          mode = -2;
          openMenu();
          return;
        }
        if (menuIndex == 3)
        {
          loadShop(0, 0);
          return;
        }
        if (menuIndex == 4)
        {
          if (activeCount == 4)
          {
            // Escape chance depends on the level difference
            short chance = (short) (playerUnit.getPet().info[2]
                    - enemyUnit.getPet().info[2] + 60);
            int result = 0;
            GameUtil.getInstance();
            if (GameUtil.random(100) >= chance)
            {
              result = 1;
            }
            // Skill 42 always allows escape, even with ailment 3 or 4, which otherwise block it.
            if (playerUnit.getPet().hasSkill(42))
            {
              result = 0;
            }
            else if (playerUnit.getPet().hasAilment(3)
                    || playerUnit.getPet().hasAilment(4))
            {
              result = 2;
            }
            if (result == 0)
            {
              sortUnitsByPriority();
              releaseResources();
              reset();
            }
            else if (result == 1)
            {
              showMessage("Tho\u00e1t kh\u00f4ng th\u00e0nh c\u00f4ng!", 1);
              playerUnit.turnReady = 0;
              enemyUnit.turnReady = 1;
              // A failed escape hands the turn to the enemy through mode 9 with only the enemy
              // ready.
              battleMode = 9;
            }
            else
            {
              showMessage(new StringBuffer().append("B\u1edfi con qu\u00e1i v\u1eadt").append(playerUnit.getPet().hasAilment(4) ? "B\u1ecb giam c\u1ea7m" : "\u0110\u00f4i m\u1eaft \u0111\u1ea7y m\u00ea ho\u1eb7c").append("\uff0c").append("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!").toString(), 1);
            }
            return;
          }
          showMessage("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!", 0);
          return;
        }
      }
      break;
    case 3:
      if (GameUtil.getInstance().isUpDown())
      {
        // hitMarks[8] is the cursor bound here. Slots 0 to 7 hold skill ids, and values above 30
        // are passive.
        GameUtil.getInstance().moveCursor(cursors[0], 0, hitMarks[8], 5);
        attackCount = cursors[0][0];
        return;
      }
      if (GameUtil.getInstance().isConfirm())
      {
        if (hitMarks[cursors[0][0]] > 30)
        {
          showMessage("K\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!",
                  -1);
          return;
        }
        if (playerUnit.getPet().status == 6
                && skillToSlot(hitMarks[cursors[0][0]]) > 3)
        {
          showMessage("Hi\u1ec7u \u1ee9ng \u0111\u00f3ng, kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng tr\u00ean c\u1ea5p 4",
                  -1);
          return;
        }
        // stats[1] must cover the value from skillDamage for the skill to be chosen.
        if (playerUnit.getPet().stats[1] >= skillDamage(playerUnit.getPet(), hitMarks[cursors[0][0]]))
        {
          playerUnit.skillId = hitMarks[cursors[0][0]];
          battleMode = 9;
          return;
        }
        showMessage("Kh\u00f4ng \u0111\u1ee7 gi\u00e1 tr\u1ecb Mp", -1);
        return;
      }
      if (GameUtil.getInstance().isCancel())
      {
        battleMode = 2;
        return;
      }
      break;
    case 4:
      if (GameUtil.getInstance().isUpDown())
      {
        GameUtil.getInstance().moveCursor(cursors[0], 0, 6, hitMarks[8]);
        return;
      }
      if (GameUtil.getInstance().isConfirm())
      {
        return;
      }
      if (GameUtil.getInstance().isCancel())
      {
        battleMode = 2;
      }
      break;
    case 5:
      if (GameUtil.getInstance().isUpDown())
      {
        GameUtil.getInstance().moveCursor(cursors[0], 0, 6, hitMarks[8]);
        return;
      }
      if (GameUtil.getInstance().isConfirm())
      {
        return;
      }
      if (GameUtil.getInstance().isCancel())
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
    Painter.getInstance().drawPanel(-2, y, 244, 10, 0);
    // During the experience queue the bar shows the animated displayExp instead of the real value.
    drawBar(pet, 37, y + 3, 195, 2, 2, battleMode != -5 ? (int)pet.stats[4] : (int)playerUnit.displayExp);
    Painter.getInstance().drawNumber(new StringBuffer().append(pet.info[2]).append("\u7ea7").toString(), 6, y + 9, 0, 0);
  }

  private void drawCommandMenu(Graphics graphics, boolean hidden, int y)
  {
    Painter.getInstance().drawWindow(1, y + 15, 238, 320 - y - 19, 0);
    drawPetInfo(playerUnit.getPet(), y);
    if (hidden)
    {
      return;
    }
    Painter.getInstance().drawText("L\u00e0m g\u00ec?", 6, y + 20, 0, 0, 0);
    for (byte index = 0; index < menuLabels.length; index++)
    {
      Painter.getInstance().drawButton(5 + index * 45, y + 23 + 20 + 3, 43, 22, this.menuIndex == index ? 4 : 1);
      Painter.getInstance().drawText(menuLabels[index], 8 + index * 45, y + 25 + 20 + 2, 0, this.menuIndex == index ? 0 : 3, 0);
    }
  }

  private void drawEnemyPanel()
  {
    drawUnit(enemyUnit.getPet(), 235, 21);
    if (enemyUnit.getPet().stats[0] < 1 && enemyUnit.fainted == 1)
    {
      return;
    }
    // Each species row has three actions, indexed 0 idle, 1 attack, 2 faint, by actionState.
    // Example: row 4 in state 1 plays action 13. Only idle loops. The shake offset shifts the
    // sprite 3 pixels diagonally.
    if (playAnimation(0, 0, skillTable[enemyUnit.getPet().info[0]][1] * 3 + enemyUnit.actionState, 177 + (enemyUnit.shakeOffset[0] != 0 ? 3 : 0), 97 + (enemyUnit.shakeOffset[0] != 0 ? -3 : 0), enemyUnit.actionState == 0, 0))
    {
      // When a non-looping action ends with hp below 1, the sprite stays on the faint action and
      // fainted is set for processTurn.
      if (enemyUnit.getPet().stats[0] < 1)
      {
        enemyUnit.actionState = 2;
        enemyUnit.fainted = 1;
      }
      else if (enemyUnit.fainted != 1)
      {
        enemyUnit.actionState = 0;
      }
    }
    // The shake decays one step per frame back to 0.
    enemyUnit.shakeOffset[0] = (byte) GameUtil.getInstance().approach(enemyUnit.shakeOffset[0], 0, 1, true);
    drawBar(enemyUnit.getPet(), 152, 97, 50, 0, 1, enemyUnit.displayHp);
    // The shown hp climbs 20 per frame when healing and falls 6 per frame when damaged.
    enemyUnit.displayHp = GameUtil.getInstance().approach(enemyUnit.displayHp, enemyUnit.getPet().stats[0], enemyUnit.displayHp < enemyUnit.getPet().stats[0] ? 20 : 6, true);
  }

  public final void drawPlayerPanel()
  {
    drawUnit(playerUnit.getPet(), 21, 138);
    if (playAnimation(1, 1, skillTable[playerUnit.getPet().info[0]][1] * 3 + playerUnit.actionState, 46 + (playerUnit.shakeOffset[0] != 0 ? -3 : 0), 206 + (playerUnit.shakeOffset[0] != 0 ? 3 : 0), playerUnit.actionState == 0, 1))
    {
      if (playerUnit.getPet().stats[0] < 1)
      {
        playerUnit.actionState = 2;
        playerUnit.fainted = 1;
      }
      else
      {
        playerUnit.actionState = 0;
      }
    }
    playerUnit.shakeOffset[0] = (byte) GameUtil.getInstance().approach(playerUnit.shakeOffset[0], 0, 1, true);
    drawBar(playerUnit.getPet(), 21, 207, 50, 0, 1, playerUnit.displayHp);
    drawBar(playerUnit.getPet(), 21, 212, 50, 1, 2, playerUnit.getPet().stats[1]);
    playerUnit.displayHp = GameUtil.getInstance().approach(playerUnit.displayHp, playerUnit.getPet().stats[0], playerUnit.displayHp < playerUnit.getPet().stats[0] ? 20 : 6, true);
  }

  private void drawEnemyStats()
  {
    int count = 0;
    Painter.getInstance().drawNamePlate(0, 0, 103, 28);
    // An info[3] of -1 means no icon is drawn.
    if (enemyUnit.getPet().info[3] != -1)
    {
      Painter.getInstance().drawIcon(enemyUnit.getPet().info[3] + 5, 11, 14, 3, 0);
    }
    Painter.getInstance().drawText(getPetName(enemyUnit.getPet().info[0]).toString(), 61, 1, 17, 4, 2);
    Painter.getInstance().drawText(new StringBuffer().append(enemyUnit.getPet().info[2]).append("\u7ea7").toString(), 105, 1, 0, 0, 2);
    Painter.getInstance().drawPanel(2, 29, 62, 14, 4);
    Painter.getInstance().drawIcon(34, 4, 30, 0, 0);
    // The rate is shown relative to 100. Example: -20 displays as 80%.
    Painter.getInstance().drawNumber(new StringBuffer().append(100 + enemyUnit.bonusRate[0]).append("%").toString(), 60, 42, 1, 1);
    Painter.getInstance().drawIcon(petKinds[enemyUnit.getPet().info[0]] == 2 ? 25 : 26,
            66, 29, 0, 0);
  }

  private void drawPlayerStats()
  {
    int count = 0;
    int index = 0;
    Painter.getInstance().drawNamePlate(137, 199, 103, 28);
    Painter.getInstance().drawIcon(playerUnit.getPet().info[3] + 5, 148, 213, 3, 0);
    Painter.getInstance().drawText(getPetName(playerUnit.getPet().info[0]).toString(), 198, 200, 17, 4, 2);
    Painter.getInstance().drawPanel(176, 184, 62, 14, 4);
    Painter.getInstance().drawIcon(34, 178, 185, 0, 0);
    Painter.getInstance().drawNumber(new StringBuffer().append(100 + playerUnit.bonusRate[0]).append("%").toString(), 234, 197, 1, 1);
  }

  public final boolean playEffectFrame(int slot, int sprite, int action, int x, int y, int anchor)
  {
    // Returns true once the sequence has run past its last frame, and rewinds it to frame 0.
    if (effectFrames[slot] >= battleSprites[sprite].getFrameCount(action))
    {
      effectFrames[slot] = 0;
      return true;
    }
    short state;
    // Frames with a state below 2 are markers: 0 shakes the defender, neither is drawn
    for (state = (short) battleSprites[sprite].getFrameData(action, effectFrames[slot], 0); null
            != defender && state < 2; state = (short) battleSprites[sprite].getFrameData(action,
            effectFrames[slot],
            0))
    {
      if (state == 0)
      {
        defender.shakeOffset[0] = 2;
      }
      // Marker frames are consumed without waiting any ticks.
      effectTicks[slot] = 0;
      if (++effectFrames[slot] >= battleSprites[sprite].getFrameCount(action))
      {
        effectFrames[slot] = 0;
        return true;
      }
    }
    Painter.getInstance().drawFrame(battleSprites[sprite], state, x, y, anchor);
    return advanceEffect(slot, sprite, action, true);
  }

  /**
   * Column 1 of the frame data is the frame's duration in calls. Example: 3 advances every third
   * call. Without loop the last frame is held and true is returned. playEffectFrame always passes
   * true, so its wrap is detected on the next call.
   */
  private boolean advanceEffect(int slot, int sprite, int action, boolean loop)
  {
    if (++effectTicks[slot] >= battleSprites[sprite].getFrameData(action, effectFrames[slot], 1))
    {
      effectFrames[slot]++;
      effectTicks[slot] = 0;
      if (!loop
              && effectFrames[slot] >= battleSprites[sprite].getFrameCount(action))
      {
        effectFrames[slot]--;
        return true;
      }
    }
    return false;
  }

  public final boolean playAnimation(int side, int menu, int action, int x, int y, boolean loop, int anchor)
  {
    // Wraps the index when it overruns, for example after switching to a shorter action.
    if (animIndex[side] >= actionMenus[menu].getFrameCount(action))
    {
      animIndex[side] = 0;
    }
    Painter.getInstance().drawFrame(actionMenus[menu], actionMenus[menu].getFrameData(action, animIndex[side], 0), x, y, anchor);
    return advanceFrame(side, menu, action, loop);
  }
}
