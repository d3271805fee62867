/*
 * Boots a new GameDriver with no save, through the loading steps and the first-launch notice to
 * the title, checking the save file and the screen's state on the way. A second test blocks the
 * save file, so boot stops on an error that a tap ends by finishing the activity.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Boot: the loading steps, the first-launch notice of a new save file, the title and its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BootTest {

    @Test
    public void aFreshStartShowsTheNoticeThenTheTitleMenu() throws Exception {
        // Robolectric's MediaPlayer shadow needs media info for each source: 60000 ms long, with
        // no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        GameDriver game = new GameDriver(false);
        // State 18 is reached only after the save file has been made.
        game.until(18, 100);
        assertTrue("the save file was made", game.controller.get().getFileStreamPath("ChromWolf_SAVEDATA.sav").exists());
        game.frames(60).tap(400, 300).until(1, 100);
        // The title music starts at frame 30 of the intro; a tap skips the rest to the prompt.
        game.frames(40).tap(400, 300);
        assertEquals(108, game.screen.gold);
        assertSame(game.screen.itemTable[50], game.screen.dataSets[0].getFrame());
        game.tap(400, 300).until(2, 40);
        // In state 2 the title menu has no entry chosen: state[1] is -1.
        assertEquals(-1, game.screen.state[1]);
        game.close();
    }

    @Test
    public void aSaveFileThatCannotBeOpenedShowsTheErrorAndATapQuits() throws Exception {
        // A directory with the save file's name means the file cannot be opened.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "ChromWolf_SAVEDATA.sav").mkdirs();
        GameDriver game = new GameDriver(false);
        game.frames(20);
        assertEquals(0, game.screen.state[0]);
        assertEquals(100, game.screen.gold);
        assertTrue(game.screen.errorMessage.startsWith("エラー:"));
        // A separate down and up, two frames apart, make the tap that quits.
        game.touch(MotionEvent.ACTION_DOWN, 400, 240);
        game.frames(2);
        game.touch(MotionEvent.ACTION_UP, 400, 240);
        TitleTest.awaitFinish(game);
        assertTrue(game.controller.get().isFinishing());
        game.close();
    }
}
