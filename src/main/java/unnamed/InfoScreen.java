package unnamed;

/**
 * The paged help and about text, command 69.
 */
public final class InfoScreen {
    private static InfoScreen instance;

    public static InfoScreen getInstance() {
        if (instance == null) {
            instance = new InfoScreen();
        }
        return instance;
    }

    public void update() {
    }

    public void paint() {
    }

    public void show(BattleScreen g) {
    }
}
