/*
 * Tests the title screen by driving GameDriver with taps, key names and raw touches, then reading
 * BattleScreen's state, the Activity's started intents and Robolectric's shadowed services.
 * title() is the shared start, also used by SettingsTest, and gives every clip 60 seconds so sound
 * can be checked as playing. playing reads the MediaPlayer held in an ActionData, and awaitFinish
 * idles the main looper until the Activity is finishing.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import engine.lib.core.ActionData;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The title: quit, the Facebook page, the fifth entry's page, leaving the app, the control mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TitleTest {

    /** A fresh game past its notice and intro, on the title prompt; the sound clips play. */
    static GameDriver title() throws InterruptedException {
        // Robolectric's MediaPlayer needs media info for each source: 60000 ms long with no
        // preparation delay, so every clip can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        GameDriver game = new GameDriver(false);
        game.until(18, 100).frames(60).tap(400, 300).until(1, 100).frames(110);
        assertEquals(108, game.screen.gold);
        return game;
    }

    static boolean playing(ActionData channel) throws Exception {
        // player is private in ActionData, so it is read by reflection.
        Field player = ActionData.class.getDeclaredField("player");
        player.setAccessible(true);
        return ((android.media.MediaPlayer) player.get(channel)).isPlaying();
    }

    static void awaitFinish(GameDriver game) throws InterruptedException {
        // Finishing is handled on the main thread, so its looper is idled every 20 ms, up to 100
        // times.
        for (int i = 0; i < 100 && !game.controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void quitAsksFirstAndYesFinishesTheActivity() throws Exception {
        GameDriver game = title();
        // SOFT_LEFT asks to quit (state 7), and BACK answers no, back to state 1.
        game.key("SOFT_LEFT");
        assertEquals(7, game.screen.state[0]);
        game.key("BACK");
        assertEquals(1, game.screen.state[0]);
        // The title takes a tap again; in its menu the top-left button asks again; yes ends the game.
        game.tap(400, 300);
        assertEquals(2, game.screen.state[0]);
        game.tap(94, 30);
        assertEquals(7, game.screen.state[0]);
        // The yes at (328, 300) is sent as a raw press and release with two frames between.
        game.touch(MotionEvent.ACTION_DOWN, 328, 300);
        game.frames(2);
        game.touch(MotionEvent.ACTION_UP, 328, 300);
        awaitFinish(game);
        assertTrue(game.controller.get().isFinishing());
        // A finished game stops, leaving isActive false.
        assertFalse(game.screen.isActive);
        game.close();
    }

    @Test
    public void theFacebookDialogStartsTheAppPageOrElseTheWebPage() throws Exception {
        GameDriver game = title();
        game.key("SOFT_RIGHT");
        assertEquals(8, game.screen.state[0]);
        game.key("DPAD_CENTER");
        assertEquals(1, game.screen.state[0]);
        assertEquals("fb", shadowOf(game.controller.get()).getNextStartedActivity().getData().getScheme());
        // With no app for fb:// the web address opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        game.key("SOFT_RIGHT").key("DPAD_CENTER");
        assertEquals("www.facebook.com", shadowOf(game.controller.get()).getNextStartedActivity().getData().getHost());
        game.close();
    }

    @Test
    public void aTapOnTheFacebookDialogsBarStartsThePage() throws Exception {
        GameDriver game = title();
        game.key("SOFT_RIGHT");
        assertEquals(8, game.screen.state[0]);
        // A tap on the bar at (400, 300) does what DPAD_CENTER does.
        game.tap(400, 300);
        assertEquals(1, game.screen.state[0]);
        assertEquals("fb", shadowOf(game.controller.get()).getNextStartedActivity().getData().getScheme());
        game.close();
    }

    @Test
    public void theFifthEntryShowsItsPageWithProgressAndBackClosesIt() throws Exception {
        GameDriver game = title();
        game.tap(400, 300).until(2, 10);
        // The fifth entry at y 375 shows the WebView with a progress dialog and loads
        // extra_page_url.
        game.tap(400, 375).frames(2);
        assertTrue(game.screen.webViewShown);
        assertTrue(game.screen.progressDialog.isShowing());
        assertEquals(game.controller.get().getString(R.string.extra_page_url), shadowOf(game.screen.webView).getLastLoadedUrl());
        // BACK while it loads goes to the progress dialog's window; cancelling it closes the page.
        game.key("BACK").frames(2);
        assertFalse(game.screen.webViewShown);
        assertNull(game.screen.progressDialog);
        assertEquals(2, game.screen.state[0]);
        // The title takes the keys again.
        int cursor = game.screen.cursors[0][0];
        game.key("DPAD_UP");
        assertEquals(cursor - 1, game.screen.cursors[0][0]);
        // The point shop's online shop opens its own page the same way.
        game.screen.openOnlineShop();
        game.frames(1);
        assertEquals(game.controller.get().getString(R.string.online_shop_url), shadowOf(game.screen.webView).getLastLoadedUrl());
        game.close();
    }

    @Test
    public void leavingTheAppStopsTheSoundAndHoldsTheClockUntilItComesBack() throws Exception {
        GameDriver game = title();
        // DPAD_DOWN plays a one-shot cursor sound on channel 1 while the music plays on channel 0.
        game.tap(400, 300).until(2, 10).key("DPAD_DOWN");
        BattleScreen screen = game.screen;
        assertTrue(playing(screen.dataSets[0]));
        // buffer[0] is the seconds count; it must not move during the pause and may grow by at
        // most 1 after it.
        int seconds = screen.buffer[0];
        game.controller.pause();
        game.frames(30);
        // selected shows the game thread idles; channel 0 has no frame while paused.
        assertTrue(screen.selected);
        assertNull(screen.dataSets[0].getFrame());
        assertEquals(seconds, screen.buffer[0]);
        game.controller.resume();
        game.frames(2);
        // The looping title music comes back; the last cursor sound, played once, does not.
        assertSame(screen.itemTable[50], screen.dataSets[0].getFrame());
        assertTrue(playing(screen.dataSets[0]));
        assertNull(screen.dataSets[1].getFrame());
        assertTrue(screen.buffer[0] - seconds <= 1);
        game.close();
    }

    @Test
    public void theBottomRightButtonCyclesTheControlModeAndTheFixedPadWalks() throws Exception {
        GameDriver game = title();
        // The menu, then y 231, reaches state 3. configBytes[20] is the control mode, starting at
        // 0 with no pad.
        game.tap(400, 300).until(2, 10).tap(400, 231).until(3, 10).frames(20);
        BattleScreen screen = game.screen;
        assertEquals(0, screen.configBytes[20]);
        assertFalse(screen.isReady);
        // Floating pad: it locks where a press has been dragged 10 times, a release frees it.
        game.tap(730, 450);
        assertEquals(1, screen.configBytes[20]);
        assertTrue(screen.isReady);
        assertFalse(screen.battleMenu.isEnabled());
        game.touch(MotionEvent.ACTION_DOWN, 300, 200);
        game.frames(1);
        // Ten one-pixel moves, a frame each, from x 300 to 310 lock the floating pad.
        for (int i = 1; i <= 10; i++) {
            game.touch(MotionEvent.ACTION_MOVE, 300 + i, 200);
            game.frames(1);
        }
        assertTrue(screen.battleMenu.isLocked());
        game.touch(MotionEvent.ACTION_UP, 310, 200);
        game.frames(1);
        assertFalse(screen.battleMenu.isLocked());
        // Fixed pad: on the field, a finger on its left side is the left key.
        game.tap(730, 450);
        assertEquals(2, screen.configBytes[20]);
        assertTrue(screen.battleMenu.isEnabled());
        game.key("SOFT_LEFT");
        // Up to 100 frames to reach the field (state 4, phase 0), tapping away any phase 3 message
        // on the way.
        for (int i = 0; i < 100 && (screen.state[0] != 4 || screen.phase != 0); i++) {
            if (screen.phase == 3)
                game.tap(400, 300);
            game.frames(1);
        }
        game.touch(MotionEvent.ACTION_DOWN, 100, 336);
        game.frames(3);
        // Three frames of holding (100, 336) give 0x2000 in the top four bits of battleFlags' low
        // 16, the left key.
        assertEquals(0x2000, screen.battleFlags & 0xF000);
        game.touch(MotionEvent.ACTION_UP, 100, 336);
        game.frames(1);
        // No pad.
        game.tap(730, 450);
        assertEquals(0, screen.configBytes[20]);
        assertFalse(screen.isReady);
        game.close();
    }
}
