package unnamed;

/**
 * One pet. attrs: 0 species, 1 team slot, 2 level, 3 element (-1 none), 4 grade, 5 evolutions
 * left, 6 loyalty, 8-13 level skills, 14-15 learned skills, 16-17 traits. vitals: 0 hp, 1 mp,
 * 2 max hp, 3 max mp, 4 experience, 5 speed, 6 strength, 7 defence.
 */
public final class Pet {
    public byte[] attrs;
    public short[] vitals;
    public byte status = 7;
    public byte statusTurns;
    // The species row of the template table: 0-4 base hp, mp, speed, strength, defence; 5 grade
    // icon; 6 element; 7-11 growth of the same five; 12 evolutions.
    private byte[] template;

    public Pet() {
    }

    // Variant -1 is a hatched pet; 0 and 1 are wild ones, and 1 (the lead pet has skill 39)
    // makes a trait more likely.
    public Pet(BattleScreen g, int species, int level, int variant) {
        attrs = new byte[18];
        vitals = new short[8];
        byte[] row = g.speciesTable[species];
        attrs[0] = (byte) species;
        attrs[2] = (byte) level;
        attrs[3] = row[6];
        attrs[4] = row[5];
        attrs[5] = row[12];
        attrs[6] = 100;
        // A species row longer than 13 names the skills (a pet with no element learns none by
        // level).
        for (int i = 8; i < 16; i++) {
            attrs[i] = row.length > i + 5 ? row[i + 5] : -1;
        }
        if (variant >= 0 && Tools.random(100) < (variant == 1 ? 30 : 10)) {
            attrs[16] = (byte) (1 + Tools.random(12));
        }
        rebuild(g, row);
    }

    // Stats at the current level from the species row; hp and mp are filled.
    private void rebuild(BattleScreen g, byte[] row) {
        setTemplate(row);
        vitals[2] = g.traitMaxHp(this, row[0] + row[7] * attrs[2] / 10);
        vitals[3] = (short) (row[1] + row[8] * attrs[2] / 10);
        vitals[0] = vitals[2];
        vitals[1] = vitals[3];
    }

    public void setTemplate(byte[] row) {
        template = row;
        vitals[6] = (short) (byte) (row[3] + row[10] * attrs[2] / 10);
        vitals[7] = (short) (byte) (row[4] + row[11] * attrs[2] / 10);
        vitals[5] = (short) (byte) (row[2] + row[9] * attrs[2] / 10);
    }

    public void evolve(BattleScreen g, int species, int cost) {
        byte[] row = g.speciesTable[species];
        attrs[0] = (byte) species;
        attrs[3] = row[6];
        attrs[4] = row[5];
        attrs[5] -= cost;
        rebuild(g, row);
    }

    // Re-applies the trait bonus to the max hp just rebuilt for a new level.
    public void refresh(BattleScreen g) {
        vitals[2] = g.traitMaxHp(this, vitals[2]);
    }

    // A new pet of the player's: skills for its level, no status, full hp and mp; its loyalty,
    // or 100 when negative.
    public void initStats(BattleScreen g, int loyalty) {
        attrs[6] = (byte) (loyalty < 0 ? 100 : loyalty);
        attach(g);
    }

    public void applyLevel(int level) {
        attrs[2] = (byte) level;
        setTemplate(template);
        vitals[2] = (short) (template[0] + template[7] * level / 10);
        vitals[3] = (short) (template[1] + template[8] * level / 10);
    }

    // Fixed strength, defence and speed.
    public void applyStats(int strength, int defence, int speed) {
        vitals[6] = (short) strength;
        vitals[7] = (short) defence;
        vitals[5] = (short) speed;
    }

    public void attach(BattleScreen g) {
        g.fillSkillSlots(this);
        status = 7;
        statusTurns = 0;
        vitals[0] = vitals[2];
        vitals[1] = vitals[3];
    }

    // A wild pet: its loyalty, which sets its attack modifier, falls between 60 and 100.
    public void randomize(BattleScreen g, int v) {
        attach(g);
        attrs[6] = (byte) (60 + Tools.random(41));
    }

    public boolean hasSkill(int id) {
        for (int i = 8; i < 16; i++) {
            if (attrs[i] == id) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTrait(int id) {
        return attrs[16] == id || attrs[17] == id;
    }

    public boolean hasStatus(int s) {
        return status == s;
    }
}
