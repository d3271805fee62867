package syronor.magitec.deaddragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Boot: the loading steps, the first-launch notice of a new save file, the title and its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BootTest {

    @Test
    public void aFreshStartShowsTheNoticeThenTheTitleMenu() throws Exception {
        GameDriver game = new GameDriver(false);
        game.until(18, 100);
        assertTrue("the save file was made", game.controller.get().getFileStreamPath("ChromWolf_SAVEDATA.sav").exists());
        game.frames(60).tap(400, 300).until(1, 100);
        game.frames(120).tap(400, 300).until(2, 40);
        assertEquals(-1, game.screen.state[1]);
        game.close();
    }
}
