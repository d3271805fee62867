/*
 * Runs the ending's stages from a field save: a credits NPC is given the event under test, then
 * the credits, the epilogue crawl, the ending fade and the cleared-game screen run, each checked
 * by its state, phase and timers. The tests skip long waits by writing timers and indexes. The
 * last test builds a cleared-game record by hand and loads it from the title, to check what New
 * Game+ keeps and resets.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static syronor.magitec.deaddragon.SaveTest.await;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The ending: credits, epilogue crawl, fade, the cleared-game save and New Game+. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EndingTest {

    /** On the town, the player walks up to the credits NPC (row 17), talks and closes its first message; it runs the given event. */
    static GameDriver talk(int event) throws InterruptedException {
        // The NPC's entry 22 holds the event number, so the same walk can run any event.
        GameDriver game = SaveTest.field();
        BattleScreen s = game.screen;
        s.objects[17][22] = (short) event;
        // Eight steps up, then nine to the right, bring the player next to the NPC.
        for (int i = 0; i < 17; i++)
            game.key(i < 8 ? "DPAD_UP" : "DPAD_RIGHT");
        game.frames(10).key("DPAD_CENTER");
        // Phase 3 is the NPC's first message; the returned driver has already tapped it closed.
        await(game, () -> s.phase == 3, 30);
        return game.tap(400, 300);
    }

    @Test
    public void theCreditsRollThenTheirClosingEventRuns() throws Exception {
        GameDriver game = talk(18);
        BattleScreen s = game.screen;
        await(game, () -> s.phase == 4, 10);
        // The tap picks the choice shown in phase 4, which starts the credits, phase 15.
        game.tap(400, 112);
        assertEquals(15, s.phase);
        assertEquals(-1, s.actingEvent);
        // No entry shows for 45 frames; the next entry comes 101 frames later.
        game.frames(45);
        assertEquals(0, s.actingEvent);
        game.frames(101);
        assertEquals(1, s.actingEvent);
        // Two points far apart share a colour, so the background covers the whole screen.
        assertEquals("the credits' background fills the screen", game.display.getPixel(260, 200), game.display.getPixel(600, 440));
        // The test skips to the last entries rather than sit through all of them.
        s.actingEvent = 17;
        await(game, () -> s.phase == 3, 110);
        game.tap(400, 300);
        assertEquals("the closing event starts the epilogue", 3, s.state[0]);
        game.close();
    }

    @Test
    public void theEpilogueCrawlRunsOnToItsClosingEvent() throws Exception {
        GameDriver game = talk(100);
        BattleScreen s = game.screen;
        assertEquals(3, s.state[0]);
        // state[1] 1 is the crawl; adjustTimer grows as the text rises.
        await(game, () -> s.state[1] == 1, 20);
        int timer = s.adjustTimer;
        game.frames(20);
        assertTrue("the text rises", s.adjustTimer > timer);
        // The first SOFT_LEFT goes to stage 2, and a second one after 16 frames ends the crawl.
        game.key("SOFT_LEFT");
        assertEquals(2, s.state[1]);
        game.frames(16).key("SOFT_LEFT");
        await(game, () -> s.state[0] == 4 && s.phase == 3, 20);
        game.tap(400, 300);
        assertEquals("event 30 goes on to the ending fade", 9, s.state[0]);
        game.close();
    }

    @Test
    public void theEndingFadeRunsFasterOnConfirmIntoTheClearedGameScreen() throws Exception {
        GameDriver game = talk(30);
        BattleScreen s = game.screen;
        assertEquals(9, s.state[0]);
        int timer = s.adjustTimer;
        game.frames(10);
        // Without a key, the timer grows by one each frame.
        assertEquals(timer + 10, s.adjustTimer);
        assertEquals("the fade covers the screen", game.display.getPixel(10, 10), game.display.getPixel(700, 330));
        timer = s.adjustTimer;
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.frames(10);
        // Four per frame would be 40 over ten frames; 36 leaves slack for the frame in which the
        // key arrives.
        assertTrue("confirm held runs it four times as fast", s.adjustTimer >= timer + 36);
        game.until(11, 200);
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        game.frames(2);
        assertEquals(0, s.state[1]);
        // Opaque black here would mean the background was not drawn.
        assertNotEquals("the screen's tiled background", 0xFF000000, game.display.getPixel(40, 200));
        game.close();
    }

    @Test
    public void theClearedGameIsSavedToASlotThenTheGameReturnsToTheTitle() throws Exception {
        GameDriver game = talk(30);
        BattleScreen s = game.screen;
        // The test skips the fade's 560 frames.
        s.adjustTimer = 560;
        game.until(11, 5);
        // Two text pages, then the slot list.
        game.tap(400, 300);
        assertEquals(0, s.state[1]);
        game.tap(400, 300);
        assertEquals(2, s.state[1]);
        game.tap(400, 136);
        assertEquals(3, s.state[1]);
        // The tap picks slot 0 in the list; state[1] 4 shows that it was saved.
        game.tap(300, 297);
        assertEquals(4, s.state[1]);
        assertEquals(s.strings[128], s.labelRows[0][1]);
        // The slot is read back from storage, so the label shows what was actually written.
        s.readRecord(0, true);
        assertEquals("the slot holds the cleared game", s.strings[128], s.labelRows[0][1]);
        game.tap(400, 300);
        assertEquals(2, s.state[1]);
        // The corner tap leaves the slot list, and the next tap ends at the title, state 1.
        game.tap(90, 30);
        assertEquals(5, s.state[1]);
        game.tap(300, 297);
        assertEquals(1, s.state[0]);
        game.close();
    }

    @Test
    public void loadingTheClearedGameStartsNewGamePlus() throws Exception {
        GameDriver game = SaveTest.titleMenu();
        BattleScreen s = game.screen;
        // A cleared game as the cleared-game screen writes it: place 162.
        int[] flags = {209, 210, 469, 470, 751, 752, 871, 872};
        for (int flag : flags)
            s.setFlagBit(flag, true);
        // The town's script has placed the player once (its flag 1500, which New Game+ keeps).
        s.setFlagBit(1500, true);
        s.itemTable2[50][0] = 15;
        s.itemTable2[50][1] = 7;
        s.itemTable2[51][0] = 20;
        s.itemTable2[51][1] = 4;
        // Slot value 14 counts clears: 2 here, 3 once this game is loaded.
        s.setSlotValue(14, 2);
        s.stats[1] = 162;
        // The state is written as record 0, the slot that the title's load then picks.
        s.buildSaveRecord(0);

        game.tap(400, 279);
        assertEquals(1, s.state[1]);
        // The taps choose slot 0 and confirm, and the game starts at the crawl, state 3.
        game.tap(400, 136).tap(300, 297);
        game.until(3, 30);
        assertFalse("no BACK on the crawl", s.menuWindow.getElement(3).isActive());
        boolean[] kept = {false, true, true, false, false, true, true, false};
        for (int i = 0; i < flags.length; i++)
            assertEquals("flag " + flags[i], kept[i], s.hasFlag(flags[i]));
        assertEquals("a point-shop item stays", 7, s.itemTable2[50][1]);
        // Row 51's count is cleared, while row 50's 7 is kept.
        assertEquals(0, s.itemTable2[51][1]);
        assertEquals("the clear is counted", 3, s.getStatValue(14));
        assertTrue(s.autoBattle);
        assertEquals("the leader alone is in the party", 1, s.partySize);
        assertEquals(1, s.unitStats2[0][20]);
        await(game, () -> s.state[1] == 1, 10);
        game.key("SOFT_LEFT");
        await(game, () -> s.state[0] == 4 && s.phase == 3, 60);
        assertEquals("the prologue's event runs", 1, s.stats[1]);
        // Positions are in pixels, 16 to a tile, so tile (11, 14) is at (176, 224).
        assertEquals("the player is on the town's start tile", 11 * 16, s.objects[0][2]);
        assertEquals(14 * 16, s.objects[0][3]);
        game.close();
    }
}
