package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
    // 游戏界面（商店、战斗等）
        private byte level = (byte) (0 + 8);
        private byte flagShown = (byte) (0 + 0);
        public int income = 0 + 0;
        private byte anim;
        private byte blinkTimer = (byte) (0 + 0);
        public short counter;
        private Image[] ballImages;
        private Image[] backgrounds;
        public byte mode = (byte) (0 + 1);
        public short damageTotal;
        public byte count;
        public short baseY;
        public short cardWidth;
        public Player player;
        /**
         * -1 means no option list is open; elsewhere 0 and 1 select one of two tabs.
         */
        public byte cursor = (byte) (0 + -1);
        public byte subState;
        public byte playerSide = 0;
        // 背景图片编号
        public byte gridY;
        public int amount = 0;
    public AppMain appMain;
        private boolean busy;
        private boolean[] alive = {true, true, true, true, true};
        public byte[][] learnable;
            public byte attempts; // 待学习的技能编号
        public byte[][] skillTable;
        public byte[] baseValues;
        private StringBuffer[] extraStrings;
        private StringBuffer[] petNames2;
        // [0..7] 技能编号，[8] 技能数量
        private byte[] hitMarks = new byte[9];
        private byte[][] bonusRules;
        private byte[][] altTable;

    private void drawPetList(Pet[] pets, int x, int y, int visible, int end, byte[] cursor) {
        int i = cursor[1];
        
        if (playerSide != 6) {
            ScreenRenderer.getInstance().drawIcon(34, x - 38 - 5, y + 2, 24, 0);
        }
        //宠物名称
        for (i = cursor[1]; i < cursor[1] + visible && i < end; i++) {
            if (cursor[0] == i) {
                ScreenRenderer.getInstance().drawBox(x - 38, y + (i - cursor[1]) * 24, 76, 21, 1);
            }
            ScreenRenderer.getInstance().drawString(getPetName(pets[i].stats[0]).toString(), x, y + (i - cursor[1]) * 24, 17, cursor[0] == i ? 0 : 1, 1);
        }
    }

    private void drawSkillList(int x, int y, int w, int h, int maxRows, byte[] cursor) {
        int i = cursor[1];
        
        ScreenRenderer.getInstance().drawListBackground(maxRows, x, y, w, 3, h, 0, cursor[0] - cursor[1], 4, 2);
        // hitMarks[8] is the count, so at most 8 entries are listed. Icon 50 marks ids above 25,
        // and the Mp cost from bonusRules[id][1] is shown only for ids up to 30; higher ids show
        // the passive label.
        for (i = cursor[1]; i < cursor[1] + maxRows && i < hitMarks[8]; i++) {
            ScreenRenderer.getInstance().drawIcon(hitMarks[i] > 25 ? 50 : 51, x + 8, y + 8 + (i - cursor[1]) * h, 0, 0);
            ScreenRenderer.getInstance().drawString(getAbilityName(hitMarks[i]).toString(), x + 21, y + 1 + (i - cursor[1]) * h, 0, cursor[0] == i ? 0 : 3, 0);
            ScreenRenderer.getInstance().drawString(hitMarks[i] <= 30 ? new StringBuffer().append((int) bonusRules[hitMarks[i]][1]).append("Mp").toString()
                    : "th\u1ee5 \u0111\u1ed9ng" /* "thụ động" */, x + w - 8, y + 1 + (i - cursor[1]) * h, 24, cursor[0] == i ? 0 : 3, 0);
        }
    }

    private void drawPetStats(Pet pet, int x, int y, int w, int h, int maxRows, byte[] cursor) {
        int i = 0;
        
        ScreenRenderer.getInstance().drawListBackground(maxRows, x, y, w, 3, h, 0, cursor[0] - cursor[1], 4, 2);
        for (i = 0; i < 2; i++) {
            // Row 0 is always drawn; row 1 only when stats[17] holds an entry.
            if (i <= 0 || pet.stats[16 + i] >= 1) {
                ScreenRenderer.getInstance().drawIcon(49, x + 8, y + 8 + (i - this.selection[0][1]) * h, 0, 0);
                ScreenRenderer.getInstance().drawString(getTaskText(pet.stats[16 + i]), x + 21, y + 1 + (i - this.selection[0][1]) * h, 0, cursor[0] == i ? 0 : 3, 0);
            }
        }
    }

    private void drawSkillMenu(Pet pet) {
        ScreenRenderer.getInstance().beginFrame();
        int i = 0;
        int j = 0;
        
        drawFrame(gridY, 1, 54 * 2, 0, 216);
        ScreenRenderer.getInstance().fillPanel(120 + (cursor == 0 ? -92 : 15), 111, 76, 22, 4);
        ScreenRenderer.getInstance().drawString("K\u1ef9 n\u0103ng chung" /* "Kỹ năng chung" */, 120 - 19, 111, 24, cursor == 0 ? 0 : 1, 0);
        ScreenRenderer.getInstance().drawString("N\u0103ng l\u1ef1c K\u1ef9 n\u0103ng" /* "Năng lực Kỹ năng" */, 120 + 19, 111, 0, cursor == 0 ? 1 : 0, 0);
        
        //我方宠物动画
        if (playAnimation(1, 1, skillTable[pet.stats[0]][1] * 3 + anim, 177 - scrollX, 97 - (scrollY), anim != 1, 0)) {
            anim = 0;
        }
        
        scrollX = GameUi.getInstance().approach(scrollX, 3, false);
        scrollY = GameUi.getInstance().approach(scrollY, 3, false);
        
        //技能名称列表
        //我方宠物选中的技能名称，显示消耗Mp值
        if (cursor == 0) {
            drawSkillList(8, 140, 211, 26, 5, selection[0]);
            if (hitMarks[selection[0][0]] != -1) {
                drawText(petNames2[hitMarks[selection[0][0]]].toString(), 11, 278, 23, 0, 1, 2);
            }
        } else {
            drawPetStats(pet, 8, 140, 211, 26, 5, selection[0]);
            if (pet.stats[16 + selection[0][0]] > 0) {
                drawText(extraStrings[pet.stats[16 + selection[0][0]]].toString(), 11, 278, 23, 0, 1, 2);
            }
        }
        ScreenRenderer.getInstance().drawScrollBar(225, 141, 158, selection[0][0], cursor == 0 ? (int) hitMarks[8] : (pet.stats[16 + selection[0][0]] > 0 ? 2 : 1), true);
        
        if (playerSide != 13) {
            ScreenRenderer.getInstance().drawSeparator(120, 120, 114, true, true);
        }

        ScreenRenderer.getInstance().drawSoftKeys(playerSide == 13, true);
    }

    /**
     * 统一界面背景框架
     */
    private void drawFrame(int bgIndex, int x, int y, int h, int panelHeight) {
        ScreenRenderer.getInstance().drawImage(backgrounds[bgIndex], 0, 0, 0);
        ScreenRenderer.getInstance().drawWindow(x, y, 240 - x * 2, 320 - y, 0);
        // The window is 240 - 2x wide, and the content panel is 320 - y - 36 - h high. For
        // example, y 108 and h 5 give a content top of 140 and a height of 171.
        int contentLeft = x + 5;
        int contentTop = y + 20 + 7 + h;
        int contentHeight = 320 - y - 36 - h;
        ScreenRenderer.getInstance().fillPanel(contentLeft, contentTop, panelHeight, contentHeight, 1);
        ScreenRenderer.getInstance().drawBox(x + 7, 278, panelHeight - 4, 24, 3);
    }

    private void handleSkillKeys() {
        if (GameUi.getInstance().isConfirmPressed() && playerSide == 13) {
            // Skills with id 25 or below cannot be overwritten. Otherwise the pending skill goes
            // into the slot holding the selected skill, and any non-match goes to stats[15].
            if (hitMarks[selection[0][0]] <= 25) {
                showMessage("K\u1ef9 n\u0103ng n\u00e0y kh\u00f4ng th\u1ec3 thay th\u1ebf!"/* "Kỹ năng này không thể thay thế!" */, 0);
                return;

            }
            if (hitMarks[selection[0][0]] == addMp[selected].stats[14]) {
                addMp[selected].stats[14] = attempts;
            } else {
                addMp[selected].stats[15] = attempts;
            }
            onSkillLearned(addMp[selected]);
            return;
        }
        
        if (GameUi.getInstance().isBackPressed()) {
            selection[0][1] = savedSlot;
            selection[0][0] = selected;
            
            menuCol = 0;
            cursor = -1;
            
            return;
        }

        // Tab switching is disabled in replace mode (playerSide 13), which keeps the player on the
        // skill list.
        if (GameUi.getInstance().isLeftRightPressed() && playerSide != 13) {
            cursor ^= 1;
            
            selection[0][0] = selection[0][1] = 0;
            
            return;
        }
        
        //切换宠物技能选择
        if (GameUi.getInstance().isUpDownPressed()) {
            keyTimer = 120;
            
            //我方技能选择
            if (cursor == 0) {
                GameUi.getInstance().moveCursor(selection[0], 0, hitMarks[8], 5);
                return;
            }
            // The second row exists only when stats[17] > 0, so up/down toggles between rows 0 and
            // 1 and does nothing when there is a single row. With playerSide 6 the pet is read
            // from reserve instead of addMp.
            if (playerSide == 6) {
                if (reserve[selected].stats[17] > 0) {
                    selection[0][0] ^= 1;
                }
            } else {
                if (addMp[selected].stats[17] > 0) {
                    selection[0][0] ^= 1;
                }
            }
        }
    }

    public final void drawPetDetail(int mode, int index, boolean isPlayer) {
        ScreenRenderer.getInstance().beginFrame();
        int i = 0;
        int j = 0;
        
        int total = 0;
        drawFrame(gridY, 1, 54 * 2, 5, 223);
        if (mode == 1 && subState > 0) {
            // subState runs 1, then 2..13, then -1. Step 1 waits for effect 5 to finish, then 12
            // sweep frames play (subState - 2 is 0..11), then the result message shows. At -1 this
            // branch is skipped and the plain animation plays again.
            if (subState == 1 && playEffectFrame(5, 5, 6, 177 , 97, 0)) {
                //加载技能的动画数据
                loadNpcSprite(2, skillTable[addMp[index].stats[0]][0], 1);

                subState = 2;
            } else if (subState > 1 && subState < 14) {
                drawSweep(skillTable[addMp[index].stats[0]][1], mode, 177, 97, 80, 77, 15, subState - 2, 0);
                if (++subState == 14) {
                    subState = -1;
                    showMessage(new StringBuffer().append("Ph\u00e1t tri\u1ec3n th\u00e0nh" /* "Phát triển thành" */).append(getPetName(addMp[index].stats[0])).toString(), 0);
                }
            }
        } else {
            //我方宠物动画
            playAnimation(1, 1, skillTable[addMp[index].stats[0]][1] * 3, 177 - scrollX, 97 - (scrollY), true, 0);
        }
        
        // The material list replaces the two icons only on the second tab of mode 1.
        if (mode != 1 || cursor != 1) {
            ScreenRenderer.getInstance().drawImageFrame(leftIcon, 8 * 2 + 10, 150, 0, 3, 25, 3, 0);
            ScreenRenderer.getInstance().drawImageFrame(rightIcon, 120 + 6, 150, 0, 3, 25, 3, 0);
        } else {
            drawEvoRequirements(addMp[index].stats[0], 8 * 2 + 10, 150, 23);
        }
        
        if (mode == 0) {
            scrollX = scrollY = 0;
            ScreenRenderer.getInstance().drawString(new StringBuffer().append(getPetName(addMp[index].stats[0])).append("T\u0103ng l\u00ean" /* "Tăng lên" */).append(addMp[index].stats[2]).append("\u7ea7" /* "级" */).toString(), 232, 112, 24, 1, 0);
            
            ScreenRenderer.getInstance().drawImage(ballImages[1], 1 - counter, 104, 36);
            // learnable is indexed by index itself for the player and by stats[1] otherwise. A -1
            // in column 1 means no skill is gained at this level.
            if (learnable[isPlayer ? index : addMp[index].stats[1]][1] != -1) {
                ScreenRenderer.getInstance().drawString(new StringBuffer().append("K\u1ef9 n\u0103ng c\u00f3 \u0111\u01b0\u1ee3c :"/*"Kỹ năng có được :"*/).append(getAbilityName(learnable[isPlayer ? index : addMp[index].stats[1]][1])).toString(), 120, 280, 17, 9, 0);
            }
        } else if (mode == 1) {
            ScreenRenderer.getInstance().fillPanel(120 + (cursor == 0 ? -92 : 15), 78 + 36, 76, 22, 4);
            ScreenRenderer.getInstance().drawString("Thu\u1ed9c t\u00ednh c\u01a1 b\u1ea3n"/*"Thuộc tính cơ bản"*/, 120 - 53, 78 + 35, 17, cursor == 0 ? 0 : 1, 0);
            ScreenRenderer.getInstance().drawString("V\u1eadt li\u1ec7u ti\u1ebfn h\u00f3a"/*"Vật liệu tiến hóa"*/, 120 + 53, 78 + 35, 17, cursor == 0 ? 1 : 0, 0);

            ScreenRenderer.getInstance().drawSeparator(120, 120 + 3, 114, true, true);
            
            scrollX = GameUi.getInstance().approach(scrollX, 3, false);
            scrollY = GameUi.getInstance().approach(scrollY, 3, false);
            ScreenRenderer.getInstance().drawString("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn \u0111\u1ec3 ph\u00e1t tri\u1ec3n v\u1eadt nu\u00f4i n\u00e0y?"/*"Bạn có chắc chắn để phát triển vật nuôi này?"*/, 120, 278, 17, 0, 1);
        }
        ScreenRenderer.getInstance().drawSoftKeys(true, true);
    }

    private void handleEvolveKeys() {
        // subState must be 0, so the -1 left after an evolution blocks a second confirm on this
        // screen.
        if (GameUi.getInstance().isConfirmPressed() && subState == 0) {
            //如果满足进化要求直接进化
            byte combLevel = addMp[selected].stats[4];
            byte petLevel = addMp[selected].stats[2];
            byte petId = addMp[selected].stats[0];
            
            byte evolveId = canEvolve(petId);
            
            // A level block overrides the materials result, so a pet short of both materials and
            // level gets the level message. A -4 falls through to the final level-30 message.
            if (checkEvoLevel(combLevel, petLevel) != -1) {
                evolveId = checkEvoLevel(combLevel, petLevel);
            }
            
            if (evolveId == 0) {
                addMp[selected].evolve(this, altTable[petId][1], 1);
            } else if (evolveId > 0) {
                addMp[selected].evolve(this, altTable[petId][0], addMp[selected].stats[5]);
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
            // materials come from that altTable row even if evolve rewrites stats[0].
            if (evolveId > -1) {
                subState = 1;
                resetAnimation(6);

                showStats(addMp[selected]);
                
                cursor = 0;
                consumeMaterials(petId);

                //特殊进化额外消耗物品34
                if (evolveId > 0) {
                    removeStock(34, 1);
                }
            }

            return;
        }
        
        if (GameUi.getInstance().isBackPressed()) {
            showStatLabels();
            showStats(addMp[selected]);
            return;
        }
        
        if (GameUi.getInstance().isLeftRightPressed()) {
            // Tab switching is locked only while the evolution animation runs.
            if (subState > 0) {
                return;
            }
            cursor ^= 1;
            return;
        }
    }

    // 扣除进化所需材料
    private void consumeMaterials(byte petId) {
        // From index 2 each row holds (item id, amount) pairs. The do-while takes the first pair
        // unconditionally, so every row needs at least one pair, and the "< length - 1" bound
        // keeps k + 1 in range.
        byte k = 2;
        do {
            removeStock(altTable[petId][k], altTable[petId][k + 1]);
        } while ((k += 2) < altTable[petId].length - 1);
    }

    /**
     * Returns -2, -3 or -4 when the combination level in stats[4] is 1, 2 or 3 and the pet is
     * below level 15, 25 or 30. Otherwise it returns -1, meaning no level block. For example,
     * combLevel 2 at level 20 gives -3.
     */
    private byte checkEvoLevel(byte combLevel, byte petLevel) {
        int evo = -1;
        if (combLevel == 1 && petLevel < 15) {
            evo = -1 - 1;
        } else if (combLevel == 2 && petLevel < 25) {
            evo = -1 - 2;
        } else if (combLevel == 3 && petLevel < 30) {
            evo = -1 - 3;
        }
        return (byte) evo;
    }

    private void showStatLabels() {
        selection[0][1] = savedSlot; selection[0][0] = selected; 
        menuCol = 0;
        cursor = -1;
        showLabel("Hp#nMp#nB\u1eadc" /*"Hp#nMp#nBậc"*/, 240, 0);
        showLabel("S\u1ee9c m\u1ea1nh#nPh\u00f2ng th\u1ee7#nT\u1ed1c \u0111\u1ed9" /*"Sức mạnh#nPhòng thủ#nTốc độ"*/, 240, 1);
    }

    private void drawEvoRequirements(int petId, int x, int y, int h) {
        int j = 0;
        int num = 0;
        
        int k = 2;
        // Draws one "name（held/needed）" line per pair from index 2, h pixels apart, walking the
        // pairs the same way canEvolve does.
        do {
            ScreenRenderer.getInstance().drawString(new StringBuffer().append(getSkillName(altTable[petId][k])).append("\uff08" /* "（" */).append(findEntry(-2, altTable[petId][k], true)).append("/").append(altTable[petId][k + 1]).append("\uff09" /* "）" */).toString(), x, y + num * h, 0, 3, 0);
            k += 2;
            num++;
        } while (k < altTable[petId].length - 1);
        
        j = altTable[petId][0];
        //特殊进化所需物品
        if (j > 0 && (k = findEntry(-2, 34, true)) > 0) {
            ScreenRenderer.getInstance().drawString(new StringBuffer().append(getSkillName(34)).append("\uff08" /* "（" */).append(k).append("/").append(1).append("\uff09" /* "）" */).toString(), x, y + num * h, 0, -1, 0);
        }
    }

    /*
     * 返回 -1不可进化，0不为高级，
     */
    private byte canEvolve(int petId) {
        int k = 2;
        
        // Returns -1 as soon as any required item is held below its amount. Otherwise it returns
        // altTable[petId][0], lowered to 0 when no item 34 is held.
        byte evolveNum = altTable[petId][0];
        do {
            if (findEntry(-2, altTable[petId][k], true) < altTable[petId][k + 1]) {
                return -1;
            }
        } while ((k += 2) < altTable[petId].length - 1);
        
        //特殊进化所需物品
        if (evolveNum > 0 && findEntry(-2, 34, true) < 1) {
            evolveNum = 0;
        }

        return evolveNum;
    }

    private void handleMenuInput(Pet[] pets) {
        // A cursor other than -1 means the option list is open, and it gets the keys first.
        if (cursor != -1) {
            handleMenuSelect();
            return;
        }

        if (GameUi.getInstance().isConfirmPressed() && count != 0) {
            if (mode == 1) {
                if (playerSide == 15) {
                    applySelectedItem();
                    return;
                }
                
                if (playerSide == 13) {
                    tryLearnSkill(pets[selection[0][0]]);
                    return;
                }
                
                // Options are joined with "#n" and appended conditionally, so the number of
                // entries depends on the side, the selected pet and the party size.
                StringBuffer buf = new StringBuffer("N\u0103ng l\u1ef1c#nK\u1ef9 n\u0103ng"/*"Năng lực#nKỹ năng"*/);
                if (playerSide == 4) {
                    if (pets[selection[0][0]].stats[5] > 0) {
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
                    if (selection[0][0] != 0) {
                        buf.append("#nTham chi\u1ebfn"/*"#nTham chiến"*/);
                    }
                    if (pets[selection[0][0]].stats[5] > 0) {
                        buf.append("#nPh\u00e1t tri\u1ec3n"/*"#nPhát triển"*/);
                    }
                    if (count > 1) {
                        buf.append("#nGi\u1ea3i ph\u00f3ng"/*"#nGiải phóng"*/);
                    }
                }
                showLabel(buf.toString(), 240, 3);
                cursor = 0;
                return;
            }
            if (mode < 0) {
                if (playerSide == 15) {
                    applySelectedItem();
                    return;
                }
                
                if (selection[0][0] != 0) {
                    showLabel("Tham chi\u1ebfn#nK\u1ef9 n\u0103ng"/*"Tham chiến#nKỹ năng"*/, 240, 3);
                } else {
                    showLabel("K\u1ef9 n\u0103ng"/*"Kỹ năng"*/, 240, 3);
                }
                
                cursor = 0;
                return;
            }
        } else if (GameUi.getInstance().isBackPressed()) {
            if (playerSide == 13) {
                enterArea(2);
                return;
            }
            
            if (mode == 1) {
                if (playerSide == 15) {
                    enterArea(0);
                    playerSide = 3;
                    return;
                }
                
                if (playerSide == 6 || playerSide == 4) {
                    if (!player.locked) {
                        setSceneCode(0);
                        enterShop(playerSide == 6 ? 1 : 0);
                    } else {
                        player.close();
                    }
                } else {
                    setSceneCode(0);
                    startBattle(1);
                }
                
                return;
            }
            // In mode -2, leaving needs a living lead pet (vitals[0] > 0). The mode drops to -1
            // either way, and in mode -1 back only shows the message unless playerSide is 15.
            if (mode == -2) {
                if (pets[0].vitals[0] > 0) {
                    if (selection[0][0] != 0) {
                        //加载技能的动画数据
                        loadNpcSprite(2, skillTable[pets[0].stats[0]][0], 1);
                    }
                    
                    initMenuLabels();
                } else {
                    showMessage("Hi\u1ec7n t\u1ea1i th\u00fa c\u01b0ng kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn" /* "Hiện tại thú cưng không thể tham gia trận chiến" */, 0);
                }
                mode = -1;
                return;
            }
            if (mode == -1) {
                if (playerSide == 15) {
                    enterArea(0);
                    return;
                }
                showMessage("Hi\u1ec7n t\u1ea1i th\u00fa c\u01b0ng kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn" /* "Hiện tại thú cưng không thể tham gia trận chiến" */, 0);
                return;
            }
        } else if (GameUi.getInstance().isUpDownPressed() && count != 0) {
            // level (8) is the visible row count passed to the cursor helpers.
            GameUi.getInstance().moveCursor(selection[0], 0, count, level);
            //加载技能的动画数据
            loadNpcSprite(2, skillTable[pets[selection[0][0]].stats[0]][0], 1);
            showStats(pets[selection[0][0]]);
            resetTimer = 120;
            return;
        }
    }

    private void tryLearnSkill(Pet pet) {
        // Skill ids 26 and up carry a level requirement in baseValues at attempts - 26; for
        // example, attempts 28 reads baseValues[2]. That value is compared against thresholds[3].
        if (attempts + 9 >= 9 + 26 && baseValues[attempts + 9 - (9 + 26)] > thresholds[3]) {
            showMessage(new StringBuffer().append("C\u1ea7n m\u1ed9t hu\u1ea5n luy\u1ec7n vi\u00ean" /* "Cần một huấn luyện viên" */).append(baseValues[attempts + 9 - (9 + 26)]).append("C\u1ea5p \u0111\u1ed9 \u0111\u1ec3 h\u1ecdc!" /* "Cấp độ để học!" */).toString(), 0);
            return;
        }
        if (pet.hasSkill(attempts)) {
            showMessage(new StringBuffer().append(getPetName(pet.stats[0])).append("\u0110\u00e3 c\u00f3 k\u1ef9 n\u0103ng" /* "Đã có kỹ năng" */).toString(), 0);
            return;
        }
        // stats[14] and stats[15] are the two skill slots, and -1 marks an empty one. With both
        // filled the player must pick a slot to overwrite; otherwise the first empty slot is
        // filled.
        if (pet.stats[14] != -1 && pet.stats[15] != -1) {
            sortUnitSlots(pet);
            gridY = pet.stats[3];
            startAction(1, 0);
            showMessage("Vui l\u00f2ng ch\u1ecdn k\u1ef9 n\u0103ng c\u1ea7n thay th\u1ebf!" /* "Vui lòng chọn kỹ năng cần thay thế!" */, -1);
            return;
        }
        
        //填空
        if (pet.stats[14] == -1) {
            pet.stats[14] = attempts;
        } else {
            pet.stats[15] = attempts;
        }
        onSkillLearned(pet);
    }

    private void onSkillLearned(Pet pet) {
        showMessage(new StringBuffer().append(getPetName(pet.stats[0])).append("K\u1ef9 n\u0103ng c\u00f3 \u0111\u01b0\u1ee3c :" /*"Kỹ năng có được :"*/).append(getAbilityName(attempts)).toString(), 0);
        enterArea(2);
        // The consumed stock id reduces to attempts + 9; for example, skill 27 takes one of item
        // 36.
        removeStock(attempts + 9 + 26 - 25 - 1, 1);
        GameUi.getInstance().clampCursor(selection[0], menus[savedSlot], level);
    }

    private void updatePower(Pet pet) {
        // For example, stats[2] of 10 and stats[4] of 2 give 100 + 10 * 10 = 200.
        income = 100 + pet.stats[2] * (pet.stats[4] * 5);
    }

    private void addToParty() {
        if (reserveCount >= maxReserve) {
            showMessage("Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y" /* "Không gian dành cho thú cưng đã đầy" */, 0);
            return;
        }
        if (!hasLivingOther(selection[0][0])) {
            showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o cu\u1ed9c chi\u1ebfn!" /* "Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào cuộc chiến!" */, 0);
            return;
        }
        // Only the reference is copied; removeFromParty then closes the gap in addMp.
        reserve[reserveCount] = addMp[selection[0][0]];
        reserveCount++;
        
        removeFromParty();
    }

    private void removeFromParty() {
        // Entries after the removed index shift down one place, keeping alive aligned with addMp.
        // Slots from the old count onward are reset to alive.
        for (byte i = selection[0][0]; i < partyCount - 1; i++) {
            addMp[i] = addMp[i + 1];
            alive[i] = alive[i + 1];
        }
        for (byte i = partyCount; i < addMp.length; i++) {
            alive[i] = true;
        }
        partyCount--;
        
        // Removing the last entry moves the selection back so it stays on a pet.
        if (selection[0][0] == partyCount) {
            selection[0][0]--;
        }
        
        //加载技能的动画数据
        loadNpcSprite(2, skillTable[addMp[selection[0][0]].stats[0]][0], 1);
        showStats(addMp[selection[0][0]]);
        resetTimer = 120;
        count = partyCount;
        cursor = -1;
        GameUi.getInstance().clampCursor(selection[0], count, level);
    }

    private void swapPets(Pet first, Pet second) {
        // Only the array references are swapped. Both Pet objects keep their identity, and temp
        // only holds the first set of references.
        Pet temp = new Pet();
        temp.stats = first.stats;
        temp.status = first.status;
        temp.vitals = first.vitals;

        first.stats = second.stats;
        first.status = second.status;
        first.vitals = second.vitals;

        second.stats = temp.stats;
        second.status = temp.status;
        second.vitals = temp.vitals;
    }

    private void recruitFromReserve() {
        if (partyCount < maxParty) {
            // The reserve pet is appended after the last party member and marked alive.
            addMp[partyCount] = reserve[selection[0][0]];
            alive[partyCount] = true;
            partyCount++;
            removeHead();
        } else {
            showMessage("Nh\u1eefng v\u1eadt nu\u00f4i b\u1ea1n c\u00f3 th\u1ec3 mang theo \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n tr\u00ean!"/*"Những vật nuôi bạn có thể mang theo đã đạt đến giới hạn trên!"*/, 1);
        }
    }
}
