package unnamed;

/**
 * The battle-start transition: it prepares both teams, then lets command -30 go on.
 */
public final class Transition {
    public Transition(BattleScreen g, int kind) {
        g.reloadTeams();
        g.actionType = -1;
    }
}
