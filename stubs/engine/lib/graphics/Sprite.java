package engine.lib.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for the port layer's graphics context (outside code that no registry serves): MIDP
 * Graphics drawn on an Android Canvas. Colours are 0xRRGGBB with a separate, sticky alpha;
 * anchors are MIDP's (LEFT 4, HCENTER 1, RIGHT 8, TOP 16, VCENTER 2, BOTTOM 32, BASELINE 64);
 * transforms are MIDP's eight TRANS_* values; setClip replaces the clip.
 */
public class Sprite {

    private final Canvas canvas;
    private final int base;
    private final Paint paint = new Paint();
    private final Paint imagePaint = new Paint();
    private int color;
    private int alpha = 255;
    private Font font;
    private int clipX, clipY, clipWidth, clipHeight;

    Sprite(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.base = canvas.save();
        clipWidth = width;
        clipHeight = height;
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
    }

    public void setColor(int red, int green, int blue) {
        setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
    }

    public void setColorAlpha(int rgb, int alpha) {
        setColor(rgb);
        this.alpha = alpha & 0xFF;
    }

    public int getAlpha() {
        return alpha;
    }

    private Paint paint(Paint.Style style) {
        paint.setStyle(style);
        paint.setStrokeWidth(0);
        paint.setColor(alpha << 24 | color);
        return paint;
    }

    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, paint(Paint.Style.FILL));
    }

    /** Outlines width + 1 by height + 1 pixels, as MIDP does. */
    public void drawRect(int x, int y, int width, int height) {
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint(Paint.Style.STROKE));
    }

    /** Angles in degrees, counter-clockwise from three o'clock, as MIDP has them. */
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, false, paint(Paint.Style.STROKE));
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint(Paint.Style.FILL));
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f), arcWidth / 2f, arcHeight / 2f, paint(Paint.Style.STROKE));
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, paint(Paint.Style.FILL));
    }

    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(base);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** Text anchors: LEFT, HCENTER or RIGHT with TOP, BASELINE or BOTTOM. */
    public void drawString(String text, int x, int y, int anchor) {
        Paint textPaint = font.paint;
        textPaint.setColor(alpha << 24 | color);
        if ((anchor & 1) != 0)
            x -= font.stringWidth(text) / 2;
        else if ((anchor & 8) != 0)
            x -= font.stringWidth(text);
        if ((anchor & 32) != 0)
            y -= Math.ceil(textPaint.getFontMetrics().descent);
        else if ((anchor & 64) == 0)
            y += font.getAscent();
        canvas.drawText(text, x, y, textPaint);
    }

    public void drawImage(Sprite2 image, int x, int y, int anchor) {
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
    }

    public void drawRegion(Sprite2 image, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        boolean turned = transform >= 4;
        drawScaledRegion(image, sx, sy, sw, sh, transform, x, y, turned ? sh : sw, turned ? sw : sh, anchor);
    }

    /** Draws the source rectangle, turned by the transform, into a width by height box placed by the anchor. */
    public void drawScaledRegion(Sprite2 image, int sx, int sy, int sw, int sh, int transform, int x, int y, int width, int height, int anchor) {
        if ((anchor & 1) != 0)
            x -= width / 2;
        else if ((anchor & 8) != 0)
            x -= width;
        if ((anchor & 2) != 0)
            y -= height / 2;
        else if ((anchor & 32) != 0)
            y -= height;
        boolean turned = transform >= 4;
        int turnedWidth = turned ? sh : sw;
        int turnedHeight = turned ? sw : sh;
        if (turnedWidth <= 0 || turnedHeight <= 0)
            return;
        // Maps the region's own (u, v) to the turned region: x' = a u + b v + c, y' = d u + e v + f.
        float[][] maps = {
            {1, 0, 0, 0, 1, 0}, {1, 0, 0, 0, -1, sh}, {-1, 0, sw, 0, 1, 0}, {-1, 0, sw, 0, -1, sh},
            {0, 1, 0, 1, 0, 0}, {0, -1, sh, 1, 0, 0}, {0, 1, 0, -1, 0, sw}, {0, -1, sh, -1, 0, sw}};
        float[] m = maps[transform & 7];
        Matrix turn = new Matrix();
        turn.setValues(new float[] {m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1});
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(width / (float) turnedWidth, height / (float) turnedHeight);
        canvas.concat(turn);
        canvas.clipRect(0, 0, sw, sh);
        imagePaint.setAlpha(image.alpha);
        canvas.drawBitmap(image.bitmap, -sx, -sy, imagePaint);
        canvas.restore();
    }

    public void dispose() {
        canvas.restoreToCount(base);
    }
}
