/*
 * Plays battles from a new game in the town, through GameDriver's taps and frames, and checks that
 * state[0] goes from 5 (battle) to 6 (result) and back to 4 (field), or to the title after a loss.
 * The helpers share the fields game and s, so randomBattle, or a test's own setup, must run before
 * any of them. Tests force the outcome by writing the screen's unit tables before they touch a
 * command. They then check gold, experience, items, the save file and the drawn pixels, and each
 * test closes its driver.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import engine.lib.core.SaveFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Battle (state 5) and its result (state 6): fight, win, lose or escape, and the battle settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleTest {

    /**
     * The driver of the running test; s is its screen, kept as a shortcut for the many table
     * reads.
     */
    GameDriver game;
    BattleScreen s;

    /**
     * A new game in the town (SaveTest.field()); the step counter's encounter is set (group 0:
     * three of enemy 0).
     */
    void randomBattle() throws Exception {
        game = SaveTest.field();
        s = game.screen;
        s.encounterIndex = 0;
        // Frames run until state[0] is 5, the battle.
        game.until(5, 100);
        commands();
    }

    /** Frames until a member's command panel is open, or the battle is over. */
    void commands() throws Exception {
        // The frame limit of 1500 ends the wait in a battle that stalls, and leaving state 5 ends
        // it once the battle is over.
        for (int i = 0; i < 1500 && s.state[0] == 5 && !(s.stateBytes[0] == 2 && s.stateBytes[1] == 0); i++)
            game.frames(1);
    }

    void touch(HudElement e) throws Exception {
        // Offsets and sizes are base units; multiplying by scale * scaleY and dividing by 10000
        // gives pixels, plus the screen's offset. For example, with both scales at 100, an element
        // at x 100 and 40 wide is tapped at offsetX + 120.
        int f = s.scale * s.scaleY;
        game.tap(s.offsetX + (e.getOffsetX() + e.getWidth() / 2) * f / 10000, s.offsetY + (e.getOffsetY() + e.getHeight() / 2) * f / 10000);
    }

    void command(int i) throws Exception {
        // Panel 1 is the command panel; these tests use 0 to attack, 1 to defend and 5 to escape.
        touch(s.panels[1].getElement(i));
    }

    int firstEnemy() {
        // Enemies follow the party in the unit tables, so the search starts at partySize; a unit
        // with entry 45 above 0 still stands, and -1 means none does.
        for (int e = s.partySize; e < s.unitCount; e++)
            if (s.unitStats3[e][45] > 0)
                return e;
        return -1;
    }

    /** Attacks the first standing enemy, round after round, until the battle is over. */
    void attackUntilOver() throws Exception {
        // At most 30 rounds, and only while the command panel is up; panel 4 holds one target
        // element per unit index.
        for (int round = 0; round < 30 && s.state[0] == 5 && s.stateBytes[0] == 2; round++) {
            command(0);
            touch(s.panels[4].getElement(firstEnemy()));
            commands();
        }
    }

    /** Percent of a 40-pixel grid over the screen that is drawn black (the town's floor is not). */
    int black() {
        int n = 0;
        // Sample points start 20 pixels in and step by 40, one point in the middle of each grid
        // cell.
        for (int y = 20; y < GameDriver.HEIGHT; y += 40)
            for (int x = 20; x < GameDriver.WIDTH; x += 40)
                if (game.display.getPixel(x, y) == Color.BLACK)
                    n++;
        // The divisor is the point count: an 800 by 480 display gives 12 rows of 20, so 240
        // points, and 24 black ones read as 10.
        return n * 100 / (GameDriver.HEIGHT / 40 * GameDriver.WIDTH / 40);
    }

    /** Wins the battle with a hit on its last enemy and taps through the result screen. */
    void win() throws Exception {
        // One enemy is left with 1 and the rest with 0, so the first hit ends the battle.
        s.unitStats3[s.partySize][45] = 1;
        for (int e = s.partySize + 1; e < s.unitCount; e++)
            s.unitStats3[e][45] = 0;
        attackUntilOver();
        // Taps at the screen's centre move through the battle's closing messages, then through the
        // result screen.
        for (int i = 0; i < 200 && s.state[0] == 5; i++)
            game.tap(400, 240);
        for (int i = 0; i < 20 && s.state[0] == 6; i++)
            game.tap(400, 240);
        game.frames(10);
    }

    /**
     * Counts the frames the battle spends in step 3, 3, step, up to 300.
     */
    int frames(int step) throws Exception {
        int n = 0;
        for (; n < 300 && s.stateBytes[0] == 3 && s.stateBytes[1] == 3 && s.stateBytes[2] == step; n++)
            game.frames(1);
        return n;
    }

    @Test
    public void fightAMemberAttacksTheEnemyTouchedThenDefendsAndTimedStatusesRunOut() throws Exception {
        randomBattle();
        // Mode 0 is the random battle.
        assertEquals(0, s.battleMode);
        // A raised attack for two rounds: setStatusTimer keeps one round after this one. The
        // enemies only attack or defend, so no cast of theirs lowers it first.
        for (int e = s.partySize; e < s.unitCount; e++)
            s.unitStats3[e][34] = 0;
        // The status's timer is set while member 0's command panel is already open.
        s.setStatusTimer(0, 0, 150, 2, false);
        int target = s.partySize + 1;
        command(0);
        // Attack does not act at once: it opens the target pick, stateBytes[1] 3.
        assertEquals("attack: target pick", 3, s.stateBytes[1]);
        touch(s.panels[4].getElement(target));
        assertEquals(0, s.actionTable2[0][0]);
        assertEquals(target, s.targetLists[0][0]);
        commands();
        // Either result passes: the target's 30 fell, or damageResult is negative.
        assertTrue("hit or missed", s.unitStats3[target][45] < 30 || s.damageResult[target] < 0);
        // After one round bit 0x1000 is still set; after the next round it is cleared and entry 56
        // is back to 100.
        assertEquals(0x1000, s.unitStats3[0][48] & 0x1000);
        command(1);
        assertEquals("defend", 1, s.actionTable2[0][0]);
        commands();
        assertEquals(0, s.unitStats3[0][48] & 0x1000);
        assertEquals(100, s.unitStats3[0][56]);
        // Escape is refused in a script battle; the command panel stays.
        s.battleMode = 1;
        command(5);
        assertEquals(2, s.stateBytes[0]);
        assertEquals(0, s.stateBytes[1]);
        game.close();
    }

    @Test
    public void winTheResultPaysOverFramesThenAllAtOnceListsTheDropsAndSavesOnTheField() throws Exception {
        randomBattle();
        int gold = s.gold2;
        // Clamped to 0, so a negative count counts as no potions held.
        int potions = Math.max(0, s.findMappedValue(0));
        // Two enemies are down already, the third falls to one hit: all three are settled at once.
        s.unitStats3[s.partySize][45] = 1;
        s.unitStats3[s.partySize + 1][45] = 0;
        s.unitStats3[s.partySize + 2][45] = 0;
        attackUntilOver();
        for (int i = 0; i < 200 && s.state[0] == 5; i++)
            game.tap(400, 240);
        assertEquals(6, s.state[0]);
        // Gold still to pay plus gold already paid is 15, which shows that the three enemies
        // falling together were counted once.
        assertEquals("gold of three enemies, counted once", 15, s.amount + s.gold2 - gold);
        for (int i = 0; i < 10 && s.state[1] == 0; i++)
            game.tap(400, 240);
        game.frames(4);
        assertTrue("paid over frames", s.gold2 > gold && s.amount > 0);
        // One tap pays the rest at once: amount goes to 0.
        game.tap(400, 240);
        assertEquals(0, s.amount);
        assertEquals(0, s.hitTimers[0]);
        assertEquals(gold + 15, s.gold2);
        assertEquals("30 EXP: level 2", 2, s.unitStats2[0][0]);
        assertEquals(0, s.cursorLeft[0]);
        assertEquals(3, s.cursorTop[0]);
        for (int i = 0; i < 10 && s.state[0] == 6; i++)
            game.tap(400, 240);
        assertEquals(4, s.state[0]);
        assertEquals(potions + 3, s.findMappedValue(0));
        // Record 6 of the save file is read straight from storage, to check what the auto-save
        // wrote.
        byte[] slot3 = SaveFile.open(game.controller.get().getFileStreamPath("ChromWolf_SAVEDATA.sav").getPath(), false).read(6);
        assertEquals("auto-save after a random battle", 4, slot3[0]);
        game.close();
    }

    @Test
    public void afterAWinTheFieldIsDrawnAgain() throws Exception {
        randomBattle();
        win();
        assertEquals(4, s.state[0]);
        // Under 10 percent black means the field was drawn again, not left dark.
        assertTrue("the town's floor, " + black() + "% black", black() < 10);
        game.close();
    }

    @Test
    public void aScriptBattleWonGoesOnWithItsEvent() throws Exception {
        game = SaveTest.field();
        s = game.screen;
        // Up 5 and right 4 to tile (15, 9), facing the fighter at (15, 8); its event asks, 'fight'.
        for (String k : "UP UP UP UP UP RIGHT RIGHT RIGHT RIGHT UP".split(" "))
            game.key("DPAD_" + k);
        // Confirm speaks to the fighter; the two taps then close its first message and pick the
        // 'fight' answer.
        game.frames(4).key("DPAD_CENTER");
        game.frames(20).tap(400, 80);
        game.frames(20).tap(400, 112);
        game.until(5, 100);
        commands();
        assertEquals(1, s.battleMode);
        // Element 2 of the menu window is the control-mode button, which a script battle keeps
        // hidden.
        assertFalse("no control-mode button over the commands", s.menuWindow.getElement(2).isActive());
        win();
        // Phase 3 is the event's message after the win; a tap ends the event, phase 0.
        assertEquals("the event's message after the battle", 3, s.phase);
        game.tap(400, 240).frames(5);
        assertEquals("the event is over: the field walks again", 0, s.phase);
        game.close();
    }

    @Test
    public void loseAWipedPartySeesTheDefeatTextThenTheTitle() throws Exception {
        randomBattle();
        // Only the leader's entry 45 is lowered, to 1.
        s.unitStats3[0][45] = 1;
        for (int e = s.partySize; e < s.unitCount; e++)
            s.unitStats3[e][32] = 100;
        attackUntilOver();
        // The loss is marked before battleEnded, and the defeat text comes 40 frames later.
        assertEquals(5, s.stateBytes[0]);
        assertTrue(s.battleLost && !s.battleEnded);
        game.frames(40);
        assertEquals("the defeat text", 1, s.stateBytes[1]);
        game.tap(400, 240).until(1, 100);
        game.close();
    }

    @Test
    public void escapeFromARandomBattleGoesBackToTheFieldWithoutResult() throws Exception {
        randomBattle();
        String path = game.controller.get().getFileStreamPath("ChromWolf_SAVEDATA.sav").getPath();
        // Record 6 is saved before the battle so the test can show that escaping writes nothing.
        byte[] before = SaveFile.open(path, false).read(6);
        for (int round = 0; round < 30 && s.state[0] == 5 && s.stateBytes[0] == 2; round++) {
            command(5);
            // Escape queues action 6.
            assertEquals(6, s.actionTable2[0][0]);
            commands();
        }
        game.until(4, 100);
        assertTrue(s.battleEscaped);
        game.frames(10);
        assertTrue("the town's floor, " + black() + "% black", black() < 10);
        // The battle copies the leader's HP back to entry 29 of the party record.
        assertEquals("HP back in the party record", s.unitStats3[0][45], s.unitStats2[0][29]);
        assertArrayEquals("no auto-save", before, SaveFile.open(path, false).read(6));
        game.close();
    }

    @Test
    public void battleSpeedStretchesTheStepsAndTheBattleOptionSkipsTheEffects() throws Exception {
        randomBattle();
        // The first enemy is made the caster of the skill under test.
        int caster = s.partySize;
        s.unitStats3[caster][32] = 0;
        s.unitStats3[caster][33] = 0;
        s.unitStats3[caster][34] = 100;
        s.unitStats3[caster][6] = 99;
        s.unitStats3[caster][29] = 123 | 123 << 8 | 123 << 16;
        // Slowest speed, effects off: the skill name shows scaleDamage(30) = 15 frames, no pictures.
        s.configBytes[15] = 5;
        s.configBytes[16] = 0;
        // The member defends, then frames run until the caster's own turn shows step 3.
        command(1);
        for (int i = 0; i < 100 && !(s.stateBytes[1] == 3 && s.activeIndex == caster); i++)
            game.frames(1);
        int slow = frames(0);
        // With effects off, the skill's picture at index 8 is never loaded.
        assertNull(s.effectImages[8]);
        commands();
        // Fastest speed, effects on: 7 frames, and the skill's pictures load.
        s.configBytes[15] = 0;
        s.configBytes[16] = 1;
        command(1);
        for (int i = 0; i < 100 && !(s.stateBytes[1] == 3 && s.activeIndex == caster); i++)
            game.frames(1);
        int fast = frames(0);
        assertNotNull(s.effectImages[8]);
        // From the counts in the comments, 15 against 7: a gap of 8, more than the 5 the check
        // asks for.
        assertTrue(slow + " vs " + fast, slow > fast + 5);
        game.close();
    }
}
