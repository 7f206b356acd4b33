package unnamed;

/**
 * One side of a battle: its pets, the one fighting, and the state of its sprite and texts.
 */
public final class Hero {
    public Pet[] pets;
    public byte index;
    // 1 while this side still has to act this round; both sides start a battle with a turn.
    public byte turnFlag = 1;
    // Sprite action: 0 idle, 1 attack, 2 faint.
    public byte state;
    public byte fainted;
    public byte skipTurns;
    public byte kind;
    public byte mode;
    public short displayedExp;
    public short displayedHp;
    public byte[] offsets = new byte[3];
    public byte effectState;
    public byte tick;
    public byte[] modifiers = new byte[2];
    public byte accuracyBonus;
    public byte skillId;
    // Rows {type, amount, x, y, frame}; a row is live while its frame is below 16.
    public short[][] floatingTexts = new short[3][5];
    public boolean actionCancelled;
    public boolean revived;
    public byte[] shakeOffset = new byte[1];
    public byte exp;

    public Hero(Pet[] pets) {
        this.pets = pets;
        clearEffects();
    }

    public Pet getPet() {
        return pets[index];
    }

    // The amount is applied when the text first shows.
    public void addHit(int amount, int type, int row) {
        floatingTexts[row][0] = (short) type;
        floatingTexts[row][1] = (short) amount;
        floatingTexts[row][2] = 0;
        floatingTexts[row][3] = 0;
        floatingTexts[row][4] = 0;
    }

    public void clearEffects() {
        for (int row = 0; row < floatingTexts.length; row++) {
            floatingTexts[row][4] = 16;
        }
    }
}
