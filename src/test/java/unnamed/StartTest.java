/*
 * Drives the game from its main menu through the test harness, pressing keys and stepping frames,
 * and checks which screen, command and page result. The tests share static state such as
 * BattleScreen.command, so each resets to the menu first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The a_ to e_ prefixes make JUnit run the tests in alphabetical order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTestBase {
    @Before
    public void toMainMenu() {
        // One frame after the reset lets the menu settle before keys are sent.
        game().resetScreen();
        frames(1);
    }

    @Test
    public void a_mainMenuShowsSevenEntriesWithTheCursorByTheSave() {
        assertEquals(GameMidlet.MENU, midlet.screenId);
        assertEquals(7, game().menuItems.length);
        assertEquals("Nothing saved: the cursor is on the new game", 1, game().menuSelection);
        game().status[0] = 0;
        game().resetScreen();
        assertEquals("A saved map puts the cursor on loading", 0, game().menuSelection);
        // Restoring -1 matters because the next test's reset would otherwise put the cursor on
        // loading, and its FIRE would not start a new game.
        game().status[0] = -1;
    }

    @Test
    public void b_newGameEntersTheFieldAndPauses() {
        key(FIRE);
        assertEquals(0, midlet.screenId);
        assertEquals(-10, BattleScreen.command);
        midlet.canvas.hideNotify();
        assertEquals(98, BattleScreen.command);
        key(FIRE);
        assertEquals("Only key 0 leaves the pause", 98, BattleScreen.command);
        key('0');
        assertEquals(-10, BattleScreen.command);
    }

    @Test
    public void c_helpPagesTurnAndBackReturnsToTheMenu() {
        // From the default selection 1, two DOWN presses reach selection 3, the help entry.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(69, BattleScreen.command);
        assertTrue(game().pageCount > 1);
        key(RIGHT);
        assertEquals(1, game().pageIndex);
        // From page 1, the first LEFT reaches page 0 and the second wraps.
        key(LEFT);
        key(LEFT);
        assertEquals("Paging wraps to the last page", game().pageCount - 1, game().pageIndex);
        key(SOFT_RIGHT);
        assertEquals(GameMidlet.MENU, midlet.screenId);
    }

    @Test
    public void d_recommendationsTurnByKeyAndByThemselves() throws Exception {
        game().menuSelection = 5;
        key(FIRE);
        assertEquals(GameMidlet.TIPS, midlet.screenId);
        key(RIGHT);
        assertEquals(1, page());
        // From page 1, two LEFT presses wrap to page 2, so there are three pages.
        key(LEFT);
        key(LEFT);
        assertEquals(2, page());
        // Seventy frames starting on page 2 wrap the page to 0.
        frames(70);
        assertEquals("A full bar turns the page", 0, page());
        key(FIRE);
        assertEquals("Confirm opens the address and stays", GameMidlet.TIPS, midlet.screenId);
        key(SOFT_RIGHT);
        assertEquals(GameMidlet.MENU, midlet.screenId);
    }

    @Test
    public void e_exitVariantEndsTheProgram() throws Exception {
        game().menuSelection = 6;
        key(FIRE);
        key(RIGHT);
        assertEquals("The exit variant does not page by key", 0, page());
        key(SOFT_RIGHT);
        assertTrue(GameMidlet.quitting);
    }

    /**
     * Reads the private tipPage field of the game by reflection.
     */
    private static int page() throws Exception {
        Field f = BattleScreen.class.getDeclaredField("tipPage");
        f.setAccessible(true);
        return f.getInt(game());
    }
}
