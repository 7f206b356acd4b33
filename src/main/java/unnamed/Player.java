package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The field shown on command -10: the map of data/map/m(mapId).d drawn from its tiles, the
 * avatar walking on it, and the map objects that start the game's screens when the avatar
 * meets them. The map file holds the wild pets (enemyTypes), the header {width, height, start x,
 * start y} and the layers: one row per tile row (0 floor, 1 wall, 2 grass with wild pets), then
 * one row per object (Actor.props).
 */
public final class Player {
    private static final int TILE = 24;
    private static final int[] TILE_RGB = {0xC8B888, 0x505868, 0x3C8C3C};
    // Object events.
    private static final int OPENING = 0, GATE = 1, SHOP = 2, KEEPER = 3, FARM = 4, EGG = 5, HEALER = 6,
            MALL = 7, BEAST = 8, BOSS = 9;
    private static final String[] TASKS = {
            "Nói chuyện với ông lão trong làng để nhận thú cưng đầu tiên.",
            "Đi qua Đồng Cỏ Xanh, vào Rừng Sâu và đánh bại Ma Vương.",
            "Bạn đã đánh bại Ma Vương! Hãy tiếp tục sưu tầm thú cưng."};

    // Map sprites: [0] the objects' sheets by sprite id, [1][0] the avatar's.
    public static Animation[][] slots = new Animation[2][1];

    public BattleScreen game;
    public Actor playerUnit = new Actor();
    public Actor cursor = playerUnit;
    public Actor[][] objectLayers = new Actor[1][0];
    public byte[][] areaTable;
    public int areaIndex;
    public byte mapId;
    public byte pendingEvent = -2;
    public byte lastEvent = -2;
    // 0 before the first pet, 1 on the way to the demon king, 2 after him.
    public byte state;
    public byte slot = -1;
    public boolean locked;
    // A boss battle's result: 1 lost, 0 won, -1 none.
    public int resultFlag = -1;
    // Frames until a wild battle that has been rolled starts.
    public int battleDelay;
    // The cache of the map objects' sprites.
    public Object effects;
    private byte[] header;
    private byte[][] tiles;
    private boolean wild;
    int x;
    int y;
    int px;
    int py;

    /**
     * A thing on the map: the avatar or an object. props: 0 event, 1 x, 2 y, 3 argument, 4 visible,
     * 5-6 more arguments, 7 sprite.
     */
    public static final class Actor {
        public byte[] props = new byte[8];
        // The avatar's facing: 0 down, 1 up, 2 left, 3 right.
        public byte facing;
        public byte phase;
        // Steps since the last battle.
        public int step;
        public int action;
        // 1 while a repel item works.
        public byte repelState;
        public int repelSteps;

        public void applyEffect(int kind, int itemId) {
            repelState = 1;
            repelSteps = itemId == 15 ? 250 : 100;
        }
    }

    public Player(BattleScreen g) {
        game = g;
    }

    // A new game starts at the first map's start, with the old man's opening event.
    public void start() {
        mapId = 0;
        x = -1;
        state = 0;
        pendingEvent = OPENING;
    }

