package host;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the bottom bar (probably an ad banner; outside code that no registry serves) that
 * the game docks under its play area on the title and stops when the player leaves it. It is a
 * plain view of fixed size, 320 by 50 dp, that shows where the bar goes: a grey box with a frame
 * and nothing inside. It starts hidden.
 */
public class BottomBar extends View {

    private final int barWidth;
    private final int barHeight;
    private final Paint paint = new Paint();

    public BottomBar(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = (int) (320 * density + 0.5f);
        barHeight = (int) (50 * density + 0.5f);
        setVisibility(GONE);
    }

    /** The bar's height in pixels, known before layout. */
    public int getBarHeight() {
        return barHeight;
    }

    /** Shows the bar with its top left corner at (x, y) of the parent. */
    public void place(int x, int y) {
        setX(x);
        setY(y);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(barWidth, barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, barWidth, barHeight, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0.5f, 0.5f, barWidth - 0.5f, barHeight - 0.5f, paint);
    }
}
