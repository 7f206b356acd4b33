/*
 * Runs an in-game shop that sells items by sending a text message through the wireless messaging
 * API and then grants the item to the shared BattleScreen. start picks a menu and remembers the
 * caller's state. handleKey and update then move the byte step through confirm, send, reward, save
 * and finish stages, while drawMenu and drawStatus render the list, the description and a status
 * line for the current step. Items 4 and 7 hand over to initPets, which levels up every eligible
 * pet and leaves a per-pet queue. updatePet and resetPetState then walk that queue one pet at a
 * time before returning to the saved state.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsShop {
    /**
     * Single shared instance, set by the constructor and by getInstance, so a second constructor
     * call replaces it.
     */
    private static SmsShop instance;

    private BattleScreen game;

    private String primaryAddress;
    private String secondaryAddress;
    private String primaryCode;
    private String secondaryCode;
    private String serviceCode;
    private String prefix;
    private String deviceId;
    private String subscriberId;
    private String imei;
    private String networkCode;
    private String countryCode;
    /**
     * Per-item arrays indexed by itemIndex 0..7; itemCodes and itemTypes become fields of the
     * message body, and itemLevels is passed to the device-info lookup on carrier type 1.
     */
    private String[] itemCodes = {"06", "03", "03", "03", "15", "03", "01", "15"};
    public String[][] itemTypes = {{ "01" }, { "99" }, { "99" }, { "02" }, { "03" }, { "04" }, { "05" }, { "06" }};
    public byte[] itemLevels = {4, 3, 3, 2, 3, 2, 1, 3};
    private String phoneModel;
    public DeviceInfo smsService;
    public StringBuffer messageBody;
    public StringBuffer messageAddress;
    private String[][] menuItems;
    public boolean active;
    public boolean petAcquired;
    private StringBuffer[] itemLines;
    private int savedState;
    /**
     * Each row is one menu and lists indexes into menuItems, where row 0 is the "SMS Mall" title
     * and rows 1..8 are items, so an item's itemIndex is its menuItems row minus one.
     */
    private byte[][] itemGroups;
    /**
     * selection[0] is the highlighted row and selection[1] the first visible row, both indexes
     * into the current itemGroups row.
     */
    private byte[] selection;
    private byte visibleRows;
    private byte savedFacing;
    private byte menuIndex;
    private byte itemIndex;
    // -1 idle, 0 more messages needed, 1-2 sending, 3 send failed, 4-14 purchase done, 15-23 saving, 24-33 done without save
    private byte step;
    // per item: {flag, messages required, counter slot}
    private byte[][] stepInfo;
    /**
     * Party slot currently shown by the pet level-up sequence in updatePet.
     */
    public byte petIndex;

    /**
     * Registers itself as the shared instance before loading settings, and any exception from the
     * device-info setup is only printed, so construction still returns.
     */
    public SmsShop(BattleScreen game) {
        this.messageBody = new StringBuffer();
        this.messageAddress = new StringBuffer();
        this.menuItems = new String[][] {
            {"SMS Mall"},
            {"Mua 30.000 vàng",
             "Là người đứng đầu trong tứ đại gia tộc, con nhà quyền quý không thể không có tiền! Đầu tư một lần đáng giá hơn, với 30.000 vàng ngay lập tức. #n Chỉ cần trả 4 tệ cho phí thông tin, và 1 tin nhắn SMS để gửi, 4 tệ cho mỗi tin nhắn (chưa bao gồm phí liên lạc), bạn có gửi được không?\nVH sơ sơ by Nightjar"},
            {"Mua 5000 vàng",
             "Là người đứng đầu trong tứ đại gia tộc, con nhà quyền quý không thể không có tiền! Bây giờ bạn chỉ cần nhắn 1 tin nhắn (mỗi tin nhắn 2 tệ, tổng cộng 2 tệ, chưa bao gồm phí liên lạc) là có ngay 5000 vàng, bạn có gửi không?\nVH sơ sơ by Nightjar"},
            {"Mua 50 huy hiệu",
             "Huy hiệu có thể mua các đạo cụ ma thuật khác nhau như kinh nghiệm nhân đôi, kỹ năng vật nuôi, bóng bắt vật nuôi mạnh mẽ, v.v. Giờ đây, bạn chỉ cần gửi 1 SMS (mỗi tin nhắn 4 nhân dân tệ, tổng cộng 4 nhân dân tệ, chưa bao gồm phí liên lạc) là có ngay 50 huy hiệu. Bạn có muốn gửi không?\n\n Crack ko bị lỗi gửi trên j2me loader nha"},
            {"Mua 10 huy hiệu",
             "Mua vật phẩm đặc biệt này và bạn sẽ có ngay 10 huy hiệu, bạn có thể mua tất cả các loại vật phẩm ma thuật như kinh nghiệm nhân đôi, kỹ năng vật nuôi, bóng bắt vật nuôi mạnh mẽ, v.v. #nBạn chỉ cần trả 1 nhân dân tệ cho phí thông tin, và 1 tin nhắn văn bản cần được gửi, 1 nhân dân tệ cho mỗi tin nhắn (chưa bao gồm phí liên lạc), bạn có gửi được không?\nVH sơ sơ by Nightjar"},
            {"Nâng cấp thú cưng",
             "Hãy nhanh chóng nâng cấp, cho tất cả các thú cưng mang theo bên mình ngay lập tức nâng cấp lên cấp 5 (thú cưng trên cấp 70 không thể nâng cấp). #nBạn chỉ cần trả 2 tệ cho phí thông tin, và 1 tin nhắn văn bản cần được gửi, 2 tệ cho mỗi tin nhắn (chưa bao gồm phí liên lạc), bạn có muốn gửi không?\nVH sơ sơ by Nightjar"},
            {"Mua con thú lạ",
             "Mua vật phẩm đặc biệt này và nhận được một con quái thú kỳ lạ dễ thương, có thể tăng gấp đôi tốc độ di chuyển của nó mà không gặp phải bất kỳ kẻ thù nào! Sử dụng không giới hạn, không gì tốt bằng hành động, hãy mua ngay! #nBạn chỉ cần trả 1 nhân dân tệ cho phí thông tin, và 1 tin nhắn văn bản cần được gửi, 1 nhân dân tệ cho mỗi tin nhắn (chưa bao gồm phí liên lạc), bạn có gửi được không?\nVH sơ sơ by Nightjar"},
            {"Xác minh chính hãng",
             "Quá trình dùng thử trò chơi đã kết thúc. Mua vật phẩm này sẽ mở tất cả các bản đồ và nội dung trò chơi tiếp theo. Đồng thời, bạn sẽ được tặng 5 huy hiệu (có thể mua các vật phẩm mạnh), 5 viên đá sinh mệnh và 5 viên kẹo vàng miễn phí. #nBạn chỉ cần trả 2 tệ cho phí thông tin, và 1 tin nhắn văn bản cần được gửi, 2 tệ cho mỗi tin nhắn (chưa bao gồm phí liên lạc), bạn có muốn gửi không?\nVH sơ sơ by Nightjar "},
            {"Nâng cấp phục sinh",
             "Để tất cả các thú cưng bạn mang theo đều lật mặt, đồng thời ngay lập tức tăng 5 cấp độ cho thú cưng của bạn (thú cưng trên cấp 70 không thể nâng cấp), giúp trận chiến tiếp theo trở nên dễ dàng hơn. #nBạn chỉ cần trả 2 tệ cho phí thông tin, và 1 tin nhắn văn bản cần được gửi, 2 tệ cho mỗi tin nhắn (chưa bao gồm phí liên lạc), bạn có muốn gửi không?\nVH sơ sơ by Nightjar"}
        };
        this.active = true;
        this.petAcquired = false;
        this.step = -1;
        this.itemGroups = new byte[][] {
            {0, 1, 4, 5},
            {6},
            {7},
            {8}
        };
        this.selection = new byte[2];
        this.stepInfo = new byte[][] {
            {1, 1, 1},
            {1, 1, 2},
            {1, 1, 3},
            {0, 1, 4},
            {1, 1, 5},
            {0, 1, 0},
            {1, 1, 6},
            {1, 1, 5}
        };
        this.game = game;
        instance = this;
        try {
            this.smsService = new DeviceInfo(BattleScreen.appMain.config);
            this.loadSettings();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static final SmsShop getInstance(BattleScreen game) {
        if (instance == null) {
            instance = new SmsShop(game);
        }

        return instance;
    }

    /**
     * Only mode 0 builds anything; any other mode leaves both buffers empty. On carrier type 1 the
     * device-info object supplies body and address; otherwise item types "02" and "04" use channel
     * 1 and the rest use channel 2. For example, itemIndex 3 has type "02" and goes to channel 1,
     * while itemIndex 0 has type "01" and goes to channel 2.
     */
    private void buildMessage(int mode) {
        this.messageBody.delete(0, this.messageBody.length());
        this.messageAddress.delete(0, this.messageAddress.length());
        if (mode == 0) {
            if (this.smsService.carrierType() == 1) {
                // serviceCode must parse as an integer here; loadSettings fixes it to "58".
                String[] tempRawData1 = this.smsService.getSmsInfo(this.itemLevels[this.itemIndex], Integer.parseInt(this.serviceCode));
                this.messageBody.append(tempRawData1[0]);
                this.messageAddress.append(tempRawData1[1]);
            } else {
                String header = null;
                if (!this.itemTypes[this.itemIndex][0].equals("02") && !this.itemTypes[this.itemIndex][0].equals("04")) {
                    header = this.secondaryAddress;
                    this.messageAddress.append(this.secondaryCode);
                } else {
                    header = this.primaryAddress;
                    this.messageAddress.append(this.primaryCode);
                }

                // Space-separated body: channel header, service code, prefix, model, device and
                // subscriber identifiers, network and country codes, then item code and item type,
                // with the model repeated at the end.
                this.messageBody.append(header + " " + this.serviceCode + " " + this.prefix + " " + this.phoneModel + " " + this.deviceId + " " + this.subscriberId + " " + this.imei + " " + this.networkCode + " " + this.countryCode + " " + this.itemCodes[this.itemIndex] + " " + this.itemTypes[this.itemIndex][0] + " " + this.phoneModel);
            }
        }

    }

    /**
     * Returns true only when open, newMessage, send and close all complete without an exception;
     * the argument is passed straight to buildMessage as its mode.
     */
    public final boolean sendMessage(int menuIndex) {
        this.buildMessage(menuIndex);
        MessageConnection connection = null;

        boolean sent = false;

        try {
            TextMessage message = (TextMessage)(connection = (MessageConnection)Connector.open("sms://" + this.messageAddress.toString())).newMessage("text");
            message.setAddress("sms://" + this.messageAddress.toString());
            message.setPayloadText(this.messageBody.toString());
            connection.send(message);

            connection.close();
            // Nulling the connection after a successful close keeps the catch block from closing
            // it a second time if a later step throws.
            connection = null;
            sent = true;
        } catch (Exception exception) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
        }

        return sent;
    }

    /**
     * Channel info element 0 becomes the body header and element 1 the destination number; the
     * remaining fields come from the device-info object or fixed values, and prepare runs last.
     */
    public final void loadSettings() {
        String[] tempRawData1 = this.smsService.getChannelInfo(1);
        String[] tempRawData2 = this.smsService.getChannelInfo(2);
        this.primaryAddress = tempRawData1[0];
        this.primaryCode = tempRawData1[1];
        this.secondaryAddress = tempRawData2[0];
        this.secondaryCode = tempRawData2[1];
        this.serviceCode = "58";
        this.prefix = "080";
        this.deviceId = this.smsService.getDeviceId();
        this.subscriberId = this.smsService.getSubscriberId();
        this.imei = this.smsService.getImei();
        this.networkCode = this.smsService.getNetworkCode();
        this.countryCode = this.smsService.getCountryCode();
        this.phoneModel = "Z600";
        this.smsService.prepare();
    }

    /**
     * With keepState the current command and player facing are kept for restoreState; otherwise
     * savedState -1 makes leaving the shop go to command -10.
     */
    public final void start(int menu, boolean keepState) {
        if (keepState) {
            this.savedState = BattleScreen.command;
            this.savedFacing = this.game.player.playerUnit.facing;
        } else {
            this.savedState = -1;
        }

        this.active = true;
        this.petAcquired = false;
        BattleScreen.command = -20;
        this.menuIndex = (byte)menu;
        // On carrier type 0, item 0 needs two messages instead of one, and its description text is
        // replaced to match.
        if (this.smsService.carrierType() == 0) {
            this.menuItems[1][1] = "Là người đứng đầu trong tứ đại gia tộc, con nhà quyền quý không thể không có tiền! Đầu tư một lần đáng giá hơn, với 30.000 vàng ngay lập tức. #n Chỉ cần trả 4 nhân dân tệ cho phí thông tin, và 2 SMS, 2 / (không bao gồm phí liên lạc), gửi đi?\nVH sơ sơ by Nightjar";
            this.stepInfo[0][1] = 2;
        }

        this.visibleRows = 3;
        this.step = -1;
        // Menus with more than one entry start on entry 1 because entry 0 is the title; a
        // single-entry menu uses entry 0, which is the item itself. For example, menu 0 selects
        // row 1, itemIndex 0, while menu 1 selects row 6, itemIndex 5.
        this.selection[0] = this.selection[1] = (byte)(this.itemGroups[this.menuIndex].length > 1 ? 1 : 0);
        this.itemIndex = (byte)(this.itemGroups[this.menuIndex][this.selection[0]] - 1);
        this.itemLines = Tools.getInstance().splitLines(this.menuItems[this.itemGroups[this.menuIndex][this.selection[0]]][1], 202);
    }

    public final void paint() {
        this.drawMenu();
    }

    /**
     * Step 1 only advances to 2, so the "sending" status is painted once before the blocking send
     * in step 2 runs.
     */
    public final void update() {
        if (this.step == 1) {
            this.step = 2;
        } else if (this.step == 2) {
            this.step = (byte)(this.sendMessage(0) ? 4 : 3);
            // For items needing several messages, each successful send bumps the profile counter
            // in the item's slot. Until it reaches the required count, the flow drops back to step
            // 0 and saves the counter. On the final message the counter is reset and the reward
            // proceeds.
            if (this.step == 4 && this.stepInfo[this.itemIndex][1] > 1) {
                ++this.game.profile[this.stepInfo[this.itemIndex][2]];
                if (this.game.profile[this.stepInfo[this.itemIndex][2]] != this.stepInfo[this.itemIndex][1]) {
                    this.step = 0;
                    Tools.getInstance().accessRecord(5, this.game.profile, 2);
                    Tools.getInstance().accessRecord(5, null, 4);
                } else {
                    this.game.profile[this.stepInfo[this.itemIndex][2]] = 0;
                }
            }
        }

        // Steps 4..14 count one per update; the reward is granted on the call that moves step from
        // 14 to 15. A send that succeeds in this same call already moves from 4 to 5.
        if (this.step > 3 && this.step < 15) {
            if (this.step++ == 14) {
                switch(this.itemIndex) {
                case 0:
                    this.game.gold += 30000;
                    break;
                case 1:
                    this.game.gold += 5000;
                    break;
                case 2:
                    this.game.badges += 50;
                    break;
                case 3:
                    this.game.badges += 10;
                    break;
                // Item 4 clears savedState and falls through to item 7, so both run the pet
                // level-up, but item 4 then ends back at command -20 instead of the saved state.
                case 4:
                    this.savedState = -1;
                case 7:
                    this.initPets();
                    break;
                case 5:
                    this.game.profile[0] = 10;
                    break;
                case 6:
                    this.game.profile[this.stepInfo[this.itemIndex][2]] = 10;
                    this.game.badges += 5;
                    this.petAcquired = true;
                }
            }
        } else if (this.step == 15) {
            // Step 15 saves once and moves to 16. drawStatus then advances 16..22 on each paint
            // until step 23 waits here.
            this.game.saveProgress();
            this.step = 16;
        } else if (this.step == 23) {
            // Menu 0 returns to the idle list; other menus leave once the game's message timer
            // reaches zero.
            if (this.menuIndex == 0) {
                this.step = -1;
            } else if (this.game.messageTimer == 0) {
                this.restoreState();
            }
        } else if (this.step == 34) {
            this.step = -1;
        }

    }

    /**
     * Scrolling is only allowed while idle. OK works from idle or the step-0 confirm, and Cancel
     * works from idle, confirm, send failure or step 24.
     */
    public final void handleKey() {
        if (this.step == -1 && Tools.getInstance().isVerticalPressed()) {
            if (Tools.getInstance().isBusy()) {
                return;
            }

            if (this.itemGroups[this.menuIndex].length > 1) {
                // The lower bound 1 keeps the cursor off the title row, and itemIndex and the
                // description are rebuilt from the new row.
                Tools.getInstance().scrollSelection(this.selection, 1, this.itemGroups[this.menuIndex].length, this.visibleRows);
                this.itemIndex = (byte)(this.itemGroups[this.menuIndex][this.selection[0]] - 1);
                this.itemLines = Tools.getInstance().splitLines(this.menuItems[this.itemGroups[this.menuIndex][this.selection[0]]][1], 202);
            }
        } else if ((this.step == -1 || this.step == 0) && Tools.getInstance().isOkPressed()) {
            Tools.getInstance().clearInput();
            // The pet upgrade is refused when the party is empty or every pet is at level 70 or
            // above; hasWeakPet is not called when partySize is below 1.
            if (this.itemIndex == 4 && this.selection[0] != 7 && (this.game.partySize < 1 || !this.hasWeakPet())) {
                this.step = -1;
                this.game.showMessage("Hiện tại không có vật nuôi nào có thể được nâng cấp!", 0);
                return;
            }

            // The first OK on a multi-message item that is partly paid shows the step-0 confirm
            // with counts; OK from step 0, or on any other item, starts sending.
            if (this.step != 0 && this.stepInfo[this.itemIndex][1] > 1 && this.game.profile[this.stepInfo[this.itemIndex][2]] > 0 && this.game.profile[this.stepInfo[this.itemIndex][2]] != this.stepInfo[this.itemIndex][1]) {
                this.step = 0;
            } else {
                this.step = 1;
            }
        } else if ((this.step == -1 || this.step == 0 || this.step == 3 || this.step == 24) && Tools.getInstance().isCancelPressed()) {
            Tools.getInstance().clearInput();
            // Cancel while idle leaves the shop; from any other allowed step it only returns to
            // the idle list.
            if (this.step == -1) {
                this.restoreState();
                if (this.itemIndex == 6) {
                    return;
                }
            } else {
                this.step = -1;
            }
        }

    }

    /**
     * textTop starts under the title, and with a list it moves down by the list height plus 5: 25
     * + 23*3 + 5 = 99 for three rows. The description box then fills the rest of the 319-pixel
     * window with 10 pixels spare.
     */
    public final void drawMenu() {
        int textTop = 25;
        Renderer.getInstance().clear();
        Renderer.drawWindow(1, 1, 238, 319, 0);
        // Menus whose first entry is row 6 get a wider title bar, since their title is an item
        // name rather than the short shop title.
        if (this.itemGroups[this.menuIndex][0] == 6) {
            Renderer.fillBar(63, 4, 114, 23, 4);
        } else {
            Renderer.fillBar(82, 4, 76, 19, 4);
        }

        Renderer.drawString(this.menuItems[this.itemGroups[this.menuIndex][0]][0], 120, 4, 17, 0, 1);
        if (this.itemGroups[this.menuIndex].length > 1) {
            Renderer.fillBar(6, 25, 213, 23 * this.visibleRows, 1);
            // The scroll bar counts entries without the title, so the position is selection[0]-1
            // out of length-1.
            Renderer.getInstance().drawScrollBar(221, 25, 23 * this.visibleRows, this.selection[0] - 1, this.itemGroups[this.menuIndex].length - 1, true);
            Renderer.getInstance().drawListBackground(this.visibleRows, 6, 27, 213, 2, 23, -1, this.selection[0] - this.selection[1], 4, 2);

            // Draws at most visibleRows entries starting at the first visible one, spaced 22
            // pixels, and highlights the selected row with colour 0.
            for(int row = this.selection[1]; row < this.selection[1] + this.visibleRows && row < this.itemGroups[this.menuIndex].length; ++row) {
                Renderer.drawString(this.menuItems[this.itemGroups[this.menuIndex][row]][0], 120, 29 + (row - this.selection[1]) * 22, 17, this.selection[0] == row ? 0 : 3, 0);
            }

            textTop += 23 * this.visibleRows + 5;
        }

        Renderer.fillBar(6, textTop, 228, 319 - (textTop + 10), 2);

        for(int line = 0; line < this.itemLines.length; ++line) {
            Renderer.getInstance().drawText(this.itemLines[line].toString(), 19, textTop + 23 * line, 12, 0);
        }

        this.drawStatus();
    }

    /**
     * Chooses the status text and which soft keys show from step: 0 confirm, 1-2 sending, 3
     * failure, 4-14 and 24-33 success, 15 saving, 16-22 saved. Several branches advance step, so
     * painting itself drives those stages forward.
     */
    private void drawStatus() {
        boolean showConfirm = true;
        boolean showBack = true;
        if (this.step > -1) {
            String status = "";
            if (this.step == 0) {
                // A negative counter slot counts as zero sent messages.
                byte counterSlot = this.stepInfo[this.itemIndex][2];
                byte sent;
                if (counterSlot < 0) {
                    sent = 0;
                } else {
                    sent = this.game.profile[counterSlot];
                }

                status = this.buildConfirmText(sent, this.stepInfo[this.itemIndex][1] - sent);
            } else if (this.step != 1 && this.step != 2) {
                if (this.step == 3) {
                    status = "Không gửi được thông tin!";
                    showConfirm = false;
                } else if ((this.step <= 3 || this.step >= 15) && (this.step <= 23 || this.step >= 34)) {
                    if (this.step == 15) {
                        status = "Trò chơi được lưu tự động.";
                        showBack = false;
                        showConfirm = false;
                    } else if (this.step < 23) {
                        status = "Trò chơi đã được lưu thành công.";
                        ++this.step;
                        showBack = false;
                        showConfirm = false;
                        // Items 5 and 6 also show a longer purchase notice while the saved status
                        // is displayed.
                        if (this.itemIndex == 5) {
                            this.game.showMessage("Giao dịch mua đã thành công! Trò chơi đã được lưu. #nSau trò chơi mới, tính năng này không còn yêu cầu thanh toán nữa.", -1);
                        } else if (this.itemIndex == 6) {
                            this.game.showMessage("Giao dịch mua đã thành công! Nhận được 5 huy hiệu (có thể xem trên giao diện cuộn của ba lô). Trò chơi đã được lưu. #nSau trò chơi mới, tính năng này không còn yêu cầu thanh toán nữa.", 0);
                        }
                    }
                } else {
                    status = "Giao dịch mua đã thành công!";
                    showBack = false;
                    showConfirm = false;
                    if (this.step > 23 && this.step < 34) {
                        ++this.step;
                    }
                }
            } else {
                status = "Gửi thông tin ···";
                showBack = false;
                showConfirm = false;
            }

            this.game.drawBox(status, 120, 0);
        }

        Renderer.getInstance().drawSoftKeys(showConfirm, showBack);
    }

    /**
     * Sent and remaining counts appear only on carrier type 0 for items needing more than one
     * message; otherwise the plain confirm question is returned.
     */
    private String buildConfirmText(int sent, int remaining) {
        String text = "";
        return this.smsService.carrierType() == 0 && this.stepInfo[this.itemIndex][1] > 1 ? text + "Bạn đã gửi" + sent + "tin nhắn" + "Mua mặt hàng này, cũng cần phải gửi" + remaining + "tin nhắn" + "Xác nhận gửi SMS?" : text + "Xác nhận gửi SMS?";
    }

    /**
     * Returning to command -31 also clears active.
     */
    private void restoreState() {
        if (this.savedState != -1) {
            BattleScreen.command = this.savedState;
            this.game.player.playerUnit.facing = this.savedFacing;
            if (BattleScreen.command == -31) {
                this.active = false;
            }
        } else {
            BattleScreen.command = -10;
        }

    }

    /**
     * Draws the current pet's detail only while an animation is running, which is subState 1.
     */
    public final void useSelectedPet() {
        if (this.game.subState != 1) {
            return;
        }

        this.game.drawPetDetail(0, this.petIndex, true);
    }

    /**
     * In subState 0 a flagged pet starts a 52-tick display and shows its stat gains; an unflagged
     * one moves petIndex on. A flagged pet is not skipped: its flag is cleared, so the next call
     * at subState 0 advances past it.
     */
    public final void updatePet() {
        if (this.game.subState == 0) {
            if (this.game.levelUpFlags[this.petIndex][0] == 1) {
                this.game.levelUpFlags[this.petIndex][0] = 0;
                this.game.subState = 1;
                this.game.counter = 52;
                this.game.levelUpOrAdvance(this.petIndex, true);
                // Gains are read from statTable columns 0, 1, 3, 4 and 5, which levelUpOrAdvance
                // fills for the current slot.
                this.game.loadLines("Hp：+" + this.game.statTable[this.petIndex][0] + "#n" + "Mp" + "：+" + this.game.statTable[this.petIndex][1], 240, 0);
                this.game.loadLines("Sức mạnh：+" + this.game.statTable[this.petIndex][3] + "#n" + "phòng thủ" + "：+" + this.game.statTable[this.petIndex][4] + "#n" + "nhanh nhẹn" + "：+" + this.game.statTable[this.petIndex][5], 240, 1);
                this.game.loadNpcSprite(2, this.game.speciesSprites[this.game.party[this.petIndex].attrs[0]][0], 1);
            } else {
                ++this.petIndex;
            }

            // After the last pet, with no saved state, it returns to the shop and drops both
            // tables. Otherwise it restores the saved command, and for -31 it reloads the player's
            // pet sprite and skills, zeroes its exp and copies each pet's level into column 6 of
            // the row named by attrs[1].
            if (this.petIndex >= this.game.partySize) {
                if (this.savedState == -1) {
                    BattleScreen.command = -20;
                    this.game.levelUpFlags = null;
                    this.game.statTable = null;
                } else {
                    BattleScreen.command = this.savedState;
                    if (this.savedState == -31) {
                        this.game.loadNpcSprite(2, this.game.speciesSprites[this.game.playerUnit.getPet().attrs[0]][0], 1);
                        this.game.playerUnit.exp = 0;
                        this.game.loadSkillList(this.game.playerUnit.getPet());

                        for(byte slot = 0; slot < this.game.partySize; ++slot) {
                            this.game.statTable[this.game.party[slot].attrs[1]][6] = this.game.party[slot].attrs[2];
                        }
                    }
                }
            }
        } else if (this.game.subState == 1) {
            // While displaying, the counter is stepped by 4 each update; resetPetState ends the
            // display once it reads 0.
            this.game.counter = (byte)Tools.getInstance().step(this.game.counter, 4, true);
        }

    }

    /**
     * Ends a pet's display when the counter is 0 and no input is pending, so updatePet moves on to
     * the next pet.
     */
    public final void resetPetState() {
        if (Tools.getInstance().isBusy()) {
            return;
        }

        if (this.game.subState == 1 && this.game.counter == 0) {
            this.game.subState = 0;
        }

    }

    /**
     * Switches to command -21 and, unless the saved state is -31, allocates fresh tables.
     * levelUpFlags holds per slot {pending display, last new skill}, and statTable column 6 holds
     * the level before the upgrade.
     */
    public final void initPets() {
        BattleScreen.command = -21;
        this.petIndex = 0;
        this.game.subState = 0;
        if (this.savedState != -31) {
            this.game.levelUpFlags = null;
            this.game.levelUpFlags = new byte[this.game.partyLimit][2];
            this.game.statTable = null;
            this.game.statTable = new short[this.game.party.length][7];
        }

        for(byte slot = 0; slot < this.game.partySize; ++slot) {
            // pets at level 70 or above are not upgraded
            if (this.game.party[slot].attrs[2] >= 70) {
                this.game.restoreStats(this.game.party[slot]);
            } else {
                this.game.statTable[slot][6] = this.game.party[slot].attrs[2];
                this.game.levelUpFlags[slot][0] = 1;
                this.game.levelUpFlags[slot][1] = -1;

                // Five level-ups per pet; only the last skill with newSkill other than -1 is kept,
                // and -1 means none.
                for(byte level = 0; level < 5; ++level) {
                    this.game.levelUpOrAdvance(slot, false);
                    this.game.fillSkillSlots(this.game.party[slot]);
                    if (this.game.newSkill != -1) {
                        this.game.levelUpFlags[slot][1] = this.game.newSkill;
                    }
                }
            }
        }

    }

    /**
     * Scans slots from partySize-1 down to 0 and returns true at the first pet below level 70; an
     * empty party returns false.
     */
    public final boolean hasWeakPet() {
        for(byte slot = (byte)(this.game.partySize - 1); slot > -1; --slot) {
            if (this.game.party[slot].attrs[2] < 70) {
                return true;
            }
        }

        return false;
    }
}