    // The field's own record (1): map, place, story state, gold and badges.
    public void load() {
        byte[] record = Tools.getInstance().accessRecord(1, null, 1);
        resultFlag = -1;
        pendingEvent = -2;
        if (record[0] == -1) {
            start();
            pendingEvent = -2;
            game.gold = 1000;
            game.badges = 10;
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            mapId = in.readByte();
            x = in.readByte();
            y = in.readByte();
            state = in.readByte();
            game.gold = in.readInt();
            game.badges = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(mapId);
            out.writeByte(x);
            out.writeByte(y);
            out.writeByte(state);
            out.writeInt(game.gold);
            out.writeInt(game.badges);
            Tools.getInstance().accessRecord(1, bytes.toByteArray(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Re-enters the field on the current map.
    public void resume() {
        if (slots[1][0] == null) {
            slots[1][0] = Tools.getInstance().loadAnimation("data/npc1/0", true);
        }
        enter(mapId, x, y);
    }

    // Loads map id and puts the avatar at tile (tx, ty), or at the map's start when tx is -1.
    private void enter(int id, int tx, int ty) {
        mapId = (byte) id;
        game.loadMapData(id, true);
        wild = game.encounterTable.length >= 4;
        header = game.mapHeader;
        tiles = new byte[header[1]][];
        System.arraycopy(game.mapLayout, 0, tiles, 0, tiles.length);
        Actor[] objects = new Actor[game.mapLayout.length - tiles.length];
        game.updateAssignments(0);
        for (int i = 0; i < objects.length; i++) {
            objects[i] = new Actor();
            objects[i].props = game.mapLayout[tiles.length + i];
            if (objects[i].props[0] == EGG) {
                game.eggObjects[objects[i].props[3]] = (byte) i;
            }
        }
        objectLayers[0] = objects;
        if (state > 1) {
            hideBoss();
        }
        game.updateAssignments(1);
        x = tx < 0 ? header[2] : tx;
        y = tx < 0 ? header[3] : ty;
        px = x * TILE;
        py = y * TILE;
        if (areaIndex != areaTable[id][0] || tx < 0) {
            game.areaNameY = 25;
        }
        areaIndex = areaTable[id][0];
        Audio.instance().setTrack(game.areaTracks[areaIndex]);
        Audio.instance().setMusic(true);
    }

    public void update() {
        if (resultFlag == 0) {
            resultFlag = -1;
            state = 2;
            hideBoss();
            BattleScreen.command = 51;
            return;
        } else if (resultFlag == 1) {
            resultFlag = -1;
            game.showMessage("Bạn đã bị Ma Vương đánh bại, hãy luyện thêm rồi quay lại!", 0);
        }
        if (battleDelay > 0 && --battleDelay == 0) {
            game.loadMapData(mapId, true);
            game.setMapType(4);
            game.initBattle();
            registerSpecies(game.enemyUnit.getPet().attrs[0]);
            return;
        }
        int speed = (game.status[2] & 8) != 0 ? 8 : 4;
        int tx = x * TILE;
        int ty = y * TILE;
        if (px != tx || py != ty) {
            px = Tools.getInstance().approach(px, tx, speed, false);
            py = Tools.getInstance().approach(py, ty, speed, false);
            playerUnit.phase ^= 1;
            if (px == tx && py == ty) {
                arrive();
            }
        }
    }

    private void hideBoss() {
        for (int i = 0; i < objectLayers[0].length; i++) {
            if (objectLayers[0][i].props[0] == BOSS) {
                objectLayers[0][i].props[4] = 0;
            }
        }
    }

    // A step ends: the repel counts down, and grass may start a wild battle.
    private void arrive() {
        if (playerUnit.repelState == 1 && --playerUnit.repelSteps <= 0) {
            playerUnit.repelState = 0;
            game.showMessage("Hiệu ứng né tránh quái vật đã hết.", 0);
        }
        if (wild && tiles[y][x] == 2 && playerUnit.repelState != 1 && (game.status[2] & 8) == 0 && hasFighter()
                && ++playerUnit.step > 3 && Tools.random(100) < 15) {
            battleDelay = 6;
        }
    }

    private boolean hasFighter() {
        for (int i = 0; i < game.partySize; i++) {
            if (game.party[i].vitals[0] > 0) {
                return true;
            }
        }
        return false;
    }

    // The field's keys: the arrows walk, confirm opens the system menu.
    public void handleKeys() {
        Tools tools = Tools.getInstance();
        if (px != x * TILE || py != y * TILE || battleDelay > 0) {
            return;
        }
        if (tools.isOkPressed()) {
            tools.clearInput();
            game.openGameMenu(0);
        } else if (tools.isUpPressed()) {
            walk(0, -1, 1);
        } else if (tools.isVerticalPressed()) {
            walk(0, 1, 0);
        } else if (tools.isLeftPressed()) {
            walk(-1, 0, 2);
        } else if (tools.isRightPressed()) {
            walk(1, 0, 3);
        }
    }

    private void walk(int dx, int dy, int facing) {
        playerUnit.facing = (byte) facing;
        int tx = x + dx;
        int ty = y + dy;
        Actor[] objects = objectLayers[0];
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].props[4] != 0 && objects[i].props[1] == tx && objects[i].props[2] == ty) {
                lastEvent = (byte) i;
                triggerEvent();
                return;
            }
        }
        if (ty >= 0 && ty < tiles.length && tx >= 0 && tx < tiles[ty].length && tiles[ty][tx] != 1) {
            x = tx;
            y = ty;
        }
    }

    // Runs the event of object lastEvent.
    public void triggerEvent() {
        byte[] p = objectLayers[0][lastEvent].props;
        switch (p[0]) {
            case OPENING:
                if (game.partySize == 0) {
                    game.addPet(15, 5, -1, -1);
                    game.addStock(0, 5);
                    game.addStock(9, 5);
                    game.addStock(58, 1);
                    state = 1;
                    game.showMessage("Ông lão tặng bạn Hỏa Hồ, 5 thuốc hồi máu, 5 bóng và một quả trứng. #n"
                            + "Đi về phía nam để tìm thú cưng hoang dã!", -1);
                } else {
                    game.showMessage("Ông lão: Ma Vương đang ở sâu trong rừng, hãy cẩn thận!", 0);
                }
                break;
            case GATE:
                if (areaTable[p[3]][1] == 1 && game.profile[6] != 10) {
                    SmsShop.getInstance(game).start(2, false);
                } else {
                    enter(p[3], p[5], p[6]);
                }
                break;
            case SHOP:
                game.mode = 1;
                game.loadShop(p[3], p[5]);
                break;
            case KEEPER:
                game.openKeeperMenu(0);
                break;
            case FARM:
            case EGG:
                game.openEggMenu(0);
                break;
            case HEALER:
                if (!game.areAllRestored()) {
                    game.restoreAll(true);
                }
                break;
            case MALL:
                SmsShop.getInstance(game).start(0, false);
                break;
            case BEAST:
                SmsShop.getInstance(game).start(1, false);
                break;
            case BOSS:
                if (hasFighter()) {
                    game.loadMapData(p[3], false);
                    game.setMapType(0);
                    game.enemyRows = new byte[][]{{25, 20, 0, 0, 22}};
                    game.battleKind = 2;
                    Audio.instance().setTrack(6);
                    Audio.instance().setMusic(true);
                    game.prepareBattle();
                    registerSpecies(25);
                } else {
                    game.showMessage("Không có thú cưng nào có thể chiến đấu!", 0);
                }
                break;
        }
    }

    public void paint(Graphics g) {
        paintWithOffset(g, 0, false);
        game.drawAreaName();
        game.drawScrollIcons(0);
    }

    // The map shifted down by dy; with f the band above it is dark (the ending).
    public void paintWithOffset(Graphics g, int dy, boolean f) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int cx = camera(px, tiles[0].length, 240);
        int cy = camera(py, tiles.length, 320) - dy;
        for (int ty = 0; ty < tiles.length; ty++) {
            for (int tx = 0; tx < tiles[ty].length; tx++) {
                g.setColor(TILE_RGB[tiles[ty][tx]]);
                g.fillRect(tx * TILE - cx, ty * TILE - cy, TILE, TILE);
            }
        }
        Actor[] objects = objectLayers[0];
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].props[4] != 0) {
                drawAnimation(objects[i], 0, objects[i].props[1] * TILE + TILE / 2 - cx, (objects[i].props[2] + 1) * TILE - cy, 0);
            }
        }
        drawAnimation(playerUnit, 0, px + TILE / 2 - cx, py + TILE - cy - playerUnit.phase, 0);
        if (f) {
            g.setColor(0);
            g.fillRect(0, 0, 240, dy);
        }
    }

    // The left edge that keeps pos in the middle of the screen without passing the map's edges.
    private static int camera(int pos, int tileCount, int screen) {
        int size = tileCount * TILE;
        if (size <= screen) {
            return (size - screen) / 2;
        }
        int c = pos + TILE / 2 - screen / 2;
        return c < 0 ? 0 : c > size - screen ? size - screen : c;
    }

    // Draws actor a's sprite with its feet at x, y.
    public void drawAnimation(Actor a, int action, int x, int y, int k) {
        Animation sheet;
        if (a == playerUnit) {
            sheet = slots[1][0];
        } else {
            if (effects == null) {
                slots[0] = new Animation[22];
                effects = slots[0];
            }
            int sprite = a.props[7];
            if (slots[0][sprite] == null) {
                slots[0][sprite] = Tools.getInstance().loadAnimation("data/npc1/" + sprite, true);
            }
            sheet = slots[0][sprite];
        }
        action %= sheet.actions.length;
        Renderer.getInstance().drawFrame(sheet, sheet.getFrameData(action, 0, 0), x, y, 0);
    }

    public void release() {
        effects = null;
    }

    // Leaves a pet list the field opened itself.
    public void close() {
        locked = false;
        game.setSceneCode(0);
    }

    // Shows the current task.
    public void showTask(int a, boolean b) {
        game.showMessage(TASKS[state], 0);
    }

    // Marks a species as seen in the book and counts the species seen (flags[102]).
    public void registerSpecies(int sp) {
        byte[] flags = game.flags;
        if (flags[sp] == 0) {
            flags[sp] = 1;
        }
        int seen = 0;
        for (int i = 0; i < 102; i++) {
            if (flags[i] != 0) {
                seen++;
            }
        }
        flags[102] = (byte) seen;
    }
}
