package engine.lib.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Stand-in for the port layer's font (outside code that no registry serves): a MIDP-style font
 * made from a face (0 system, 32 monospace, 64 proportional), a style and a size in pixels, drawn
 * with Android's Paint.
 */
public class Font {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(Typeface typeface, int size) {
        paint.setTypeface(typeface);
        paint.setTextSize(size);
    }

    public static Font create(int face, int style, int size) {
        Typeface family = face == 32 ? Typeface.MONOSPACE : face == 64 ? Typeface.SANS_SERIF : Typeface.DEFAULT;
        return new Font(Typeface.create(family, (style & 1) != 0 ? Typeface.BOLD : Typeface.NORMAL), size);
    }

    public int stringWidth(String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    public int getHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    int getAscent() {
        return (int) Math.ceil(-paint.getFontMetrics().ascent);
    }
}
