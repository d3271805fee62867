package syronor.magitec.deaddragon;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: boots the game from its Activity on an 800 by 480 landscape screen,
 * plays the steps of the input file named by -Dplay.input (one a line: wait N, tap X Y,
 * drag X1 Y1 X2 Y2, key NAME, shot NAME; # starts a comment) and writes PNG screenshots to
 * -Dplay.out (target/play by default). The display is this runner: whenever the game's view asks
 * to be drawn it is drawn once into the screen bitmap, and that is one frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayRunner {

    static final int WIDTH = 800;
    static final int HEIGHT = 480;
    /** A frame that doesn't come in this long means the game stopped asking to be drawn. */
    static final long STALL_MS = 20000;

    ActivityController<syronor_Dragon> controller;
    View root;
    BattleScreen screen;
    final Bitmap display = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    int frames;
    int logged;
    File out;

    @Test
    public void play() throws Exception {
        List<String> steps = Files.readAllLines(Path.of(System.getProperty("play.input")));
        out = new File(System.getProperty("play.out", "target/play"));
        out.mkdirs();
        controller = Robolectric.buildActivity(syronor_Dragon.class).setup();
        root = controller.get().getWindow().getDecorView();
        screen = find(root);
        for (String line : steps) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            if (w[0].isEmpty())
                continue;
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "wait":
                    frames(Integer.parseInt(w[1]));
                    break;
                case "tap":
                    touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                    frames(2);
                    touch(MotionEvent.ACTION_UP, w[1], w[2]);
                    frames(1);
                    break;
                case "drag":
                    drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    break;
                case "key":
                    key(w[1]);
                    break;
                case "shot":
                    shot(w[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        shot("end");
        controller.pause().stop().destroy();
    }

    static BattleScreen find(View view) {
        if (view instanceof BattleScreen)
            return (BattleScreen) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BattleScreen found = find(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Runs the UI thread until the game has had n more frames drawn. */
    void frames(int n) throws InterruptedException {
        int target = frames + n;
        long last = System.currentTimeMillis();
        while (frames < target) {
            shadowOf(Looper.getMainLooper()).idle();
            printLog();
            if (screen.isDirty()) {
                draw();
                last = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - last > STALL_MS) {
                System.out.println("! no frame for " + STALL_MS + " ms; " + mode());
                throw new IllegalStateException("the game stopped drawing");
            } else {
                Thread.sleep(1);
            }
        }
    }

    /** Prints the log lines written since the last call, leaving out the system's own. */
    void printLog() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logged < items.size(); logged++) {
            ShadowLog.LogItem item = items.get(logged);
            if (item.tag.equals("BattleScreen") || item.type >= android.util.Log.WARN && !item.tag.startsWith("System"))
                System.out.println("log " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
    }

    void draw() {
        Canvas canvas = new Canvas(display);
        root.draw(canvas);
        frames++;
    }

    String mode() {
        return "frame " + frames + " state " + Arrays.toString(screen.state) + " phase " + screen.phase;
    }

    void shot(String name) throws Exception {
        try (FileOutputStream file = new FileOutputStream(new File(out, name + ".png"))) {
            display.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("shot " + name + ": " + mode());
    }

    void touch(int action, String x, String y) {
        touch(action, Integer.parseInt(x), Integer.parseInt(y));
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(2);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(1);
    }

    void key(String name) throws InterruptedException {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN)
            throw new IllegalArgumentException("unknown key: " + name);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(2);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(1);
    }
}
