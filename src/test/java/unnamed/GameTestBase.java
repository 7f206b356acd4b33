package unnamed;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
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

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
