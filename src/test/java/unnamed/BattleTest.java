/*
 * Battle tests that start a new game, force each situation by setting a pet's vitals, attributes
 * or status directly, and then drive the battle with key presses and frame steps. Results are
 * checked through BattleScreen.command, the game's fields, and floatingTexts. Private battle
 * methods and tables are reached through the base class's call and field helpers, by name, so
 * renaming them in the game breaks these tests. Several checks rely on vitals[5] deciding who
 * moves first and on status 7 meaning no status, both of which these tests show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class BattleTest extends GameTestBase {
    @Before
    public void start() {
        newGame();
        // the bag opens on the row last used in this session
        game().counters[0] = 0;
        game().limits[0] = 0;
    }

    private static Pet lead() {
        return game().party[0];
    }

    @Test
    public void winningGivesExperienceALevelTheNoticesAndTheField() throws Exception {
        // Level 15; the egg's progress is set to 195, so the win must stop it at 200.
        lead().attrs[2] = 15;
        lead().vitals[4] = 310;
        lead().vitals[5] = 120;
        game().addEgg(0);
        Tools.putShort(195, game().eggs, 1);
        // a pet is named as able to evolve once a session
        ((boolean[]) field("evolveUnannounced"))[0] = true;
        wildBattle();
        assertEquals("Battles play track 6", 6, playing());
        // With the enemy left at 1 in vitals[0], the first hit ends the battle.
        game().enemyUnit.getPet().vitals[0] = 1;
        assertTrue("The level-up screen shows", fight(1500));
        assertEquals(-10, BattleScreen.command);
        assertEquals("The area's track resumes", 1, playing());
        assertEquals(16, lead().attrs[2]);
        assertEquals("The egg gains experience up to its cap", 200, game().eggValue(0, 1));
        StringBuffer notice = new StringBuffer();
        for (int i = 0; i < game().extraLines.length; i++) {
            notice.append(game().extraLines[i]);
        }
        assertTrue(notice.toString(), notice.indexOf("Có thể phát triển") > 0 && notice.indexOf("Trứng thú cưng") > 0);
    }

    @Test
    public void losingOffersToContinueOrGiveUp() throws Exception {
        key(FIRE);
        key(FIRE);
        key(FIRE);
        frames(15);
        lead().vitals[0] = 1;
        wildBattle();
        // Raising the enemy's vitals 5 and 6 to 120 makes it act first and knock out the lead,
        // which has 1 left.
        game().enemyUnit.getPet().vitals[5] = 120;
        game().enemyUnit.getPet().vitals[6] = 120;
        fight(1500);
        assertEquals(60, BattleScreen.command);
        frames(1);
        // Command 60 moves to 61 after one frame, and that is where the choice is offered.
        assertEquals(61, BattleScreen.command);
        key(FIRE);
        assertEquals("Continuing loads the saved game", -10, BattleScreen.command);
        // After continuing, the lead's vitals[0] is back to vitals[2].
        assertEquals(lead().vitals[2], lead().vitals[0]);
        lead().vitals[0] = 1;
        wildBattle();
        game().enemyUnit.getPet().vitals[5] = 120;
        game().enemyUnit.getPet().vitals[6] = 120;
        fight(1500);
        frames(1);
        // DOWN selects the second choice, giving up.
        key(DOWN);
        key(FIRE);
        assertEquals("Giving up returns to the main menu", GameMidlet.MENU, midlet.screenId);
    }

    @Test
    public void aBallCapturesIntoThePartyThenIntoStorage() throws Exception {
        game().addStock(11, 2);
        for (int n = 1; n <= 2; n++) {
            wildBattle();
            game().enemyUnit.getPet().vitals[0] = 1;
            int species = game().enemyUnit.getPet().attrs[0];
            game().counters[0] = 0;
            key(RIGHT);
            key(FIRE);
            assertEquals("The bag opens in battle", 25, BattleScreen.command);
            // Two DOWN presses reach the ball's row, counted from row 0 of the bag.
            key(DOWN);
            key(DOWN);
            key(FIRE);
            key(FIRE);
            assertEquals(-19, BattleScreen.command);
            fight(1500);
            assertEquals(-10, BattleScreen.command);
            if (n == 1) {
                assertEquals(2, game().partySize);
                assertEquals(species, game().party[1].attrs[0]);
                assertEquals(2, game().flags[species]);
                for (int i = 2; i < 5; i++) {
                    // Three more pets make a party of five, so the second capture has to go to
                    // storage.
                    game().addPet(0, 3, -1, -1);
                }
            } else {
                assertEquals("A full party sends the pet to storage", 1, game().storageSize);
                assertEquals(species, game().storage[0].attrs[0]);
            }
        }
        assertEquals(0, game().findEntry(-2, 11, true));
    }

    @Test
    public void escapeWorksOnlyOnWildMaps() throws Exception {
        lead().attrs[2] = 70;
        wildBattle();
        // menuTab 4 selects escape.
        game().menuTab = 4;
        key(FIRE);
        assertEquals("Level 70 against a wild pet always escapes", -10, BattleScreen.command);
        // Map type 0 with one scripted enemy row gives a battle that cannot be escaped.
        game().loadMapData(1, true);
        game().setMapType(0);
        game().enemyRows = new byte[][]{{0, 3, 10, 10, 10}};
        game().prepareBattle();
        untilMenu();
        game().menuTab = 4;
        key(FIRE);
        assertEquals(-31, BattleScreen.command);
        assertEquals("Không thể trốn thoát!", game().extraLines[0].toString());
    }

    @Test
    public void itemsSwitchingAndTheShopTakeTheirTurnInBattle() throws Exception {
        game().addPet(5, 5, -1, -1);
        wildBattle();
        // The lead is lowered to 10 so that the potion's healing can be seen.
        lead().vitals[0] = 10;
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals("The potion asks for its pet", 35, BattleScreen.command);
        key(FIRE);
        assertEquals(lead().vitals[2], lead().vitals[0]);
        assertEquals("Using an item passes the turn", 0, game().playerUnit.turnFlag);
        assertEquals(0, game().playerSide);
        untilMenu();
        // menuTab 2 opens the pet list in mode -2, for switching.
        game().menuTab = 2;
        key(FIRE);
        assertEquals(35, BattleScreen.command);
        assertEquals(-2, game().mode);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals("The second pet takes the lead", 5, lead().attrs[0]);
        assertEquals(-50, BattleScreen.command);
        untilMenu();
        game().menuTab = 3;
        key(FIRE);
        assertEquals(18, BattleScreen.command);
        key(FIRE);
        // 36 is 1.2 times a base price of 30.
        assertEquals("Prices are 1.2 times in battle", 36, game().unitPrice);
        // Two SOFT_RIGHT presses back out of the shop and hand the turn on.
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        assertEquals(-31, BattleScreen.command);
    }

    @Test
    public void beatingTheDemonKingShowsTheEnding() throws Exception {
        // levelled as the game does
        while (lead().attrs[2] < 120) {
            game().levelUpOrAdvance(0, false);
        }
        game().fillSkillSlots(lead());
        // Event 16, profile[6] at 10, and then event 1 twice move the player to map 2 and into the
        // demon king battle.
        game().player.lastEvent = 16;
        game().player.triggerEvent();
        game().profile[6] = 10;
        game().player.lastEvent = 1;
        game().player.triggerEvent();
        assertEquals(2, game().player.mapId);
        game().player.lastEvent = 1;
        game().player.triggerEvent();
        assertEquals(-30, BattleScreen.command);
        untilMenu();
        // the lead is slower, so the demon king moves first
        lead().vitals[5] = (short) (game().enemyUnit.getPet().vitals[5] - 1);
        fight(3000);
        frames(2);
        assertEquals(51, BattleScreen.command);
        closeMessage();
        // The '0' key moves on from the ending.
        key('0');
        frames(2);
        assertEquals(-10, BattleScreen.command);
        assertEquals(0, game().player.objectLayers[0][1].props[4]);
    }

    @Test
    public void damageFollowsTheWorkedExample() throws Exception {
        wildBattle();
        Hero me = game().playerUnit;
        Hero foe = game().enemyUnit;
        Pet atk = me.getPet();
        Pet def = foe.getPet();
        atk.vitals[6] = 100;
        atk.attrs[2] = 20;
        def.vitals[7] = 40;
        def.attrs[2] = 15;
        // Status 7 is no status, so only the level gap of 20 over 15 changes the damage.
        def.status = 7;
        me.modifiers[1] = 0;
        call("computeDamage", me, foe, atk, def, 25, 0);
        assertEquals("80, plus 4% for each of 5 levels", 96, foe.floatingTexts[0][1]);
        def.status = 0;
        me.modifiers[1] = 20;
        call("computeDamage", me, foe, atk, def, 25, 0);
        // With petrified status and a modifier of 20, the 96 of the first case falls to 86.
        assertEquals("A petrified defender takes 30 points off the modifier", 86, foe.floatingTexts[0][1]);
        def.vitals[7] = 127;
        atk.vitals[6] = 1;
        call("computeDamage", me, foe, atk, def, 25, 0);
        assertEquals("Never below 1", 1, foe.floatingTexts[0][1]);
    }

    @Test
    public void aMissGivesTheNextRollABonus() throws Exception {
        wildBattle();
        Hero me = game().playerUnit;
        Hero foe = game().enemyUnit;
        // Speeds at the extremes of the byte range make the player's attack as likely to miss as
        // it can be.
        foe.getPet().vitals[5] = 127;
        me.getPet().vitals[5] = -127;
        me.getPet().attrs[2] = 20;
        game().setPlayerSide(1);
        call("performAction", me, foe, me.getPet(), foe.getPet(), 25);
        assertEquals("A slow caster misses", -1, foe.floatingTexts[2][0]);
        // A miss stores 20 as accuracyBonus for the next roll, and the hit that follows resets it
        // to 0.
        assertEquals(20, me.accuracyBonus);
        me.getPet().attrs[2] = 5;
        call("performAction", me, foe, me.getPet(), foe.getPet(), 25);
        assertEquals("Below level 11 the player never misses", 1, foe.floatingTexts[0][0]);
        assertEquals(0, me.accuracyBonus);
    }

    @Test
    public void statusesTakeHoldAndCountDown() throws Exception {
        wildBattle();
        Hero me = game().playerUnit;
        Pet foe = game().enemyUnit.getPet();
        byte[][] rules = (byte[][]) field("skillParams");
        // Sets skill 12's chance, held in column 2 of its row, to 100 percent.
        rules[12][2] = 100;
        foe.status = 7;
        assertTrue((Boolean) call("tryInflictStatus", me, me.getPet(), foe, 12));
        assertEquals("Skill 12 seals", 6, foe.status);
        // Lasts four turns, so four calls to decrementStatus bring it back to 7.
        assertEquals(4, foe.statusTurns);
        assertEquals("A pet with a status takes no other", false, call("tryInflictStatus", me, me.getPet(), foe, 12));
        for (int i = 0; i < 4; i++) {
            call("decrementStatus", foe);
        }
        assertEquals("The status wears off", 7, foe.status);
        rules[12][2] = 0;
        assertEquals("A chance of 0 never takes hold", false, call("tryInflictStatus", me, me.getPet(), foe, 12));
        // Species 25 at level 20, which the test treats as the demon king.
        Pet king = new Pet(game(), 25, 20, -1);
        rules[12][2] = 100;
        assertTrue((Boolean) call("tryInflictStatus", me, me.getPet(), king, 12));
        assertEquals("The demon king cannot be sealed", 7, king.status);
    }

    @Test
    public void theCaptureRateHasItsBounds() throws Exception {
        game().addStock(11, 1);
        wildBattle();
        Pet foe = game().enemyUnit.getPet();
        // Full HP, level 40 and no status push the capture rate to 0 or below.
        foe.vitals[0] = foe.vitals[2];
        foe.attrs[2] = 40;
        foe.status = 7;
        key(RIGHT);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        fight(300);
        assertNotEquals("A rate at or below 0 never captures", 1, game().enemyUnit == null ? 0 : game().enemyUnit.fainted);
        assertEquals(1, game().partySize);
    }

    @Test
    public void experienceScalesWithTheEnemiesAndTheLevelGap() throws Exception {
        wildBattle();
        game().enemyUnit.getPet().attrs[2] = 10;
        byte[] queue = (byte[]) field("participants");
        // Only the first pet is counted as a participant.
        queue[0] = 1;
        call("computeTotalExp", true);
        assertEquals("3 * 10 + 80", 110, game().expReward);
        call("computeTotalExp", false);
        assertEquals("Halved after a capture", 55, game().expReward);
        call("computeTotalExp", true);
        lead().attrs[2] = 12;
        // gainExp leaves the amount it awards in Tools.offset.
        call("gainExp", 0, 0);
        assertEquals("Two levels above the enemy: 110 * 5 / 10", 55, Tools.offset);
        game().setMapType(0);
        call("gainExp", 0, 0);
        // In a scripted battle (map type 0), 55 becomes 82, half again with the fraction dropped.
        assertEquals("Scripted battles give half again", 82, Tools.offset);
    }

    @Test
    public void theEnemyChoosesAmongItsSkills() throws Exception {
        wildBattle();
        Pet foe = game().enemyUnit.getPet();
        // Clears the enemy's skill slots 8 to 15 and leaves only skill 25 in slot 8.
        for (int i = 8; i < 16; i++) {
            foe.attrs[i] = -1;
        }
        foe.attrs[8] = 25;
        for (int i = 0; i < 20; i++) {
            call("chooseEnemySkill");
            assertEquals("One skill is always chosen", 25, game().enemyUnit.skillId);
        }
        game().setMapType(0);
        // Fills slots 9 to 11 with skills 0, 1 and 2, so the enemy has four skills on a scripted
        // map.
        foe.attrs[9] = 0;
        foe.attrs[10] = 1;
        foe.attrs[11] = 2;
        for (int i = 0; i < 50; i++) {
            call("chooseEnemySkill");
            assertNotEquals("With four skills the basic attack is never chosen", 25, game().enemyUnit.skillId);
        }
    }

    @Test
    public void theFasterSideActsFirstAndTiesGoToThePlayer() throws Exception {
        wildBattle();
        game().playerUnit.getPet().vitals[5] = 30;
        // Equal speeds of 30 let the player act first; at 31 the enemy acts first.
        game().enemyUnit.getPet().vitals[5] = 30;
        key(FIRE);
        key(FIRE);
        assertEquals(1, game().playerSide);
        untilMenu();
        game().enemyUnit.getPet().vitals[5] = 31;
        key(FIRE);
        key(FIRE);
        assertEquals(0, game().playerSide);
    }
}
