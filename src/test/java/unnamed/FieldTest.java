/*
 * Plays the game's field through key presses and frame steps, checking walking, map objects, wild
 * and scripted battles, the ending, the system menu, sound and saving. Each test begins from a new
 * game. The base class holds the MIDlet's lock, so frames run only when a helper calls them, and
 * state is read at exact points. BattleScreen.command is the static screen code checked after each
 * input; the tests expect -10 whenever control is back on the field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class FieldTest extends GameTestBase {
    @Before
    public void start() {
        newGame();
    }

    private static Player player() {
        return game().player;
    }

    // From the start, through the town's south gate onto the meadow.
    private static void toMeadow() {
        // The map check makes a wrong route fail here rather than in the caller's later steps.
        walk(RIGHT, 1);
        walk(DOWN, 2);
        assertEquals(1, player().mapId);
    }

    // Steps up and down on the meadow's grass until a battle starts, or gives up after n steps.
    private static boolean walkOnGrass(int n) {
        walk(LEFT, 1);
        // The loop ends as soon as command leaves -10, so an encounter stops further steps; n only
        // bounds the search, so a missing encounter fails instead of hanging.
        for (int i = 0; i < n && BattleScreen.command == -10; i++) {
            // i % 4 < 2 gives DOWN, DOWN, UP, UP, repeating, so after every four steps the avatar
            // is back where it began.
            walk(i % 4 < 2 ? DOWN : UP, 1);
            frames(8);
        }
        // True for any screen other than the field, not only a battle; callers check the exact
        // code themselves.
        return BattleScreen.command != -10;
    }

    @Test
    public void newGameGivesTheStartingPetAndWalkingMeetsAShop() {
        assertEquals(-10, BattleScreen.command);
        assertEquals(1, game().partySize);
        assertEquals(15, game().party[0].attrs[0]);
        assertEquals(5, player().x);
        assertEquals(12, player().y);
        // Two left, nine up and one left give x = 5 - 2 - 1 = 2 and y = 12 - 9 = 3, just below the
        // shop's keeper.
        walk(LEFT, 2);
        walk(UP, 9);
        walk(LEFT, 1);
        assertEquals(2, player().x);
        assertEquals(3, player().y);
        walk(UP, 1);
        assertEquals("The item shop opens", 18, BattleScreen.command);
        assertEquals(0, game().shopId);
        key(SOFT_RIGHT);
        assertEquals(-10, BattleScreen.command);
        walk(UP, 1);
        assertEquals("The keeper stops the avatar", 3, player().y);
    }

    @Test
    public void eachMapObjectOpensItsScreen() {
        // Each pair is an object id and the screen code it must open; id 6 is checked separately
        // below by its effect.
        int[][] expected = {{1, 18}, {2, 18}, {3, 18}, {4, 18}, {5, 18}, {7, 65}, {8, -20}, {9, -20}, {10, 66}};
        for (int i = 0; i < expected.length; i++) {
            // Setting lastEvent and calling triggerEvent runs the object's handler without walking
            // to it.
            player().lastEvent = (byte) expected[i][0];
            player().triggerEvent();
            assertEquals("object " + expected[i][0], expected[i][1], BattleScreen.command);
            game().setSceneCode(0);
        }
        // Current vitals drop to 1 so the heal is visible; vitals[2] is the value they must reach.
        game().party[0].vitals[0] = 1;
        player().lastEvent = 6;
        player().triggerEvent();
        assertEquals("The healer restores the party", game().party[0].vitals[2], game().party[0].vitals[0]);
    }

    @Test
    public void grassStartsAWildBattle() {
        toMeadow();
        assertTrue("A battle within 200 grass steps", walkOnGrass(200));
        assertEquals(-30, BattleScreen.command);
        // The enemy's species, attrs[0], indexes flags.
        int species = game().enemyUnit.getPet().attrs[0];
        assertTrue("The enemy is marked as seen", game().flags[species] > 0);
        // Twenty frames carry the transition from -30 to -50.
        frames(20);
        assertEquals("The transition leads into the battle", -50, BattleScreen.command);
    }

    @Test
    public void repelAndTheStrangeBeastKeepWildPetsAway() {
        toMeadow();
        player().playerUnit.applyEffect(1, 15);
        assertFalse(walkOnGrass(60));
        // The repel is cleared so the second check depends only on bit 8 of status[2].
        player().playerUnit.repelState = 0;
        game().status[2] |= 8;
        assertFalse(walkOnGrass(60));
        // One press and three frames: py equals y * 24 only once the avatar has settled on the
        // next tile, while walk allows eight frames per step.
        key(DOWN);
        frames(3);
        assertEquals("The strange beast walks at double speed", player().y * 24, player().py);
        game().status[2] &= ~8;
    }

    @Test
    public void theTrialGateStaysClosedUntilTheGenuineFlag() {
        toMeadow();
        // Bit 8 keeps wild pets away during the fourteen grass steps, so no battle interrupts the
        // walk to the gate.
        game().status[2] |= 8;
        walk(DOWN, 14);
        assertEquals("The genuine-verification offer opens", -20, BattleScreen.command);
        key(SOFT_RIGHT);
        assertEquals(-10, BattleScreen.command);
        assertEquals(1, player().mapId);
        assertEquals(14, player().y);
        // 10 in profile[6] is the value the paid SMS test asserts as the genuine flag; with it the
        // same step moves onto map 2.
        game().profile[6] = 10;
        walk(DOWN, 1);
        assertEquals(2, player().mapId);
        walk(DOWN, 12);
        assertEquals("Meeting the demon king starts the scripted battle", -50, BattleScreen.command);
        assertEquals(2, game().battleKind);
        assertEquals(25, game().enemyUnit.getPet().attrs[0]);
        game().status[2] &= ~8;
    }

    @Test
    public void winningTheBossBattleShowsTheEnding() {
        // resultFlag is set directly instead of winning the fight; one frame turns it into ending
        // screen 51.
        player().resultFlag = 0;
        frames(1);
        assertEquals(51, BattleScreen.command);
        key('0');
        frames(2);
        assertEquals(-10, BattleScreen.command);
        assertEquals(2, player().state);
    }

    @Test
    public void systemMenuFirstPage() {
        key(FIRE);
        assertEquals(97, BattleScreen.command);
        // Each pass moves down one entry from where back left the cursor, so the entries reached
        // are 1, 2 and 3.
        int[] screens = {35, 25, 68};
        for (int i = 0; i < screens.length; i++) {
            key(DOWN);
            key(FIRE);
            assertEquals(screens[i], BattleScreen.command);
            key(SOFT_RIGHT);
            assertEquals(97, BattleScreen.command);
            assertEquals("Back returns to the entry", i + 1, game().menuSelection);
        }
        // The fifth entry shows a message instead of a screen; the sixth closes the menu.
        key(DOWN);
        key(FIRE);
        assertNotEquals("The task is shown", 0, game().messageTimer);
        closeMessage();
        key(DOWN);
        key(FIRE);
        assertEquals(-10, BattleScreen.command);
        key(FIRE);
        key(SOFT_RIGHT);
        assertEquals("Back leaves the menu", -10, BattleScreen.command);
    }

    @Test
    public void systemMenuSecondPage() throws Exception {
        assertEquals("The village's track plays", 1, playing());
        key(FIRE);
        // LEFT switches the menu to its second tab.
        key(LEFT);
        assertEquals(1, game().menuTab);
        key(DOWN);
        key(FIRE);
        assertEquals("Âm lượng turns the sound off", -1, playing());
        key(FIRE);
        assertEquals("and on, with the area's track", 1, playing());
        key(DOWN);
        key(FIRE);
        assertEquals(69, BattleScreen.command);
        key(SOFT_RIGHT);
        assertEquals(97, BattleScreen.command);
        key(DOWN);
        key(FIRE);
        assertEquals("The first press asks", 97, BattleScreen.command);
        key(FIRE);
        assertEquals(GameMidlet.MENU, midlet.screenId);
        assertEquals(0, playing());
        game().menuSelection = 2;
        key(FIRE);
        assertEquals("The main menu's Âm lượng stops the track", -1, playing());
        key(FIRE);
        assertEquals("and starts it again", 0, playing());
    }

    @Test
    public void savingThenRestartingAndLoadingRestoresTheGame() {
        // One step down from the meadow's entry leaves the avatar at (6, 2) on map 1, the position
        // checked after loading.
        toMeadow();
        walk(DOWN, 1);
        // Gold and item 33 change before saving so the loaded values can only come from the save.
        game().gold = 1234;
        game().addStock(33, 2);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals(100, BattleScreen.command);
        frames(15);
        assertEquals(-10, BattleScreen.command);
        // restart replaces the MIDlet but keeps the record stores, so only saved data survives.
        restart();
        // The rule's lock is on the old instance, so the new one is locked here to keep its frame
        // loop waiting.
        synchronized (midlet) {
            assertEquals(GameMidlet.MENU, midlet.screenId);
            key(UP);
            key(FIRE);
            assertEquals(-10, BattleScreen.command);
            assertEquals(1, player().mapId);
            assertEquals(6, player().x);
            assertEquals(2, player().y);
            assertEquals(1234, game().gold);
            assertEquals(1, game().partySize);
            assertEquals(15, game().party[0].attrs[0]);
            assertEquals(2, game().findEntry(-2, 33, true));
            assertEquals(5, game().findEntry(-2, 9, true));
            assertEquals(2, game().flags[15]);
            assertEquals(1, player().state);
            // One step down moves y to 3 without saving; loading from the menu's second tab must
            // bring it back to 2.
            walk(DOWN, 1);
            key(FIRE);
            key(LEFT);
            key(FIRE);
            key(FIRE);
            assertEquals("Loading from the system menu", -10, BattleScreen.command);
            assertEquals(2, player().y);
        }
    }
}
