package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The field shown on command -10: the map, the avatar and the map objects.
 */
public final class Player {
    // Map sprite sheets; [1][0] is the avatar's.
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
    public byte state;
    public byte slot = -1;
    public boolean locked;
    public int resultFlag = -1;
    public int pendingAction;
    public Object effects;

    /**
     * A thing on the map: the avatar or a map object. props: 0 event, 1 x, 2 y, 3-6 the event's
     * arguments, 4 visible, 7 sprite.
     */
    public static final class Actor {
        public byte[] props = new byte[8];
        public byte level;
        public byte phase;
        public int step;
        public int action;
        public byte repelState;

        public void applyEffect(int kind, int itemId) {
            repelState = 1;
        }
    }

    public Player(BattleScreen g) {
        game = g;
    }

    // A new game starts on the first map.
    public void start() {
        mapId = 0;
    }

    // Reads the field's own record.
    public void load() {
    }

    public void update() {
    }

    public void drawPanel() {
    }

    public void paint(Graphics g) {
    }

    public void paintWithOffset(Graphics g, int dy, boolean f) {
    }

    public void release() {
    }

    public void resume() {
    }

    public void triggerEvent() {
    }

    public void save() {
    }

    public void close() {
        locked = false;
    }

    public void startAction(int a, boolean b) {
    }

    public void registerSpecies(int sp) {
    }

    public void drawAnimation(Actor a, int action, int x, int y, int k) {
    }
}
