package unnamed;

import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen
{
    public StringBuffer[] labels;
    public int gold = 1000;
    public int maxTurns = 10;
    public int bonus = 0;
    public int income = 0;
    
    public byte[] baseValues;
    public byte[][] skillTable;
    public byte[][] attributeTable;

    private String[][] labelTable;
    private byte[][] dataBox;
    public byte mode = 1;
    public static int command = 1;

    private byte battleMode = 0;
    public byte confirmMode = 0;
    private byte[][] itemRegions;
    private byte level = 8;
    private Image[] iconImages;

    public byte count;
    public byte cursor = -1;
    public Player player;
    
    public short baseY;
    public byte activeIndex;
    private byte activeCount;

    public byte playerSide = 0;
    public byte subState;
    public byte attempts;
    private StringBuffer[] hintStrings;
    public Hero playerUnit;
    private byte[][] stockIds;
    private Image background;
    private short[][] priceTable;
    
    private int maxAffordable(int index, int tabIndex, boolean isLocalStock)
    {
        if (isLocalStock)
        {
            // Category 2 is paid in badges (maxTurns), every other category in gold. Example: gold
            // 1000, price 30, 80 already held gives min(33, 99 - 80) = 19.
            int max = (index == 2) ? (this.maxTurns / this.income) : (this.gold / this.income);
            // The held count may not pass 99. The remainder is clamped so an over-full stack
            // yields 0 rather than a negative amount.
            int remaining = 99 - findEntry(-2, stockIds[selected][tabIndex], true);
            if (remaining < 0) remaining = 0;
            return (max > remaining) ? remaining : max;
        }
        else
        {
            // When selling, the cap is the quantity of the stack in that row.
            return stocks[selected][tabIndex][1];
        }
    }
    
    private void drawTradePage()
    {
        ScreenRenderer.getInstance().beginFrame();
        ScreenRenderer.getInstance().drawFrame(1, 2, 238, 318, 0);
        byte i = 0;
        int y = 0;
        int x = 0;
        if (tab == 0)
        {
            ScreenRenderer.getInstance().fillPanel(97, 6, 46, 23, 4);
            ScreenRenderer.getInstance().drawString(tabNames[selected], 120, 7, 17, 0, 0);
        }
        else
        {
            ScreenRenderer.getInstance().fillPanel(26 + selected * 67, 6, 50, 23, 4);
            for(; i < 3; i++)
            {
                ScreenRenderer.getInstance().drawString(tabNames[i], 36 + i * 67, 5, 0, (selected == i) ? 0 : 4, 0);
            }
            ScreenRenderer.getInstance().drawArrows(120, 15, 118, true, true);
        }
        ScreenRenderer.getInstance().fillPanel(6, 32, 214, level * 25 + 6, 1);
        ScreenRenderer.getInstance().fillPanel(6, 32 + 25 * level + 16, 228, 75, 2);
        // This local count shadows the field count. It is first the row count, then is reused
        // below as the selected item id, which indexes hintStrings and feeds the dialog's
        // held-quantity line.
        byte count = (byte)((tab == 1) ? counts[selected] : stockIds[selected].length);
        drawItemList(10, 35, 214, level, cursorPos[0], selected, count, (tab == 1) ? 2 : 1);
        ScreenRenderer.getInstance().drawScrollBar(225, 37, level * 25 - 6, cursorPos[0][0], count, true);
        if (count > 0)
        {
            count = (tab == 1) ? stocks[selected][cursorPos[0][0]][0] : stockIds[selected][cursorPos[0][0]];
            drawWrappedText(hintStrings[count].toString(), 120, 32 + 25 * level + 18, 12, 3);
        }
        drawMoney(120, 318, 0, (tab != 1) && (selected == 2));
        if (cursor != -1)
        {
            // Ids 35 and up carry a level requirement in baseValues. If it exceeds stats[3], a
            // warning is shown before the buy prompt.
            if ((confirmMode == 1) && (tab != 1) && (stockIds[selected][cursorPos[0][0]] >= 35) && (baseValues[stockIds[selected][cursorPos[0][0]] - 35] > stats[3]))
            {
                ScreenRenderer.getInstance().drawBox(-5, 120, 250, 88);
                drawWrappedText(new StringBuffer().append("Cần một huấn luyện viên").append(baseValues[stockIds[selected][cursorPos[0][0]] - 35]).append("Cấp độ để học!").toString(), 120, 140, 12, 3);
                showPrompt("Bạn có muốn mua?", 180, 0);
            }
            else
            {
                // Option bits: 0x10 means buying, 1 means gold. Selling gives 1, buying with
                // badges in category 2 gives 16, buying with gold gives 17.
                drawQuantityDialog(count, 120, 160, 76, 40, (tab == 1) ? 1 : ((selected == 2) ? 16 : 17));
            }
        }
        ScreenRenderer.getInstance().drawSoftKeys(true, true);
    }
    
    private void drawQuantityDialog(int index, int x, int y, int width, int height, int options)
    {
        // x, y is the centre, so width and height act as half-sizes.
        ScreenRenderer.getInstance().drawBox(x - width, y - height, width << 1, height << 1);
        int contentY = y - height + ((options & 0x10) != 0 ? 2 : 12);
        ScreenRenderer.getInstance().drawString(new StringBuffer().append("Số lượng : ").append(cursor).append("/").append(count).toString(), x, contentY, 17, 3, 0);
        StringBuffer text = new StringBuffer();
        if ((options & 0x10) != 0)
        {
            text.append("Nhu cầu :");
        }
        else
        {
            text.append("đạt được:");
        }
        // The total is the unit price times the chosen amount. Example: 50 each x 3 = 150.
        text.append(income * cursor);
        if ((options & 1) != 0)
        {
            text.append("金");
        }
        else
        {
            text.append("huy hiệu");
        }
        ScreenRenderer.getInstance().drawString(text.toString(), x, contentY + 20 + 4, 17, 6, 0);
        if ((options & 0x10) != 0)
        {
            ScreenRenderer.getInstance().drawString(new StringBuffer().append("hiện có:").append(findEntry(-2, index, true)).toString(), x, contentY + 48, 17, 3, 0);
        }
        ScreenRenderer.getInstance().drawArrows(x, y - 2, width, true, tab != 2);
        if (confirmMode == 1)
        {
            showPrompt(new StringBuffer().append("Đúng không").append(((options & 0x10) != 0) ? "Mua" : "Bán").append("？").toString(), 180, 0);
        }
    }

    private void handleInput()
    {
        if (GameUi.getInstance().isLocked())
        {
            return;
        }
        if (cursor == -1)
        {
            if (GameUi.getInstance().isHorizontalPressed() && (tab != 0))
            {
                selected = GameUi.getInstance().cycle(selected, 0, 2);
                // Changing category resets both the selected row and the top visible row to 0.
                byte[] optionCursor = cursorPos[0];
                cursorPos[0][0] = 0;
                optionCursor[1] = 0;
                return;
            }
            if (GameUi.getInstance().isVerticalPressed())
            {
                GameUi.getInstance().scrollList(cursorPos[0], 0, (tab == 1) ? ((int)counts[selected]) : stockIds[selected].length, level);
                return;
            }
            if (GameUi.getInstance().isConfirmPressed())
            {
                cursor = 1;
                // Buy lists pass the row index to getPrice, while sell lists pass the item id.
                // drawItemList follows the same split.
                income = getPrice(selected, (tab != 1) ? cursorPos[0][0] : stocks[selected][cursorPos[0][0]][0], tab != 1);
                count = (byte)maxAffordable(selected, cursorPos[0][0], tab != 1);
                return;
            }
            if (GameUi.getInstance().isBackPressed())
            {
                // Leaving releases the shop's stock and price tables.
                stockIds = (byte[][])null;
                priceTable = (short[][])null;
                if (mode == -1)
                {
                    returnToField();
                    return;
                }
                closeShop();
                return;
            }
        }
        else
        {
            // The quantity cannot change while the confirmation prompt is up.
            if ((confirmMode == 0) && GameUi.getInstance().isHorizontalPressed())
            {
                cursor = GameUi.getInstance().cycle(cursor, 1, count);
                return;
            }
            if (GameUi.getInstance().isConfirmPressed())
            {
                // Confirm works in two presses. The first only raises the prompt (confirmMode 1),
                // the second applies the trade and closes the dialog.
                if (confirmMode == 1)
                {
                    if (tab == 1)
                    {
                        gold += income * cursor;
                        removeStock(stocks[selected][cursorPos[0][0]][0], cursor);
                        // If selling emptied the last row, the selection and the top visible row
                        // both step back one, never below 0.
                        if (cursorPos[0][0] >= counts[selected])
                        {
                            if (--cursorPos[0][0] < 0)
                            {
                                cursorPos[0][0] = 0;
                            }
                            if (--cursorPos[0][1] < 0)
                            {
                                cursorPos[0][1] = 0;
                            }
                        }
                        showMessage(new StringBuffer().append("Nhận tiền:").append(income * cursor).toString(), -1);
                    }
                    else if (tryBuy(selected, stockIds[selected][cursorPos[0][0]], cursor, selected != 2) && (addStock(stockIds[selected][cursorPos[0][0]], cursor) != -1))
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
            if (GameUi.getInstance().isBackPressed())
            {
                // Back first cancels the confirmation, then the quantity dialog.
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
    
    public final boolean tryBuy(int attribute, int index, int value, boolean shouldSubtract)
    {
        // Every item is capped at 99 per stack, whichever currency pays for it.
        if (findEntry(-2, index, true) + value > 99)
        {
            showMessage("Số lượng đã đạt đến giới hạn trên", 0);
            return false;
        }
        // True spends gold and false spends badges (maxTurns). The cost is income * value, so
        // income must already hold the unit price.
        if (shouldSubtract)
        {
            if (gold >= income * value)
            {
                gold -= income * value;
                return true;
            }
            if (gold < income * value)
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
            if (maxTurns >= income * value)
            {
                maxTurns -= income * value;
                return true;
            }
            if (maxTurns < income * value)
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
     * Here index is an amount of currency, not a position. It is deducted only when the whole
     * amount is available.
     */
    public final boolean spendCurrency(int index, boolean shouldSubtract)
    {
        if (shouldSubtract)
        {
            if (gold >= index)
            {
                gold -= index;
                return true;
            }
            showMessage("Không đủ tiền!", 0);
        }
        else
        {
            if (maxTurns >= index)
            {
                maxTurns -= index;
                return true;
            }
            showMessage("Không đủ huy hiệu!", 0);
        }
        return false;
    }
    
    private void drawPanel(int x, int y, int width, int height)
    {
        byte i = (byte)(tabNames.length - 1);
        ScreenRenderer.getInstance().beginFrame();
        ScreenRenderer.getInstance().drawFrame(x + 1, y + 3, width - 2, height - 3, 0);
        ScreenRenderer.getInstance().fillPanel(x + 5, y + 20 + 14, width - 23, 26 * level, 1);
        ScreenRenderer.getInstance().fillPanel(x + 5, y + 20 + 20 + 26 * level, width - 10, 75, 2);
        // With a single tab the title is centred. Otherwise tabs sit at fifths of the width and
        // are drawn from last to first.
        if (i == 0)
        {
            ScreenRenderer.getInstance().fillPanel(x + (width >> 1) - 19 - 9, y + 8, 54, 23, 4);
            ScreenRenderer.getInstance().drawString(tabNames[i], x + (width >> 1), y + 9, 17, 0, 0);
        }
        else
        {
            ScreenRenderer.getInstance().fillPanel(x + (tabIndex + 1) * width / 5 - 22, y + 8, 46, 23, 4);
            for(; i > -1; i--)
            {
                ScreenRenderer.getInstance().drawString(tabNames[i], x + (i + 1) * width / 5 - 14, y + 9, 0, (tabIndex == i) ? 0 : 1, 0);
            }
            ScreenRenderer.getInstance().drawArrows(x + (width >> 1), y + 16, 116, true, true);
        }
        drawItemList(x + 9, y + 20 + 17, width - 23, level, cursorPos[0], tabIndex, counts[tabIndex], 0);
        ScreenRenderer.getInstance().drawScrollBar(x + width - 15, y + 20 + 17, level * 26 - 6, cursorPos[0][0], counts[tabIndex], true);
        if (counts[tabIndex] > 0)
        {
            drawWrappedText(hintStrings[stocks[tabIndex][cursorPos[0][0]][0]].toString(), x + (width >> 1), y + 20 + 22 + 26 * level, 12, 3);
        }
        drawMoney(x + (width >> 1), y + height - 2, 0, tabIndex == 2);
        ScreenRenderer.getInstance().drawSoftKeys(counts[tabIndex] > 0, true);
        if (cursor != -1)
        {
            drawOptionList(entries, x + (width >> 1) - 19 - 8, 50, 57, 2, 0, cursor);
        }
    }

    public final void drawMoney(int cx, int y, int baseIndex, boolean kind)
    {
        String text = new StringBuffer().append(kind ? maxTurns : this.gold).append(kind ? "huy hiệu" : "金").toString();
        // The icon is placed just left of the centred text: cx - textWidth/2 - 1.
        ScreenRenderer.getInstance().drawIcon(kind ? 53 : 52, cx - (GameUi.getInstance().textWidth(text) >> 1) - 1, y, 40, 0);
        ScreenRenderer.getInstance().drawString(text, cx + 4, y - 1, 33, baseIndex, 1);
    }
    
    private void drawItemList(int x, int y, int width, int visibleLines, byte[] cursorArray, int currentTab, int displayCount, int mode)
    {
        byte i = cursorArray[1];
        int textX = 0;
        int lineY = 0;
        int lineStep = y + 2;
        Object o = null;
        ScreenRenderer.getInstance().drawHighlight(visibleLines, x - 4, y, width, 4, 26, -1, cursorArray[0] - cursorArray[1], 4, 2);
        // cursorArray[1] is the first visible row and cursorArray[0] the selected one. Rows past
        // displayCount are skipped, and each row is placed 25 pixels below the one above.
        for(; i < cursorArray[1] + visibleLines; i++)
        {
            if (i >= displayCount)
            {
                continue;
            }
            // Modes 0 and 2 list owned stock, showing quantity in mode 0 and sell price in mode 2.
            // Mode 1 lists the shop's ids with buy prices.
            if ((mode == 0) || (mode == 2))
            {
                drawItemIcon((int)stocks[currentTab][i][0], x + 3, y + 4 + (i - cursorArray[1]) * 25, 0);
                byte stateColor = (byte)((cursorArray[0] == i) ? 0 : 3);
                ScreenRenderer.getInstance().drawString(getSkillName(stocks[currentTab][i][0]), x + 21, lineStep + 1 + (i - cursorArray[1]) * 25, 0, stateColor, 0);
                String suffix;
                if (mode == 2)
                {
                    suffix = new StringBuffer().append("").append(getPrice(currentTab, stocks[currentTab][i][0], false)).append("金").toString();
                }
                else
                {
                    suffix = new StringBuffer().append("x").append(stocks[currentTab][i][1]).toString();
                }
                ScreenRenderer.getInstance().drawString(suffix, x + width - 12, lineStep + 1 + (i - cursorArray[1]) * 25, 24, (cursorArray[0] == i) ? 0 : 3, 0);
            }
            else
            {
                drawItemIcon((int)stockIds[currentTab][i], x + 2, y + 4 + (i - cursorArray[1]) * 25, 0);
                byte stateColor = (byte)((cursorArray[0] == i) ? 0 : 3);
                ScreenRenderer.getInstance().drawString(getSkillName(stockIds[currentTab][i]), x + 20, lineStep + (i - cursorArray[1]) * 25, 0, stateColor, 0);
                String suffix = (currentTab == 2) ? "huy hiệu" : "金";
                ScreenRenderer.getInstance().drawString(new StringBuffer().append(getPrice(currentTab, i, true)).append(suffix).toString(), x + width - 12, lineStep + 1 + (i - cursorArray[1]) * 25, 24, stateColor, 0);
            }
        }
    }

    public final void loadItemImages()
    {
        background = GameUi.getInstance().loadImage("data/item");
        // The shared loadOffset is zeroed before the region table is parsed.
        GameUi.getInstance();
        GameUi.loadOffset = 0;
        // Each region row gives x, y, width and height within the item sheet.
        itemRegions = GameUi.getInstance().parseByteTable(GameUi.getInstance().loadResource("data/item_m.d", -1));
    }
    
    public final void drawItemIcon(int itemId, int viewportWidth, int viewportHeight, int iconSize)
    {
        int index = itemId;
        // Ids from 58 and 35 up map onto shared icon regions
        if (itemId >= 58)
        {
            index = 40 + attributeTable[fixedIds[0][itemId - 58]][6];
        }
        else if (itemId >= 35)
        {
            index = 34 + baseValues[itemId - 35];
        }
        ScreenRenderer.getInstance().drawRegion(background, itemRegions[index][0], itemRegions[index][1], itemRegions[index][2], itemRegions[index][3], viewportWidth, viewportHeight, iconSize, 0, this.iconSize);
    }
    
    private void showActionMenu(int tabIndex, int itemIndex)
    {
        String menuLabel = "Trở về";
        byte itemId = stocks[tabIndex][itemIndex][0];
        // Use is offered only on tab 0 or for ids 32 and 33, and only if isUsable allows it.
        // Otherwise tab 2 offers learning and mode 2 tab 3 offers incubation. "#n" separates
        // options.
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
        showOptions(menuLabel, 240, 0);
        cursor = 0;
    }
    
    private boolean isUsable(int itemId)
    {
        // In mode -1 every id except 14 and 15 is usable. In any other mode, ids 8 through 11 are
        // not.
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
    
    private void handleActions()
    {
        if (GameUi.getInstance().isVerticalPressed())
        {
            cursor = GameUi.getInstance().cycle(cursor, 0, entries.length - 1);
        }
        if (GameUi.getInstance().isConfirmPressed())
        {
            byte itemId = stocks[tabIndex][cursorPos[0][0]][0];
            // Actions are chosen by matching the entry text, so these labels must stay identical
            // to those built in showActionMenu.
            if (GameUi.getInstance().matches(entries[cursor], "Sử dụng"))
            {
                switch (itemId)
                {
                    case 9:
                    case 10:
                    case 11:
                        // Capture items work only when activeCount is 4 or 1.
                        if ((activeCount == 4) || (activeCount == 1))
                        {
                            useCaptureItem();
                        }
                        else
                        {
                            showMessage("Trong hoàn cảnh đặc biệt, nó không thể bị bắt!", 1);
                            GameUi.getInstance().messageDelay = 400;
                        }
                        break;
                    case 14:
                    case 15:
                        cursor = -1;
                        // The effect is applied and one item consumed only when repelState is 0.
                        // State 1 shows a notice, and any other state does nothing.
                        if (playerUnit.repelState == 0)
                        {
                            playerUnit.applyEffect(1, itemId);
                            showMessage(new StringBuffer().append("Sử dụng").append(getSkillName(itemId)).append("，").append("Giành được").append("Hiệu ứng né tránh quái vật").toString(), 1);
                            removeStock(itemId, 1);
                        }
                        else if (playerUnit.repelState == 1)
                        {
                            showMessage("Có tác dụng tránh quái vật", 0);
                        }
                        break;
                    case 32:
                    case 33:
                        if (findEntry(-2, (itemId == 32) ? 33 : 32, true) > 0)
                        {
                            // One key and one chest are consumed before the roll, so they are
                            // spent even when the chest turns out empty.
                            removeStock(32, 1);
                            removeStock(33, 1);
                            int index = 3;
                            byte i = 1;
                            byte j = -1;
                            GameUi.getInstance();
                            byte number;
                            // Tier roll on 0..99: below 70 gives tier 0 (70%), 70..84 gives tier 1
                            // (15%), 85..94 gives tier 2 (10%), and 95..99 keeps tier 3 (5%).
                            if ((number = (byte)GameUi.random(100)) < 70)
                            {
                                index = 0;
                            }
                            else if (number < 85)
                            {
                                index = 1;
                            }
                            else if (number < 95)
                            {
                                index = 2;
                            }
                            GameUi.getInstance();
                            number = (byte)GameUi.random(100);
                            // dataBox[index] holds (itemId, threshold) pairs with thresholds
                            // rising. The first threshold above the second roll picks the id just
                            // before it. If no threshold is above the roll, j stays -1 and the
                            // chest is empty.
                            for(; i < dataBox[index].length; i += 2)
                            {
                                if (number < dataBox[index][i])
                                {
                                    j = dataBox[index][i - 1];
                                    break;
                                }
                            }
                            // Id 34 is granted only while none is held. Any other id is dropped
                            // once its stack is already at 99.
                            if ((j == 34) && (findEntry(-2, j, true) > 0))
                            {
                                j = -1;
                            }
                            else if ((j == -1) || (findEntry(-2, j, true) >= 99))
                            {
                                j = -1;
                            }
                            if (j != -1)
                            {
                                addStock(j, 1);
                                showMessage(new StringBuffer().append("đạt được:").append(getSkillName(j)).append("x1").toString(), 0);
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
                    default:
                        openMenu();
                        playerSide = 15;
                        break;
                }
            }
            else if (GameUi.getInstance().matches(entries[cursor], "Tìm hiểu"))
            {
                playerSide = 13;
                // Learning items are turned into an offset from id 9.
                attempts = (byte)(itemId - 9);
                openMenu();
            }
            else if (GameUi.getInstance().matches(entries[cursor], "Đang ấp"))
            {
                // Incubation passes the id offset from 58. The item is removed only if the farm
                // accepted it.
                if (addToFarm(itemId - 58))
                {
                    removeStock(itemId, 1);
                    savedX[tabIndex] = cursorPos[0][0];
                    savedY[tabIndex] = cursorPos[0][1];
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
            // Any action may have shrunk the tab, so the cursor is clamped to the new count.
            GameUi.getInstance().clampCursor(cursorPos[0], counts[tabIndex], level);
        }
        else if (GameUi.getInstance().isBackPressed())
        {
            cursor = -1;
        }
    }
    
    private void handleMenu()
    {
        if (GameUi.getInstance().isLocked())
        {
            return;
        }
        if (cursor == -1)
        {
            if (GameUi.getInstance().isConfirmPressed() && (counts[tabIndex] > 0))
            {
                showActionMenu(tabIndex, cursorPos[0][0]);
            }
            else if (GameUi.getInstance().isHorizontalPressed())
            {
                tabIndex = GameUi.getInstance().cycle(tabIndex, 0, tabNames.length - 1);
                // Each tab keeps its own scroll: savedX holds the selected row and savedY the top
                // visible row. Vertical moves save them and tab switches restore them.
                cursorPos[0][1] = savedY[tabIndex];
                cursorPos[0][0] = savedX[tabIndex];
            }
            else if (GameUi.getInstance().isBackPressed())
            {
                // Back from side 9 returns to side 5. Mode -1 goes back to the field, mode 2 to
                // the egg menu, and any other mode starts battle 2.
                if (playerSide == 9)
                {
                    playerSide = 5;
                    savedIndex = activeIndex;
                    savedIndex = 0;
                    openMenu();
                }
                else
                {
                    if (mode == -1)
                    {
                        playerSide = 1;
                        returnToField();
                        loadNpcSprite(2, skillTable[areaIndex[0].members[0]][0], 1);
                        dataBox = (byte[][])null;
                        return;
                    }
                    else if (mode == 2)
                    {
                        command = -10;
                        DeviceInfo.reset();
                        openEggMenu(0);
                    }
                    else
                    {
                        setSceneCode(0);
                        startBattle(2);
                        dataBox = (byte[][])null;
                    }
                }
            }
            else if (GameUi.getInstance().isVerticalPressed())
            {
                if (counts[tabIndex] > 0)
                {
                    GameUi.getInstance().scrollList(cursorPos[0], 0, counts[tabIndex], level);
                }
                savedX[tabIndex] = cursorPos[0][0];
                savedY[tabIndex] = cursorPos[0][1];
            }
        }
        else
        {
            handleActions();
        }
    }
    
    public final void enterShop(int cursorIndex)
    {
        // The command code marks the shop menu. The cursor preselects an option.
        command = 65;
        showOptions("Cửa hàng#nĐưa ra#nRời đi", 240, 3);
        cursor = (byte)cursorIndex;
    }
    
    private void drawPetPanel()
    {
        ScreenRenderer.getInstance().drawFrame(74, 112, 92, 136, 0);
        drawOptionList(eggTable, 97, 140, 46, 2, 0, cursor);
        ScreenRenderer.getInstance().drawString("Giữ vật nuôi", 120, 114, 17, 1, 1);
        ScreenRenderer.getInstance().drawSoftKeys(true, true);
    }
    
    public final void openEggMenu(int cursorIndex)
    {
        // The egg menu sets its own command and side codes, and resets subState to -2.
        command = 66;
        playerSide = 16;
        showOptions("Xem trứng#nChọn trứng#nRời đi", 240, 3);
        cursor = (byte)cursorIndex;
        subState = -2;
    }
}
