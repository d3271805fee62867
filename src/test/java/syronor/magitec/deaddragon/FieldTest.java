/*
 * Plays a new game through GameDriver's simulated taps, keys and frames, and checks the town and
 * world-map behaviour by reading and writing BattleScreen's public fields directly. The helpers
 * build on one another: newGame boots to the prologue, town carries on into the town with the
 * first message closed, and toWorld walks out onto the world map. Each test creates its own driver
 * through these helpers and closes it at its end. Row 0 of objects is the player, with pixel
 * position in fields 2 and 3 and facing in field 9.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new game, the field, the town map's objects (README layout), events, the world map,
 * encounters, the world-map viewer and the minimap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FieldTest {

    /**
     * Replaced by every newGame call; each test ends with game.close() to tear the Activity down.
     */
    GameDriver game;
    BattleScreen s;

    /** Boots and starts a new game; returns in the prologue crawl (state 3). */
    void newGame() throws Exception {
        // The false argument keeps the game's log lines from being printed.
        game = new GameDriver(false);
        s = game.screen;
        // A frame drawn before the game thread has laid its screen out (initLayout) would fail.
        for (int i = 0; i < 2000 && !s.dirty4; i++)
            Thread.sleep(5);
        // Each until waits for state[0] to reach the named mode within the frame limit and throws
        // otherwise, so a stalled boot fails here with the frame, state and phase in the message.
        game.until(18, 100).frames(60).tap(400, 300).until(1, 100);
        game.frames(120).tap(400, 300).until(2, 40);
        game.key("DPAD_CENTER").until(3, 40);
    }

    /** A new game up to the town with the first event's message closed. */
    void town() throws Exception {
        newGame();
        // SOFT_LEFT leaves the crawl for mode 4, the field, where the first event opens its
        // message window (phase 3).
        game.key("SOFT_LEFT").until(4, 40);
        phase(3, 40);
        close();
    }

    /**
     * Polls one frame at a time; passing game.mode() as the assertion message shows the frame,
     * state and phase on failure.
     */
    void phase(int p, int limit) throws Exception {
        for (int i = 0; i < limit && s.phase != p; i++)
            game.frames(1);
        assertEquals(game.mode(), p, s.phase);
    }

    /** Taps the open message window and waits for the script to move on. */
    void close() throws Exception {
        // Twelve frames give the script time to move past the window before the caller checks
        // phase or text.
        game.tap(400, 80).frames(12);
    }

    /** Puts the player on map pixel (x, y) facing dir (0 up, 1 down, 2 left, 3 right) and confirms. */
    void confirmAt(int x, int y, int dir) throws Exception {
        // Writing the fields directly skips walking; the two frames let the new position and
        // facing take effect before confirm is pressed.
        s.objects[0][2] = (short) x;
        s.objects[0][3] = (short) y;
        s.objects[0][9] = (short) dir;
        game.frames(2).key("DPAD_CENTER").frames(12);
    }

    /**
     * GameDriver.key already runs three frames, so each step costs four frames in all.
     */
    void steps(String key, int n) throws Exception {
        for (int i = 0; i < n; i++)
            game.key(key).frames(1);
    }

    /**
     * Three steps down from the town's starting spot cross its exit; stats[1] reads 0 on the world
     * map and 1 in the town.
     */
    void toWorld() throws Exception {
        town();
        steps("DPAD_DOWN", 3);
        game.frames(20);
        assertEquals(0, s.stats[1]);
    }

    @Test
    public void newGameRunsTheCrawlAndFirstEventIntoTheTownWithoutABattle() throws Exception {
        newGame();
        game.key("SOFT_LEFT").until(4, 40);
        phase(3, 40);
        assertTrue(s.textBuffers[0].toString().contains("welcome"));
        // The event leaves the player in map 1 (the town) with 500 gold.
        assertEquals(1, s.stats[1]);
        assertEquals(500, s.gold2);
        close();
        assertEquals(0, s.phase);
        assertEquals("the finished event saved slot 3", 1, s.charStats[3][0]);
        game.frames(100);
        assertEquals(game.mode(), 4, s.state[0]);
        // A hundred frames in mode 4 with encounterIndex still at -1 shows the town rolls no
        // battle.
        assertEquals(-1, s.encounterIndex);
        game.close();
    }

    @Test
    public void theFieldWalksByTapKeysAndPadStopsAtWallsAndScrolls() throws Exception {
        town();
        // A tap on a floor tile walks the player there over the 60 frames; the assertions give the
        // tile's map pixel (96, 176).
        game.tap(216, 300).frames(60);
        assertEquals(96, s.objects[0][2]);
        assertEquals(176, s.objects[0][3]);
        // Two taps on the control-mode button step configBytes[20] from 0 through 1 to 2.
        game.tap(729, 448).frames(3).tap(729, 448).frames(60);
        assertEquals("pad mode 2: the pad stands centred on (138, 336)", 2, s.configBytes[20]);
        int y = s.objects[0][3];
        short camera = s.cameraY;
        steps("DPAD_UP", 3);
        // Three steps cost 48 px, so one step moves one 16 px tile.
        assertEquals(y - 48, s.objects[0][3]);
        assertNotEquals("the view scrolled", camera, s.cameraY);
        // At x 16 the player stands right of tile column 0, which the DPAD_LEFT press must not
        // enter.
        s.objects[0][2] = 16;
        game.key("DPAD_LEFT").frames(3);
        assertEquals("the town wall at tile 0 blocks", 16, s.objects[0][2]);
        y = s.objects[0][3];
        // A press 40 px above the pad's centre (138, 336), held for 8 frames, reads as an up
        // direction.
        game.touch(MotionEvent.ACTION_DOWN, 138, 296);
        game.frames(8);
        assertTrue("the pad walks the player up", s.objects[0][3] < y);
        game.touch(MotionEvent.ACTION_UP, 138, 296);
        game.close();
    }

    @Test
    public void aTapOnATownsmansDrawnBodyWalksToHimAndHeTalks() throws Exception {
        town();
        // The companion of tile (9, 8), drawn at (304, 160)-(336, 224) with the camera on the player.
        game.tap(320, 200).frames(90);
        assertEquals(3, s.phase);
        assertTrue(s.textBuffers[0].toString().contains("travel with me?"));
        game.close();
    }

    @Test
    public void releasesOnTheControlModeButtonAndOnThePadWalkNowhere() throws Exception {
        town();
        int x = s.objects[0][2];
        int y = s.objects[0][3];
        game.tap(729, 448).frames(40);
        assertEquals(1, s.configBytes[20]);
        // In pad mode 1 a short drag across open floor, ending in a release, must not move the
        // player.
        game.drag(300, 200, 330, 200).frames(40);
        game.tap(729, 448).frames(40);
        assertEquals(2, s.configBytes[20]);
        // In mode 2 the drag starts on the pad's centre and ends 2 px right of it, so its release
        // must not walk either.
        game.drag(138, 336, 140, 336).frames(40);
        game.tap(729, 448).frames(40);
        // A third tap brings the mode back to 0: the button cycles 0, 1, 2, 0, and the position
        // checks below cover all three releases.
        assertEquals(0, s.configBytes[20]);
        assertEquals(x, s.objects[0][2]);
        assertEquals(y, s.objects[0][3]);
        game.close();
    }

    @Test
    public void confirmTalksOpensChestsFlipsTheSwitchAndLeverAndPushesTheBlock() throws Exception {
        town();
        // Each confirmAt targets one object by standing on a map pixel facing up (dir 0): a
        // townsman, two chests, the switch, the block and the lever.
        confirmAt(48, 64, 0);
        assertEquals(3, s.phase);
        assertTrue(s.textBuffers[0].toString().contains("hello"));
        close();
        confirmAt(144, 48, 0);
        // The chest adds 500 to the starting 500.
        assertEquals(1000, s.gold2);
        assertTrue("the chest's own text stays", s.textBuffers[0].toString().contains("500"));
        close();
        // Filling item 43 to 99 makes the second chest refuse its item, so the count stays at 99.
        s.addItem(43, 99);
        confirmAt(176, 48, 0);
        assertEquals("refused at 99 held", 99, s.findMappedValue(43));
        assertTrue(s.textBuffers[0].toString().startsWith("str 143"));
        close();
        confirmAt(256, 48, 0);
        assertTrue("switch flag 40", s.hasFlag(40));
        assertEquals("the linked gate opened", 0, s.objects[8][4]);
        // Lets the switch finish before the next object is confirmed.
        game.frames(20);
        confirmAt(64, 160, 0);
        assertEquals("the block slid a tile up", 144, s.objects[9][3]);
        // Rewrites object 10 so it behaves as a lever: field 1 is set to 48 and reads 49 once
        // pulled, and the object named through fields 22 and 23 ends with field 1 at 45.
        s.objects[10][1] = 48;
        s.objects[10][23] = 8;
        s.objects[10][22] = 12;
        confirmAt(112, 160, 0);
        assertEquals("a lever (the plate made one) is pulled", 49, s.objects[10][1]);
        assertEquals("and opens the object it names", 45, s.objects[8][1]);
        game.close();
    }

    @Test
    public void theFlyingDragonMountsWithItem193OnTheWorldMap() throws Exception {
        toWorld();
        // Without item 193 the confirm key leaves blocked false, so there is no mount.
        game.key("DPAD_CENTER").frames(30);
        assertFalse(s.blocked);
        s.addItem(193, 1);
        game.key("DPAD_CENTER").frames(30);
        assertTrue(s.blocked);
        int y = s.objects[0][3];
        // One DPAD_UP press moves the mounted player 32 px, which the assertion counts as two
        // frames at 16 px.
        game.key("DPAD_UP").frames(1);
        assertEquals("16 px a frame", y - 32, s.objects[0][3]);
        game.key("DPAD_CENTER").frames(30);
        assertFalse("dismounted", s.blocked);
        game.close();
    }

    @Test
    public void encountersComeFromTheZoneOnceTheCounterRunsOutAndRepelHoldsThemOff() throws Exception {
        toWorld();
        // A repel of 100 steps: 46 steps down leave it at 54 (100 - 46) with the player still in
        // mode 4.
        s.cooldown3 = 100;
        steps("DPAD_DOWN", 46);
        assertEquals(4, s.state[0]);
        assertTrue("the counter was rolled again", s.turnTimer > 0);
        assertEquals("repel counts down a step at a time", 54, s.cooldown3);
        // With the repel off, the walk stops as soon as state[0] leaves 4, and until then waits
        // for the battle, mode 5.
        s.cooldown3 = 0;
        for (int i = 0; i < 46 && s.state[0] == 4; i++)
            game.key("DPAD_DOWN").frames(1);
        game.until(5, 40);
        assertEquals(0, s.encounterIndex);
        // The encounter's first enemy comes from row 0 of enemyTable, the zone the walk ended in.
        assertEquals(s.enemyTable[0][0], s.enemyGroup[0]);
        game.close();
    }

    @Test
    public void eventsChooseHealJoinLeavePickAClassTriggerAndStartAScriptedBattle() throws Exception {
        town();
        // HP (field 29) drops to 5 so the inn's heal shows; the inn is confirmed facing left (dir
        // 2).
        s.partyStatus[0][29] = 5;
        confirmAt(48, 176, 2);
        close();
        // The tap at y 112 picks the first choice and the tap at y 196 the second; 42 frames cover
        // the rest.
        game.tap(400, 112).frames(42);
        assertEquals("inn: full heal", 60, s.partyStatus[0][29]);
        assertEquals("inn: 10 gold", 490, s.gold2);
        close();
        confirmAt(96, 64, 0);
        close();
        // The second choice here costs 1000 gold, and the 490 left after the inn is floored at 0
        // rather than going negative.
        game.tap(400, 196).frames(12);
        assertEquals("lost 1000, floored at 0", 0, s.gold2);
        close();
        confirmAt(144, 144, 0);
        close();
        game.tap(400, 112).frames(12);
        assertEquals("member 1 joined", 1, s.partyStatus[1][20]);
        close();
        confirmAt(144, 144, 0);
        close();
        game.tap(400, 196).frames(12);
        assertEquals("member 1 left", 0, s.partyStatus[1][20]);
        close();
        confirmAt(192, 144, 0);
        close();
        assertTrue(s.hasFlag(204));
        // Saves every member's job, then gives all five job 11 so the class pick must be refused;
        // the jobs are restored before the second try.
        short[] jobs = new short[5];
        for (int m = 0; m < 5; m++) {
            jobs[m] = s.memberData[m][4];
            s.memberData[m][4] = 11;
        }
        game.tap(400, 196).frames(12);
        assertEquals("refused: five already hold job 11", 4, s.phase);
        for (int m = 0; m < 5; m++)
            s.memberData[m][4] = jobs[m];
        game.tap(400, 196).frames(12);
        assertEquals("class 11 picked", 1, s.findMappedValue(11));
        close();
        // Below the trigger tile (18, 8) and out of the guard's sight (20, 12) in each of its facings.
        s.objects[0][2] = 288;
        s.objects[0][3] = 160;
        game.key("DPAD_UP").frames(10);
        assertTrue(s.textBuffers[0].toString().contains("a trigger"));
        close();
        // After the trigger's message the trigger object's field 1 reads -1, and the player's own
        // field 1 reads 1.
        assertEquals("the trigger tile, the event's contact, went away", -1, s.objects[19][1]);
        assertEquals(1, s.objects[0][1]);
        // The event at (240, 144) offers a battle as its first choice; until(5, 60) waits for the
        // battle mode.
        confirmAt(240, 144, 0);
        close();
        game.tap(400, 112);
        game.until(5, 60);
        assertEquals(1, s.battleMode);
        assertEquals(1, s.encounterIndex);
        game.close();
    }

    @Test
    public void aMessageAfterOneClosedWhileTypingIsDrawn() throws Exception {
        town();
        confirmAt(48, 176, 2);
        // textLength above 0 means the question is still typing when close() taps the window.
        assertTrue("the inn's question still types", s.textLength > 0);
        close();
        game.tap(400, 112).frames(50);
        assertTrue(s.textBuffers[0].toString().contains("rested"));
        boolean text = false;
        // Scans the message window's text band for any opaque white pixel (0xFFFFFFFF); a blank
        // window would leave text false.
        for (int x = 80; x < 200; x++)
            for (int y = 376; y < 400; y++)
                text |= game.display.getPixel(x, y) == 0xFFFFFFFF;
        assertTrue("the window shows its text", text);
        game.close();
    }

    @Test
    public void theInnsRestWaitsItsThirtyFrames() throws Exception {
        town();
        confirmAt(48, 176, 2);
        close();
        game.tap(400, 112);
        int frames = 0;
        // Counts the frames the rest spends in phase 2, capped at 100 so a stuck phase ends the
        // loop; exactly 30 are expected.
        for (; s.phase == 2 && frames < 100; frames++)
            game.frames(1);
        assertEquals(30, frames);
        game.close();
    }

    /** The screen left of the minimap as drawn now, to compare with a full redraw. */
    int[] screen() {
        // Reads rows 0 to HEIGHT-1 of columns 0 to 639 with a stride of 640, leaving out the
        // columns from x 640.
        int[] pixels = new int[640 * GameDriver.HEIGHT];
        game.display.getPixels(pixels, 0, 640, 0, 0, 640, GameDriver.HEIGHT);
        return pixels;
    }

    @Test
    public void aMapChangeDrawsTheNewMapAroundThePlayer() throws Exception {
        toWorld();
        int[] seen = screen();
        // Opening the world-map viewer and closing it with BACK forces a full redraw, which must
        // match the frame captured before.
        game.key("SOFT_RIGHT").frames(10).key("BACK").frames(10);
        assertArrayEquals("the world map as the viewer's full redraw draws it", screen(), seen);
        // Up to six steps north re-enter the town; the loop stops on the step where stats[1]
        // leaves 0.
        for (int i = 0; i < 6 && s.stats[1] == 0; i++)
            game.key("DPAD_UP").frames(1);
        game.frames(15);
        assertEquals("back in the town", 1, s.stats[1]);
        steps("DPAD_UP", 2);
        game.frames(5);
        seen = screen();
        // Opening the field menu and closing it through the back button at (30, 270) also redraws
        // the town in full.
        game.key("MENU").frames(10).tap(30, 270).frames(15);
        assertArrayEquals("the town as after the field menu", screen(), seen);
        game.close();
    }

    @Test
    public void theWorldMapViewerOpensOnTheOverworldAndCloses() throws Exception {
        toWorld();
        // SOFT_RIGHT opens the viewer as state[1] 2; the back button's tap sets state[1] back to
        // 0.
        game.key("SOFT_RIGHT").frames(10);
        assertEquals(2, s.state[1]);
        assertEquals("the first visited place", 0, s.state[3]);
        game.tap(30, 270).frames(10);
        assertEquals(0, s.state[1]);
        game.close();
    }

    @Test
    public void theMinimapShowsInTheChosenCorner() throws Exception {
        town();
        // A new game places the minimap in corner 2; setting configBytes[5] to 3 makes the pixel
        // at (660, 110) change.
        assertEquals(2, s.configBytes[5]);
        game.frames(2);
        int shown = game.display.getPixel(660, 110);
        s.configBytes[5] = 3;
        game.frames(2);
        assertNotEquals("the overview is drawn", shown, game.display.getPixel(660, 110));
        // Pixels are sampled at both sides before the corner moves, so the next two assertions can
        // see the minimap arrive in corners 0 and 1.
        int right = game.display.getPixel(660, 200), left = game.display.getPixel(100, 200);
        s.configBytes[5] = 0;
        game.frames(2);
        assertNotEquals("corner 0 stands below the top-right button", right, game.display.getPixel(660, 200));
        s.configBytes[5] = 1;
        game.frames(2);
        assertNotEquals("corner 1 stands below the top-left button", left, game.display.getPixel(100, 200));
        game.close();
    }

    @Test
    public void tileCollisionBlocksWallsWaterAndTheTownEdgeButNotTheDragon() throws Exception {
        town();
        // The first two coordinates are a map pixel; the byte and last flag vary by case, and with
        // the flag false a spot off the map stops blocking.
        assertFalse("floor", s.checkTileCollision(176, 224, 0, 16, 16, 16, (byte) 0, true));
        assertTrue("wall tile 17", s.checkTileCollision(16, 96, 0, 16, 16, 16, (byte) 2, true));
        assertTrue("off the map with edges", s.checkTileCollision(176, 272, 0, 16, 16, 16, (byte) 1, true));
        assertFalse("off the map without", s.checkTileCollision(-32, 96, 0, 16, 16, 16, (byte) 2, false));
        // Swaps in an empty 240 by 240 world (stats[1] 0) holding the single tile value 30 at
        // index 239, then probes at y -16, above the map's top edge.
        s.stats[1] = 0;
        s.tileMap = new short[240 * 240];
        s.mapWidth = s.mapHeight = 240;
        s.tileMap[239] = 30;
        assertTrue("deep water wraps round the world's edge", s.checkTileCollision(0, -16, 0, 16, 16, 16, (byte) 2, true));
        // With the dragon mounted the same water no longer blocks.
        s.blocked = true;
        assertFalse(s.checkTileCollision(0, -16, 0, 16, 16, 16, (byte) 2, true));
        game.close();
    }
}
