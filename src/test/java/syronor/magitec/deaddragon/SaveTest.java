/*
 * Checks that saving, loading and resuming keep the player's progress, driving the game through
 * GameDriver and reading the live BattleScreen's fields. The static helpers build on each other:
 * titleMenu boots to the title menu, field goes on to a new game's town, menuRow opens the field
 * menu's save or load list, and save writes slot 1. Tests change fields directly, save, close the
 * driver and boot a second one, which reads the slots back from the file the first left behind.
 * Each test closes its first driver before booting the next.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Saving, loading and resuming: the field menu's save and load, the title's load and resume, the auto-saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveTest {

    /**
     * Steps one frame at a time until done holds or limit frames pass, then fails with the current
     * mode as the message if it still does not hold. A limit of 0 only checks the condition once.
     */
    static void await(GameDriver game, BooleanSupplier done, int limit) throws InterruptedException {
        for (int i = 0; i < limit && !done.getAsBoolean(); i++)
            game.frames(1);
        assertTrue(game.mode(), done.getAsBoolean());
    }

    /** Boots (again, when the save file is there) to the title menu. */
    static GameDriver titleMenu() throws InterruptedException {
        GameDriver game = new GameDriver(false);
        // Either state 18 or state 1 may come first after boot, so it waits for both, for at most
        // 200 frames.
        await(game, () -> game.screen.state[0] == 18 || game.screen.state[0] == 1, 200);
        // Only when state 18 shows does it need the extra 60 frames, a tap and up to 100 frames to
        // reach state 1.
        if (game.screen.state[0] == 18)
            game.frames(60).tap(400, 300).until(1, 100);
        // The frames after it let the game thread finish reading the slots' summaries.
        game.frames(32).tap(400, 300).frames(2).tap(400, 300).until(2, 20).frames(2);
        return game;
    }

    /** A new game past its prologue, on the town with the first event's message closed. */
    static GameDriver field() throws InterruptedException {
        GameDriver game = titleMenu();
        // DPAD_CENTER on the title menu starts the game. It then waits at most 10 frames for state
        // 3 with state[1] 1.
        game.key("DPAD_CENTER");
        await(game, () -> game.screen.state[0] == 3 && game.screen.state[1] == 1, 10);
        // SOFT_LEFT goes past the prologue to the message (phase 3) that the tap closes, after
        // which state 4 with phase 0 is the field.
        game.key("SOFT_LEFT");
        await(game, () -> game.screen.phase == 3, 100);
        game.tap(400, 300);
        await(game, () -> game.screen.state[0] == 4 && game.screen.phase == 0, 50);
        return game;
    }

    /** Opens the field menu and taps its row 7 (save, y 327) or 8 (load, y 400), scrolled into view. */
    static void menuRow(GameDriver game, int y) throws InterruptedException {
        // The tap at (90, 30) opens the field menu, which state[1] 1 confirms.
        game.tap(90, 30);
        assertEquals(1, game.screen.state[1]);
        // The list isn't dragged here: the test scrolls it as a drag would.
        game.screen.panels[game.screen.activePanel].setScrollY(168);
        // The scroll is set before the two frames, so the tap lands on the scrolled rows at y 327
        // or 400.
        game.frames(2).tap(126, y);
    }

    /** Saves from the field menu to slot 1 (index 0) with yes. */
    static void save(GameDriver game) throws InterruptedException {
        menuRow(game, 327);
        // state[2] 8 is the save list. Slot 1 at y 136 asks to confirm (state[3] 1), and yes at
        // (300, 297) writes it (state[3] 2).
        assertEquals(8, game.screen.state[2]);
        game.tap(400, 136);
        assertEquals(1, game.screen.state[3]);
        game.tap(300, 297);
        assertEquals(2, game.screen.state[3]);
    }

    @Test
    public void aSaveFromTheFieldMenuIsListedAndOutlivesARestart() throws Exception {
        GameDriver game = field();
        // gold2 is set before saving, so both the slot's summary and the reloaded game can be
        // checked against 1234.
        game.screen.gold2 = 1234;
        save(game);
        BattleScreen s = game.screen;
        // Row 0 of charStats is slot 1's summary: column 21 shows the saved gold2, and
        // labelRows[0][1] is its place label.
        assertEquals(1234, s.charStats[0][21]);
        assertEquals(s.itemNames[15][1], s.labelRows[0][1]);
        // After a save, leaving the list opens the store page when the menu cursor is on row 6.
        game.tap(400, 300);
        assertEquals(0, s.state[3]);
        // The cursor is set directly to row 6 before the tap at (30, 270) leaves the list.
        s.cursors[1][0] = 6;
        game.tap(30, 270);
        Intent store = shadowOf(game.controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=syronor.magitec.deaddragon", store.getData().toString());
        game.close();

        // The second boot finds the file, so the summaries must come back from disk with the same
        // gold and label.
        GameDriver again = titleMenu();
        again.key("DPAD_CENTER");
        s = again.screen;
        assertEquals(1, s.state[1]);
        assertEquals(1234, s.charStats[0][21]);
        assertEquals(s.itemNames[15][1], s.labelRows[0][1]);
        // y 406 is an empty slot, which leaves state[2] at -1.
        again.tap(400, 406);
        assertEquals("an empty slot is refused", -1, s.state[2]);
        // Slot 1 and then yes loads it. State 4 is the field, where stats[1], the place, must be 1
        // as saved.
        again.tap(400, 136).tap(300, 297);
        again.until(4, 30);
        assertEquals(1234, s.gold2);
        assertEquals(1, s.stats[1]);
        again.close();
    }

    @Test
    public void loadingFromTheFieldMenuBringsBackTheSavedGame() throws Exception {
        GameDriver game = field();
        BattleScreen s = game.screen;
        save(game);
        game.tap(400, 300).tap(30, 270);
        // Each value is read after the save and then changed, so the load must restore all five:
        // gold, flag 300, an item count, a unit stat and the first object's x.
        int items = s.itemTable2[0][1];
        short x = s.objects[0][2];
        s.gold2 = 9;
        s.setFlagBit(300, true);
        s.itemTable2[0][1] = 50;
        s.unitStats2[1][20] = 1;
        s.objects[0][2] += 32;
        menuRow(game, 400);
        // state[2] 9 is the load list. Slot 2 at y 271 is empty, so state[3] stays 0.
        assertEquals(9, s.state[2]);
        game.tap(400, 271);
        assertEquals("an empty slot is refused", 0, s.state[3]);
        game.tap(400, 136).tap(300, 297);
        await(game, () -> s.state[1] == 0, 30);
        // Gold is 500 and not 9 because the save came before gold2 was changed; 500 is also what
        // the resume test finds for a new game.
        assertEquals(500, s.gold2);
        assertFalse(s.hasFlag(300));
        assertEquals(items, s.itemTable2[0][1]);
        assertEquals(0, s.unitStats2[1][20]);
        assertEquals(x, s.objects[0][2]);
        assertEquals(1, s.stats[1]);
        game.close();
    }

    @Test
    public void theTitlesLoadListGoesBackByItsButtonAndLoadsOntoTheFieldWithoutIt() throws Exception {
        GameDriver game = field();
        save(game);
        game.close();

        GameDriver again = titleMenu();
        BattleScreen s = again.screen;
        // On the title menu, y 327 opens the load list (state[1] 1) with menu button 3, at (30,
        // 270), as its BACK.
        again.tap(400, 327);
        assertEquals(1, s.state[1]);
        again.tap(30, 270);
        assertEquals("BACK leaves the list", -1, s.state[1]);
        assertFalse("and is not on the title menu", s.menuWindow.getElement(3).isActive());
        // Reopening the list and loading slot 1 must reach the field with button 3 off and button
        // 2 on.
        again.tap(400, 327).tap(400, 136).tap(300, 297);
        again.until(4, 30);
        assertFalse("no BACK on the field", s.menuWindow.getElement(3).isActive());
        assertTrue("the control-mode button", s.menuWindow.getElement(2).isActive());
        again.close();
    }

    @Test
    public void theTitleResumesTheAutoSaveOfTheLastEvent() throws Exception {
        GameDriver game = field();
        // The game is only started and closed; the auto-save its first event wrote is what the
        // next boot resumes.
        game.close();

        GameDriver again = titleMenu();
        BattleScreen s = again.screen;
        // A positive charStats[3][0] shows that record 3 holds a summary.
        assertTrue(s.charStats[3][0] > 0);
        // y 231 opens state 17, and (340, 300) confirms, loading the field with 500 gold at place
        // 1.
        again.tap(400, 231);
        assertEquals(17, s.state[0]);
        again.tap(340, 300);
        again.until(4, 30);
        assertEquals(500, s.gold2);
        assertEquals(1, s.stats[1]);
        again.close();
    }

    @Test
    public void aRandomBattleAutoSavesOnLeavingItsResultsAndAScriptedOneDoesNot() throws Exception {
        GameDriver game = field();
        BattleScreen s = game.screen;
        // The fighter's event (16) is the one a script battle's results hand the field back to.
        s.setState(2, 16);
        // Mode 1 runs first, then mode 0; each pass sets the results' last page through fields and
        // presses confirm.
        for (int mode = 1; mode >= 0; mode--) {
            // The results' last page, as a won battle leaves it, with nothing dropped.
            java.util.Arrays.fill(s.cursorLeft, (short) -1);
            s.battleMode = (byte) mode;
            // Mode 1 sets 8 and expects column 18 of record 3 still 0; mode 0 sets 7 and finds 7.
            // So only battleMode 0, the random battle, writes record 3 on leaving.
            s.buffer[2] = (byte) (7 + mode);
            s.state[1] = 3;
            s.state[0] = 6;
            game.frames(2).key("DPAD_CENTER");
            assertEquals(4, s.state[0]);
            // readRecord(3, true) reloads record 3 into charStats[3], so the write can be seen.
            s.readRecord(3, true);
            assertEquals(mode == 0 ? 7 : 0, s.charStats[3][18]);
        }
        game.close();
    }

    @Test
    public void theListsReadBackWhatTheSaveShowed() throws Exception {
        GameDriver game = titleMenu();
        BattleScreen s = game.screen;
        // Place 1 and place 162 are checked, the latter with autoBattle on. buildSaveRecord(1)
        // fills slot 1's summary row, and readRecord must give back columns 1 to 19 and 21 and the
        // label.
        for (int place : new int[] {1, 162}) {
            s.stats[1] = (short) place;
            s.gold2 = 4321;
            s.buffer[0] = 5;
            s.buffer[1] = 6;
            s.buffer[2] = 7;
            s.autoBattle = place == 162;
            s.buildSaveRecord(1);
            int[] shown = s.charStats[1].clone();
            String label = s.labelRows[1][1];
            s.readRecord(1, true);
            for (int column : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21})
                assertEquals("column " + column, shown[column], s.charStats[1][column]);
            assertEquals(label, s.labelRows[1][1]);
        }
        // After the loop, the label is that of place 162.
        assertEquals(s.strings[128], s.labelRows[1][1]);
        game.close();
    }
}
