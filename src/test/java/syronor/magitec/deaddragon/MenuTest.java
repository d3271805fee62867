/*
 * Opens the field menu with the menu key or the top-left button and steers it only by taps at
 * fixed screen coordinates, checking each step through BattleScreen's state array. Judging by the
 * assertions, state[1] marks the menu as open, state[2] is the chosen entry, state[3] is the step
 * inside it, and state[0] reads 1 once back at the title. Each test starts from field(), which
 * disables random encounters, and the @After hook closes whatever driver the test created. The
 * menu tests change inventory, stats and flags directly before each tap so that the outcome can be
 * predicted.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The field menu. Taps are view pixels on the 800 by 480 screen: a layout unit is 1.5
 * pixels, and the playfield starts 27 units in. Inside the menu only the menu and back keys count,
 * so everything else is a tap, as on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {

    /**
     * Stays null when a test fails before creating its driver, which is why close() checks it
     * before closing.
     */
    GameDriver game;
    BattleScreen s;

    @After
    public void close() {
        if (game != null)
            game.close();
    }

    /**
     * A new game standing in the town with the opening event's message closed (SaveTest.field()).
     * Random encounters are switched off (configBytes[11], which the new game has set).
     */
    void field() throws Exception {
        game = SaveTest.field();
        s = game.screen;
        // Written after the save has loaded so that no encounter can interrupt the menu taps.
        s.configBytes[11] = 0;
        game.frames(5);
    }

    /** Opens the menu with the menu key and taps row 0..4 of its list. */
    void row(int row) throws Exception {
        // Rows are 63 px apart from y 138, so row 0 is at 138 and row 4 at 390.
        game.key("MENU").frames(5).tap(150, 138 + 63 * row).frames(5);
    }

    /** Opens the menu, drags its list to the bottom and taps row 5..8. */
    void lowRow(int row) throws Exception {
        // The drag lifts the list 250 px; the rows then start at y 214, so row 5 is at 214 and row
        // 8 at 403.
        game.key("MENU").frames(5).drag(300, 400, 300, 150).frames(5).tap(150, 214 + 63 * (row - 5)).frames(5);
    }

    void tap(int x, int y) throws Exception {
        game.tap(x, y).frames(5);
    }

    /**
     * Fixed tap targets: the yes and no buttons of a question, the back button, and the first
     * member in a member list.
     */
    static final int[] YES = {300, 297};
    static final int[] NO = {500, 297};
    static final int[] BACK = {30, 270};
    static final int[] MEMBER0 = {250, 195};

    @Test
    public void theMenuOpensFromTheTopLeftButtonAndBackClosesIt() throws Exception {
        field();
        // Tapping the top-left button opens the menu at its top level (state[2] 0); after BACK,
        // the menu key opens it again.
        tap(90, 30);
        assertEquals(1, s.state[1]);
        assertEquals(0, s.state[2]);
        tap(BACK[0], BACK[1]);
        assertEquals(0, s.state[1]);
        game.key("MENU").frames(5);
        assertEquals(1, s.state[1]);
    }

    @Test
    public void itemsHealAMemberThenTheDragonAndTheWarpWorkOnTheWorldMap() throws Exception {
        field();
        // A new game holds 5 of item 0 (a heal) and 3 of item 12; the list rows are 0, 12, 32, 43.
        s.itemTable2[32][1] = 1;
        s.itemTable2[43][1] = 2;
        s.itemTable2[193][1] = 1;
        row(0);
        assertEquals(1, s.state[2]);
        tap(300, 202);
        assertEquals("item 0 asks yes or no first", 10, s.state[3]);
        tap(YES[0], YES[1]);
        assertEquals("then a member is picked", 2, s.state[3]);
        tap(MEMBER0[0], MEMBER0[1]);
        // Member 0 starts at full HP, so the heal is refused and the count of item 0 stays at 5.
        assertEquals("at full HP nothing happens and nothing is used", 5, s.itemTable2[0][1]);
        s.unitStats2[0][29] = 5;
        tap(MEMBER0[0], MEMBER0[1]);
        // From HP 5 the heal adds effectValues[0] and uses up one item, leaving 4.
        assertEquals(5 + s.effectValues[0], s.unitStats2[0][29]);
        assertEquals(4, s.itemTable2[0][1]);
        tap(BACK[0], BACK[1]);
        tap(300, 268);
        tap(YES[0], YES[1]);
        assertEquals("item 32 takes effect at once", 300, s.attackBonus);
        assertEquals(0, s.itemTable2[32][1]);
        tap(400, 240);
        tap(BACK[0], BACK[1]);
        tap(BACK[0], BACK[1]);
        assertEquals(0, s.state[1]);

        // Object 20 is the town's exit: touching it runs its event, to the world map.
        s.pendingTouchObject = 20;
        game.frames(20);
        s.phase = 0;
        assertEquals(0, s.stats[1]);
        row(0);
        tap(684, 400);
        // indexMap[0] is the first row shown in the list, so it maps back to item 193 in
        // itemTable2.
        assertEquals("the fifth tab lists item 193", 193, s.itemTable2[s.indexMap[0]][0]);
        tap(300, 202);
        assertEquals("the dragon closes the menu", 0, s.state[1]);
        assertTrue("and mounts it", s.blocked);
        // The lift (chapter 2 to 24) holds the field's input for 11 frames.
        game.frames(15);

        row(0);
        tap(300, 268);
        assertEquals("item 43 shows the visited places", 5, s.state[3]);
        tap(400, 246);
        // Picking place 0 from item 43 warps to the town, uses one of the two copies and leaves
        // blocked false.
        game.frames(10);
        assertEquals("the town, place 0", 1, s.stats[1]);
        assertEquals(1, s.itemTable2[43][1]);
        assertTrue(!s.blocked);
    }

    @Test
    public void skillsRefuseADownedCasterAndAHealPaysItsMp() throws Exception {
        field();
        // Gives member 0 skill 28 in the list the skills screen reads, then downs the member (HP
        // 0) to check the refusal.
        s.actionPlan[0][2][0] = 28;
        s.unitStats2[0][29] = 0;
        row(1);
        tap(600, 150);
        assertEquals("a downed caster is refused", 0, s.state[3]);
        s.unitStats2[0][29] = 5;
        tap(600, 150);
        assertEquals(2, s.state[3]);
        tap(292, 266);
        tap(560, 226);
        assertEquals(7, s.state[3]);
        tap(YES[0], YES[1]);
        assertEquals(6, s.state[3]);
        tap(MEMBER0[0], MEMBER0[1]);
        assertTrue(s.unitStats2[0][29] > 5);
        // MP in field 30 falls from 20 by calcStat(0, 28), the heal's cost.
        assertEquals(20 - s.calcStat(0, 28), s.unitStats2[0][30]);
    }

    @Test
    public void growthSpendsPointsRaisesTheStatAndTeachesClassSkills() throws Exception {
        field();
        // A pool of 100 points; one spend costs monsterTable[0][0], raises skillLevels[6] to 1 and
        // attack (field 4) by 1.
        s.skillLevels[12] = 100;
        int attack = s.unitStats2[0][4];
        row(2);
        tap(600, 150);
        assertEquals(1, s.state[3]);
        tap(230, 268);
        assertEquals(2, s.state[3]);
        tap(YES[0], YES[1]);
        game.frames(30);
        assertEquals(1, s.state[3]);
        assertEquals(100 - s.monsterTable[0][0], s.skillLevels[12]);
        assertEquals(1, s.skillLevels[6]);
        assertEquals("a class 0 skill is learned", 0, s.actionPlan[0][0][0]);
        tap(230, 268);
        // A second tap on the track asks again (state[3] 2), and NO takes it back to the list
        // without spending.
        assertEquals("the tracks take a second spend", 2, s.state[3]);
        tap(NO[0], NO[1]);
        assertEquals(1, s.state[3]);
        tap(BACK[0], BACK[1]);
        assertEquals(0, s.state[2]);
        assertEquals(attack + 1, s.unitStats2[0][4]);
    }

    @Test
    public void equipFitsThePreviewedCandidateAndAutoEquipPicksTheBest() throws Exception {
        field();
        // Two spare weapons, items 45 and 46, so slot 0 has candidates to preview and auto-equip
        // has a choice.
        s.itemTable2[45][1] = 1;
        s.itemTable2[46][1] = 1;
        int attack = s.unitStats2[0][4];
        short worn = s.baseStats2[0][0];
        row(3);
        tap(600, 150);
        assertEquals(1, s.state[3]);
        tap(260, 214);
        assertEquals("slot 0 lists its candidates", 2, s.state[3]);
        tap(590, 270);
        short fitted = s.baseStats2[0][0];
        assertEquals(1, s.state[3]);
        assertEquals(s.itemTable2[s.indexMap[1]][0], fitted);
        // Attack changes by the difference between the two items' itemData field 2, and the
        // removed item goes back to the inventory with a count of 1.
        assertEquals(attack + s.itemData[fitted][2] - s.itemData[worn][2], s.unitStats2[0][4]);
        assertEquals(1, s.itemTable2[worn][1]);
        // Auto-equip fits item 46, taking the last copy out of the inventory.
        tap(723, 444);
        assertEquals(46, s.baseStats2[0][0]);
        assertEquals(0, s.itemTable2[46][1]);
    }

    @Test
    public void statusPagesStepThroughTheMembers() throws Exception {
        field();
        // Member 1 must have joined for the status pages to step to a second member; the two side
        // taps move cursors[8][0] forward and back.
        s.unitStats2[1][20] = 1;
        row(4);
        tap(600, 150);
        assertEquals(1, s.state[3]);
        tap(33, 390);
        assertEquals(1, s.cursors[8][0]);
        tap(33, 140);
        assertEquals(0, s.cursors[8][0]);
    }

    @Test
    public void formationWaitsForFlag876ThenSwapsAndSetsAPanel() throws Exception {
        field();
        // Member 1 joins so there is someone to swap with, and item 181 is held so the panel slot
        // has something to place.
        s.unitStats2[1][20] = 1;
        s.itemTable2[181][1] = 1;
        lowRow(5);
        assertEquals("refused before flag 876", 0, s.state[2]);
        s.setFlagBit(876, true);
        // With flag 876 set, the same row, still on screen, now opens the formation page (state[2]
        // 6).
        tap(150, 214);
        assertEquals(6, s.state[2]);
        tap(225, 202);
        tap(225, 160);
        tap(225, 260);
        assertEquals("member 1 leads", 1, s.unitStats2[0][19]);
        tap(BACK[0], BACK[1]);
        // The panel step ends with equipment[0] at 0 and item 181 used up.
        tap(225, 319);
        assertEquals(5, s.state[3]);
        tap(170, 222);
        tap(595, 265);
        assertEquals(0, s.equipment[0]);
        assertEquals(0, s.itemTable2[181][1]);
    }

    @Test
    public void systemOpensConfigChaptersAndHelpThenReturnsToTheTitle() throws Exception {
        field();
        // The system page is entry 7; its buttons sit 93 px apart, at y 132, 225, 318 and 411.
        lowRow(6);
        assertEquals(7, s.state[2]);
        tap(195, 132);
        assertEquals("config", 12, s.state[2]);
        tap(BACK[0], BACK[1]);
        tap(195, 225);
        assertEquals("chapters", 13, s.state[2]);
        tap(BACK[0], BACK[1]);
        tap(195, 318);
        assertEquals("help", 14, s.state[2]);
        tap(160, 193);
        assertEquals("its second tab", 1, s.cursors[2][0]);
        tap(BACK[0], BACK[1]);
        assertEquals(7, s.state[2]);
        tap(195, 411);
        assertEquals(16, s.state[2]);
        // Confirming the return to the title, then 20 frames, puts state[0] back at 1.
        tap(YES[0], YES[1]);
        game.frames(20);
        assertEquals(1, s.state[0]);
    }

    @Test
    public void reviveItemsRaiseOnlyADownedMemberByTheirShareOfMaxHp() throws Exception {
        // Builds its own driver and stops at mode 18, so applyPartyEffect is called directly with
        // no menu involved.
        game = new GameDriver(false);
        s = game.screen;
        game.until(18, 100);
        s.unitStats2[0][29] = 0;
        for (short item = 12; item <= 14; item++) {
            s.unitStats2[0][29] = 0;
            s.animDone = false;
            s.applyPartyEffect((byte) 0, item);
            assertTrue(s.animDone);
            assertTrue(s.unitStats2[0][29] > 0);
            // A revive restores effectValues[item] percent of max HP (field 2): for example, 50
            // percent of a 60 max gives 30.
            assertEquals(s.effectValues[item] * s.unitStats2[0][2] / 100, s.unitStats2[0][29]);
        }
        // The final assertion also needs the item-14 revive in the loop to have restored full HP,
        // since nothing else changes HP before it.
        s.animDone = false;
        s.applyPartyEffect((byte) 0, (short) 12);
        assertTrue("a standing member is left alone", !s.animDone);
        assertEquals(s.unitStats2[0][2], s.unitStats2[0][29]);
    }
}
