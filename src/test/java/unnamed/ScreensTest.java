/*
 * Exercises the village's service screens (shops, bag, scrolls, pet list, pet keeper, egg farm,
 * book and the SMS offer) by setting game state directly and pressing keys. Each test starts a new
 * game and zeroes the first four counters and limits entries; afterwards Connection.paid is reset.
 * Objects are reached with meet, which triggers an event without walking. Results are read back
 * through held, which gives an item's count in the bag, and through message, which joins the shown
 * text for prefix checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ScreensTest extends GameTestBase {
    @Before
    public void start() {
        newGame();
        // Zeroed after newGame so every test starts from the same values there.
        for (int i = 0; i < 4; i++) {
            game().counters[i] = 0;
            game().limits[i] = 0;
        }
    }

    @After
    public void unpaid() {
        // Connection.paid is static in the emulator's SMS connection; clearing it keeps a paid
        // outcome from leaking into the next test.
        Connection.paid = false;
    }

    // The avatar meets object i of the village.
    private static void meet(int i) {
        game().player.lastEvent = (byte) i;
        game().player.triggerEvent();
        // One frame lets the event's screen take effect before the first key.
        frames(1);
    }

    private static int held(int id) {
        return game().findEntry(-2, id, true);
    }

    private static String message() {
        StringBuffer text = new StringBuffer();
        // The null check sits in the loop condition, so with no message the result is the empty
        // string.
        for (int i = 0; game().extraLines != null && i < game().extraLines.length; i++) {
            text.append(game().extraLines[i]);
        }
        return text.toString();
    }

    // Confirm twice: the first press asks, the second does it.
    private static void confirm() {
        key(FIRE);
        key(FIRE);
    }

    @Test
    public void theShopsBuyWithGoldAndBadgesAndBuyBackAtAFifth() {
        meet(1);
        assertEquals(18, BattleScreen.command);
        // Price 30 for the first item; RIGHT raises the amount to 2, so gold goes 1000 - 2 * 30 =
        // 940 and item 0 goes from 5 to 7.
        key(FIRE);
        assertEquals(30, game().unitPrice);
        key(RIGHT);
        confirm();
        assertEquals(940, game().gold);
        assertEquals(7, held(0));
        closeMessage();
        key(SOFT_RIGHT);
        frames(1);
        assertEquals(-10, BattleScreen.command);
        // The third shop charges badges: 10 - 3 = 7 for one item 11.
        meet(3);
        key(FIRE);
        confirm();
        assertEquals("Badges pay in the third category", 7, game().badges);
        assertEquals(1, held(11));
        closeMessage();
        key(SOFT_RIGHT);
        frames(1);
        // The fifth shop buys back: its price of 6 is 30 / 5, so gold is 940 + 6 = 946 and item 0
        // drops to 6.
        meet(5);
        key(FIRE);
        assertEquals(6, game().unitPrice);
        confirm();
        assertEquals("Selling pays a fifth of the price", 946, game().gold);
        assertEquals(6, held(0));
    }

    @Test
    public void theShopRefusesPastTheCapAndTheMoney() {
        // The starting 5 plus 93 gives 98, so only 1 more fits under the cap of 99.
        game().addStock(0, 93);
        meet(1);
        key(FIRE);
        assertEquals("No more than 99 of an item", 1, game().count);
        confirm();
        assertEquals(99, held(0));
        closeMessage();
        // A second purchase at 99 is refused and the count stays.
        key(FIRE);
        confirm();
        assertTrue(message().startsWith("Số lượng đã đạt đến giới hạn trên"));
        assertEquals(99, held(0));
        closeMessage();
        // With 10 gold, the second item cannot be bought and the gold is untouched.
        game().gold = 10;
        key(DOWN);
        key(FIRE);
        confirm();
        assertTrue(message().startsWith("Không đủ tiền"));
        assertEquals(10, game().gold);
        closeMessage();
        key(SOFT_RIGHT);
        frames(1);
        game().badges = 5;
        meet(3);
        // Three DOWNs reach the fourth item of the badge shop, scroll 35; the second FIRE shows a
        // warning (confirmMode 1) and the third buys it anyway.
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals("A scroll above the trainer's level still sells after the warning", 1, game().confirmMode);
        key(FIRE);
        assertEquals(1, held(35));
        closeMessage();
        key(FIRE);
        confirm();
        assertTrue(message().startsWith("Không đủ huy hiệu"));
    }

    // From the field: the system menu's third entry, the bag.
    private static void openBag() {
        // FIRE opens the system menu, and two DOWNs move to the bag's entry.
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(25, BattleScreen.command);
    }

    @Test
    public void theBagUsesItemsOnAPetAndRefusesWhatIsNotNeeded() {
        // Vitals lowered to 10 so the potion has something to restore.
        game().party[0].vitals[0] = 10;
        openBag();
        key(FIRE);
        key(FIRE);
        assertEquals("The potion asks for its pet", 35, BattleScreen.command);
        key(FIRE);
        assertEquals(game().party[0].vitals[2], game().party[0].vitals[0]);
        assertEquals("Back in the bag", 25, BattleScreen.command);
        assertEquals(4, held(0));
        frames(10);
        // The same potion on a pet at full vitals is refused, and the count stays at 4.
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertTrue(message().contains("Không cần sử dụng"));
        assertEquals(4, held(0));
        closeMessage();
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        game().addStock(14, 1);
        openBag();
        // Two DOWNs reach item 14, added just before; using it sets repelState and uses it up.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals("The repel works", 1, game().player.playerUnit.repelState);
        assertEquals(0, held(14));
    }

    @Test
    public void aChestFromABattleOpensWithAKeyFromTheShop() throws Exception {
        // Up to 30 wild battles, each against an enemy left at 1 vital so it is won quickly, until
        // the chest drops.
        for (int i = 0; i < 30 && held(32) == 0; i++) {
            wildBattle();
            game().enemyUnit.getPet().vitals[0] = 1;
            fight(1500);
        }
        assertEquals("Won battles drop the chest", 1, held(32));
        openBag();
        // RIGHT moves to the bag's second category, where the chest sits.
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        assertTrue("A chest alone does not open", message().startsWith("Không cóChìa khóa"));
        closeMessage();
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        // The second shop sells key 33; opening the chest afterwards uses up both the chest and
        // the key.
        meet(2);
        key(UP);
        key(FIRE);
        confirm();
        assertEquals("The ore shop sells the key", 1, held(33));
        closeMessage();
        key(SOFT_RIGHT);
        frames(1);
        openBag();
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        assertEquals(0, held(32));
        assertEquals(0, held(33));
        boolean fromTiers = false;
        for (byte[] tier : (byte[][]) field("chestLoot")) {
            // Each tier holds pairs, with an item id at every even index, so stepping by 2 reads
            // only ids; the message must name one of them.
            for (int i = 0; i < tier.length; i += 2) {
                fromTiers |= message().equals("đạt được:" + game().getItemName(tier[i]) + "x1");
            }
        }
        assertTrue(message(), fromTiers);
    }

    @Test
    public void scrollsTeachSkillsAndAskWhichToReplace() {
        game().addStock(35, 1);
        game().addStock(36, 1);
        game().addStock(45, 1);
        game().addStock(51, 1);
        Pet pet = game().party[0];
        openBag();
        // Two RIGHTs reach the third category, the scrolls, starting at 35.
        key(RIGHT);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertTrue("Skill 26 needs trainer level 2", message().startsWith("Cần một huấn luyện viên"));
        closeMessage();
        key(SOFT_RIGHT);
        // Scroll 36 teaches skill 27 into the first free slot, attrs[14], and is used up.
        key(DOWN);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals(27, pet.attrs[14]);
        assertEquals(0, held(36));
        closeMessage();
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals(36, pet.attrs[15]);
        closeMessage();
        // A third scroll with both slots full opens the skill list, and FIRE picks the slot to
        // overwrite.
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals("Both slots are full: the skill list opens", 1, game().detailPage);
        closeMessage();
        key(FIRE);
        assertEquals("The chosen skill (36) is replaced", 42, pet.attrs[15]);
        assertEquals(27, pet.attrs[14]);
    }

    // From the field: the system menu's second entry, the pet list, on row n's option m.
    private static void petOption(int row, int option) {
        // FIRE and one DOWN from the field reach the pet list, code 35; the first loop picks the
        // row, the second the option.
        key(FIRE);
        key(DOWN);
        key(FIRE);
        assertEquals(35, BattleScreen.command);
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(FIRE);
        for (int i = 0; i < option; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    @Test
    public void thePetListLeadsEvolvesAndReleases() {
        // A second pet of species 0 is added; the message it raises is closed before the menu is
        // used.
        game().addPet(0, 5, -1, -1);
        closeMessage();
        petOption(1, 2);
        assertEquals("Tham chiến makes the pet the lead", 0, game().party[0].attrs[0]);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        Pet pet = game().party[0];
        // On the lead, the same option index opens evolution (detailPage 2).
        petOption(0, 2);
        assertEquals(2, game().detailPage);
        key(FIRE);
        assertTrue("Level 15 first", message().endsWith("cấp độ 15!"));
        closeMessage();
        // attrs[2] is raised to 15 so that only the missing materials block the next try.
        pet.attrs[2] = 15;
        key(FIRE);
        assertTrue("Then the materials", message().startsWith("Không có đủ nguyên liệu"));
        closeMessage();
        // Four of item 16 are added; evolving takes three, leaving 1.
        game().addStock(16, 4);
        key(FIRE);
        assertEquals("The next form", 1, pet.attrs[0]);
        assertEquals(1, pet.attrs[5]);
        assertEquals(1, held(16));
        closeMessage();
        // Four backs return to the field before the release is tried.
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        petOption(1, 4);
        assertEquals("The first press asks", 2, game().partySize);
        key(FIRE);
        assertEquals(1, game().partySize);
        assertEquals(1, game().party[0].attrs[0]);
    }

    @Test
    public void aSpecialEvolutionTakesItem34AndEveryEvolutionLeft() {
        // Species 3 at 15 with three of item 16 and one of item 34; the fourth option on its row
        // takes the special path.
        game().addPet(3, 15, -1, -1);
        closeMessage();
        game().addStock(16, 3);
        game().addStock(34, 1);
        petOption(1, 3);
        key(FIRE);
        Pet pet = game().party[1];
        assertEquals("Special form", 2, pet.attrs[0]);
        assertEquals(0, pet.attrs[5]);
        assertEquals(0, held(34));
    }

    @Test
    public void thePetKeeperStoresSellsAndReturnsPets() {
        game().addPet(0, 5, -1, -1);
        game().addPet(5, 5, -1, -1);
        closeMessage();
        // Two added pets make a party of three; the keeper's first choice opens the storing view
        // (playerSide 4).
        meet(7);
        assertEquals(65, BattleScreen.command);
        key(FIRE);
        assertEquals(4, game().playerSide);
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals("Cửa hàng puts the pet into storage", 1, game().storageSize);
        assertEquals(0, game().storage[0].attrs[0]);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        // The price is read before confirming so the gold check holds for whatever the pet is
        // worth; starting gold is 1000.
        int unitPrice = game().unitPrice;
        key(FIRE);
        assertEquals("Bán sủng vật pays the pet's price", 1000 + unitPrice, game().gold);
        // One pet stored and one sold leave a party of one.
        assertEquals(1, game().partySize);
        closeMessage();
        key(SOFT_RIGHT);
        assertEquals(65, BattleScreen.command);
        key(DOWN);
        // The keeper's second choice opens storage (playerSide 6), where the stored pet is taken
        // back.
        key(FIRE);
        assertEquals(6, game().playerSide);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals("Đưa ra takes it back", 2, game().partySize);
        assertEquals(0, game().storageSize);
        key(SOFT_RIGHT);
        assertEquals("Back returns to the keeper on Đưa ra", 1, game().cursor);
        key(DOWN);
        key(FIRE);
        assertEquals(-10, BattleScreen.command);
    }

    @Test
    public void theEggFarmTakesAnEggShowsItAndHatchesIt() {
        meet(10);
        assertEquals(66, BattleScreen.command);
        key(DOWN);
        key(FIRE);
        assertEquals("Chọn trứng opens the bag's eggs", 25, BattleScreen.command);
        // Two FIREs place the bag's egg, item 58, into slot 0, with type 0.
        key(FIRE);
        key(FIRE);
        assertEquals(0, game().eggType(0));
        assertEquals(0, held(58));
        key(SOFT_RIGHT);
        assertEquals(66, BattleScreen.command);
        key(FIRE);
        assertEquals("Xem trứng shows the slots", 17, game().playerSide);
        key(FIRE);
        assertEquals("An egg without experience does not hatch", -2, game().subState);
        // putShort writes 200 into eggs at offset 1; the test treats it as the egg's experience,
        // so the next refusal is for materials.
        Tools.putShort(200, game().eggs, 1);
        key(FIRE);
        assertTrue(message().startsWith("Không đủ nguyên liệu"));
        closeMessage();
        game().addStock(16, 3);
        // Hatching takes all three of item 16, and 120 frames run its animation until subState is
        // -1.
        key(FIRE);
        assertEquals(0, held(16));
        frames(120);
        assertEquals(-1, game().subState);
        key(FIRE);
        // The hatched pet joins as species 0 at level 5, and slot 0 is empty again (-2).
        assertEquals(2, game().partySize);
        assertEquals(0, game().party[1].attrs[0]);
        assertEquals(5, game().party[1].attrs[2]);
        assertEquals(-2, game().eggType(0));
        // A new egg is added so the farm's map object has something to show after leaving.
        game().addEgg(3);
        closeMessage();
        key(SOFT_RIGHT);
        assertEquals(-10, BattleScreen.command);
        Player.Actor egg = game().player.objectLayers[0][11];
        assertEquals("The egg on the farm shows on the map", 1, egg.props[4]);
        // props[7] must be 17 plus column 6 of the hatch species' row in speciesTable.
        assertEquals(17 + game().speciesTable[game().hatchSpecies(0)][6], egg.props[7]);
    }

    @Test
    public void theBookShowsKnownPetsInDetail() {
        // Three DOWNs from the menu's top reach the book, code 68.
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(68, BattleScreen.command);
        key(FIRE);
        assertEquals("An unknown pet has no detail", 68, BattleScreen.command);
        // Three RIGHTs reach page 3, where the starting pet is known, so FIRE opens its detail
        // (67).
        key(RIGHT);
        key(RIGHT);
        key(RIGHT);
        key(FIRE);
        assertEquals("The starting pet heads page 3", 67, BattleScreen.command);
        key(SOFT_RIGHT);
        assertEquals(68, BattleScreen.command);
        key(SOFT_RIGHT);
        assertEquals(97, BattleScreen.command);
        assertEquals(3, game().menuSelection);
    }

    @Test
    public void unpaidSmsGrantsNothing() {
        meet(8);
        assertEquals(-20, BattleScreen.command);
        // Without payment the shop's step ends at 3 and the badges stay at the starting 10.
        key(DOWN);
        key(FIRE);
        frames(3);
        assertEquals(3, smsStep());
        assertEquals(10, game().badges);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        assertEquals(-10, BattleScreen.command);
    }

    @Test
    public void paidSmsGrantsAndSaves() {
        Connection.paid = true;
        meet(8);
        key(DOWN);
        key(FIRE);
        // Forty frames let the purchase finish: 10 more badges, and status[0] back to 0 after the
        // save.
        frames(40);
        assertEquals(20, game().badges);
        assertEquals("The purchase saves the game", 0, game().status[0]);
        // The second offer is started directly rather than through the menu; it sets the genuine
        // flag and adds 5 badges.
        SmsShop.getInstance(game()).start(2, false);
        key(FIRE);
        frames(40);
        assertEquals("The genuine flag opens the maps past the trial", 10, game().profile[6]);
        assertEquals(25, game().badges);
    }

    private static int smsStep() {
        // Reads SmsShop's private step by reflection; any reflective failure becomes unchecked so
        // callers need no throws clause.
        try {
            java.lang.reflect.Field f = SmsShop.class.getDeclaredField("step");
            f.setAccessible(true);
            return f.getByte(SmsShop.getInstance(game()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
