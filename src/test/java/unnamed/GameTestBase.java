package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test class in MicroEmulator's headless mode. Each test holds
 * the MIDlet's lock, so the frame loop waits and the test runs the frames itself.
 */
public abstract class GameTestBase {
    static GameMidlet midlet;

    @Rule
    public TestRule lock = (base, description) -> new Statement() {
        public void evaluate() throws Throwable {
            synchronized (midlet) {
                base.evaluate();
            }
        }
    };

    @BeforeClass
    public static void startMidlet() {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--appclassloader", "system", "unnamed.GameMidlet"});
            midlet = GameMidlet.instance;
        }
    }

    // Ends the program and starts it again on the same record stores.
    static void restart() {
        RecordStoreManager records = MIDletBridge.getRecordStoreManager();
        midlet.destroyApp(true);
        Headless.main(new String[]{"--appclassloader", "system", "unnamed.GameMidlet"});
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(records);
        Tools.getInstance().accessRecord(0, null, 4);
        midlet = GameMidlet.instance;
    }

    static BattleScreen game() {
        return midlet.game;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            midlet.step();
        }
    }

    // A key as the canvas gets it, then the frames it takes to be handled.
    static void key(int keyCode) {
        midlet.canvas.keyPressed(keyCode);
        frames(2);
    }

    // From the main menu, "Trò chơi mới", then the old man's gift is acknowledged.
    static void newGame() {
        game().resetScreen();
        frames(1);
        game().menuSelection = 1;
        key(FIRE);
        closeMessage();
    }

    // A message waits for confirm once it has slid in; a timed one runs out.
    static void closeMessage() {
        for (int i = 0; i < 200 && game().messageTimer != 0; i++) {
            if (game().messageTimer < 0 && game().counter == 0) {
                midlet.canvas.keyPressed(FIRE);
            }
            frames(1);
        }
    }

    // Steps on the field, each taking the frames the avatar needs to reach the next tile.
    static void walk(int keyCode, int steps) {
        for (int i = 0; i < steps; i++) {
            key(keyCode);
            frames(8);
        }
    }

    // Runs one of BattleScreen's own methods, private ones included, by name and argument count.
    static Object call(String name, Object... args) throws Exception {
        for (Method m : BattleScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(String name) throws Exception {
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game());
    }

    static int battleMode() throws Exception {
        return (Byte) field("battleMode");
    }

    // A wild battle on the meadow as the field starts one, run up to the command menu.
    static void wildBattle() throws Exception {
        game().loadMapData(1, true);
        game().setMapType(4);
        game().initBattle();
        untilMenu();
    }

    // Runs the battle until the command menu waits for a choice, confirming messages on the way.
    static void untilMenu() throws Exception {
        for (int i = 0; i < 600 && !(BattleScreen.command == -31 && battleMode() == 2 && game().messageTimer == 0); i++) {
            if (game().messageTimer < 0 && game().counter == 0) {
                midlet.canvas.keyPressed(FIRE);
            }
            frames(1);
        }
    }

    // The track whose player Audio has started, or -1.
    static int playing() throws Exception {
        Field player = Audio.class.getDeclaredField("player");
        Field track = Audio.class.getDeclaredField("track");
        player.setAccessible(true);
        track.setAccessible(true);
        javax.microedition.media.Player p = (javax.microedition.media.Player) player.get(Audio.instance());
        return p != null && p.getState() == javax.microedition.media.Player.STARTED ? track.getInt(Audio.instance()) : -1;
    }

    // Confirms each choice and message until the battle is over or n frames have passed; true
    // when the level-up screen (-15 with its stat panel) was shown.
    static boolean fight(int n) throws Exception {
        boolean levelUp = false;
        for (int i = 0; i < n && BattleScreen.command < 0 && BattleScreen.command != -10 && BattleScreen.command != -20; i++) {
            boolean menu = BattleScreen.command == -31 && (battleMode() == 2 || battleMode() == 3);
            if ((menu && game().messageTimer == 0) || (game().messageTimer < 0 && game().counter == 0)) {
                midlet.canvas.keyPressed(FIRE);
            }
            levelUp |= BattleScreen.command == -15 && game().subState == 1;
            frames(1);
        }
        return levelUp;
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
