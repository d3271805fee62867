package syronor.magitec.deaddragon;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: boots the game from its Activity on an 800 by 480 landscape screen,
 * plays the steps of the input file named by -Dplay.input (one a line: wait N, tap X Y,
 * drag X1 Y1 X2 Y2, key NAME, shot NAME; # starts a comment), writes PNG screenshots to
 * -Dplay.out (target/play by default) and prints the game's log lines and its mode; -Dplay.locale
 * (a language tag, e.g. ja-JP) sets the phone's locale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayRunner {

    @Test
    public void play() throws Exception {
        File out = new File(System.getProperty("play.out", "target/play"));
        out.mkdirs();
        if (System.getProperty("play.locale") != null)
            java.util.Locale.setDefault(java.util.Locale.forLanguageTag(System.getProperty("play.locale")));
        GameDriver game = new GameDriver(true);
        for (String line : Files.readAllLines(Path.of(System.getProperty("play.input")))) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            if (w[0].isEmpty())
                continue;
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "wait":
                    game.frames(Integer.parseInt(w[1]));
                    break;
                case "tap":
                    game.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    break;
                case "drag":
                    game.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    break;
                case "key":
                    game.key(w[1]);
                    break;
                case "shot":
                    game.shot(new File(out, w[1] + ".png"));
                    System.out.println("shot " + w[1] + ": " + game.mode());
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        game.shot(new File(out, "end.png"));
        System.out.println("shot end: " + game.mode());
        game.close();
    }
}
