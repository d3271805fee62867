package syronor.magitec.deaddragon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The settings screen of the title menu: each option, saving on leaving, reading back on a new start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {

    @Test
    public void theSettingsAreSavedOnLeavingAndReadBackOnTheNextStart() throws Exception {
        GameDriver game = TitleTest.title();
        game.tap(400, 300).until(2, 10).tap(400, 327);
        BattleScreen screen = game.screen;
        assertEquals(2, screen.state[1]);
        assertTrue("its back button", screen.menuWindow.getElement(3).isActive());
        // Sound off stops the title music, on starts it again.
        game.tap(525, 78);
        assertEquals(0, screen.configBytes[1]);
        assertFalse(TitleTest.playing(screen.dataSets[0]));
        game.tap(660, 78);
        assertEquals(1, screen.configBytes[1]);
        assertTrue(TitleTest.playing(screen.dataSets[0]));
        // Volume: down to its row, right twice.
        game.key("DPAD_DOWN").key("DPAD_RIGHT").key("DPAD_RIGHT");
        // Vibration on: a test buzz, switched off after its 4 frames.
        Vibrator vibrator = (Vibrator) game.controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        game.tap(660, 198);
        assertTrue(shadowOf(vibrator).isVibrating());
        game.frames(6);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Message speed, battle option, minimap position.
        game.tap(525, 258).tap(525, 318).tap(600, 438);
        // Battle speed up one, pad opacity down one, then the control mode (the list scrolls).
        game.key("DPAD_UP").key("DPAD_RIGHT").key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_LEFT");
        game.key("DPAD_DOWN").tap(600, 447);
        byte[] set = {0, 1, 52, 1, 0, 3, 0, 1, 1, 1, 1, 1, 0, 0, 0, 4, 0, 1, 1, 2, 1, 0, 0, 0};
        assertArrayEquals(set, screen.configBytes);
        game.tap(30, 270);
        assertEquals(-1, screen.state[1]);
        assertFalse(screen.menuWindow.getElement(3).isActive());
        game.close();
        // A new start shows no first-launch notice and has the settings back.
        game = new GameDriver(false).until(1, 40);
        assertArrayEquals(set, game.screen.configBytes);
        game.close();
    }
}
