package engine.lib.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the port layer's panel (outside code that no registry serves): the Android View
 * the game draws on, in the manner of a MIDP Canvas. Drawing goes to {@link #paint(Sprite)};
 * touches come as pressed, dragged and released pointer callbacks in view pixels; keys come as
 * the MIDP codes the game tests (1 up, 2 left, 5 right, 6 down, 8 fire, 100 menu, 101 back, 202
 * and 203 the two soft keys).
 */
public class BasePanel extends View {

    private boolean asked;

    public BasePanel(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** True once the view has its size. */
    public boolean isReady() {
        return getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Asks for a frame to be drawn. The view shows nothing until the game first asks: a draw the
     * system makes earlier (the first layout pass) would find the game not yet laid out.
     */
    public void repaint() {
        asked = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (asked)
            paint(new Sprite(canvas, getWidth(), getHeight()));
    }

    public void paint(Sprite target) {
    }

    /** Pointer pressed. */
    protected void onTouch(int x, int y) {
    }

    /** Pointer dragged while pressed. */
    protected void onDrag(int x, int y) {
    }

    /** Pointer released. */
    protected void onPointerDown(int x, int y) {
    }

    /** Key pressed, as a MIDP code. */
    protected void onKeyFlag(int code) {
    }

    /** Key released, as a MIDP code. */
    protected void clearEventFlag(int code) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onPointerDown(x, y);
                break;
            default:
                break;
        }
        return true;
    }

    private static int code(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return 1;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 2;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 5;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 6;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return 8;
            case KeyEvent.KEYCODE_MENU:
                return 100;
            case KeyEvent.KEYCODE_BACK:
                return 101;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return 202;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return 203;
            default:
                return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = code(keyCode);
        if (code == 0)
            return super.onKeyDown(keyCode, event);
        onKeyFlag(code);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = code(keyCode);
        if (code == 0)
            return super.onKeyUp(keyCode, event);
        clearEventFlag(code);
        return true;
    }
}
