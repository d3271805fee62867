package syronor.magitec.deaddragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game as its user does, for the start command and the tests: starts the Activity,
 * taps, drags and presses keys, and is the display. Whenever the game's view asks to be drawn it
 * is drawn once into an 800 by 480 bitmap, and that is one frame.
 */
class GameDriver {

    static final int WIDTH = 800;
    static final int HEIGHT = 480;
    /** A frame that doesn't come in this long means the game stopped asking to be drawn. */
    static final long STALL_MS = 20000;

    final ActivityController<syronor_Dragon> controller;
    final View root;
    final BattleScreen screen;
    final Bitmap display = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    int frames;
    int logged;
    boolean printLog;

    GameDriver(boolean printLog) throws InterruptedException {
        this.printLog = printLog;
        controller = Robolectric.buildActivity(syronor_Dragon.class).setup();
        root = controller.get().getWindow().getDecorView();
        screen = find(root);
        // The first frame waits for the game thread to lay the screen out (initLayout ends with dirty4).
        for (int i = 0; i < 1000 && !screen.dirty4; i++)
            Thread.sleep(10);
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
    GameDriver frames(int n) throws InterruptedException {
        int target = frames + n;
        long last = System.currentTimeMillis();
        while (frames < target) {
            shadowOf(Looper.getMainLooper()).idle();
            printLog();
            if (screen.isDirty()) {
                root.draw(new Canvas(display));
                frames++;
                last = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - last > STALL_MS) {
                throw new IllegalStateException("the game stopped drawing: " + mode());
            } else {
                Thread.sleep(1);
            }
        }
        return this;
    }

    /** Runs frames until state[0] is the given mode, at most limit frames. */
    GameDriver until(int mode, int limit) throws InterruptedException {
        for (int i = 0; i < limit && screen.state[0] != mode; i++)
            frames(1);
        if (screen.state[0] != mode)
            throw new IllegalStateException("mode " + mode + " not reached: " + mode());
        return this;
    }

    /** Prints the log lines written since the last call, leaving out the system's own. */
    void printLog() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logged < items.size(); logged++) {
            ShadowLog.LogItem item = items.get(logged);
            if (printLog && (item.tag.equals("BattleScreen") || item.type >= android.util.Log.WARN && !item.tag.startsWith("System")))
                System.out.println("log " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
    }

    String mode() {
        return "frame " + frames + " state " + Arrays.toString(screen.state) + " phase " + screen.phase;
    }

    void shot(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            display.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    GameDriver tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        return frames(1);
    }

    GameDriver drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(2);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return frames(1);
    }

    /** The window a phone gives the keys to: a showing dialog's, else the Activity's. */
    Window.Callback window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : controller.get();
    }

    /** Presses and releases an Android key, named without KEYCODE_ (DPAD_UP, BACK, SOFT_LEFT, ...). */
    GameDriver key(String name) throws InterruptedException {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN)
            throw new IllegalArgumentException("unknown key: " + name);
        window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(2);
        window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return frames(1);
    }

    void close() {
        controller.pause().stop().destroy();
    }
}
