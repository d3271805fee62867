package engine.lib.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the port layer's image (outside code that no registry serves): an Android Bitmap
 * that is decoded from a stream or from bytes, scaled, or made blank and drawn into through
 * {@link #getGraphics()}. Its alpha (0..255) applies whenever it is drawn.
 */
public class Sprite2 {

    Bitmap bitmap;
    int alpha = 255;

    private Sprite2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private static Sprite2 decoded(Bitmap bitmap) throws IOException {
        if (bitmap == null)
            throw new IOException("not an image");
        return new Sprite2(bitmap);
    }

    public static Sprite2 fromStream(InputStream in) throws IOException {
        try {
            return decoded(BitmapFactory.decodeStream(in));
        } finally {
            in.close();
        }
    }

    public static Sprite2 fromBytes(byte[] data, int offset, int length) throws IOException {
        return decoded(BitmapFactory.decodeByteArray(data, offset, length));
    }

    public static Sprite2 scaled(Sprite2 source, int width, int height) {
        return new Sprite2(Bitmap.createScaledBitmap(source.bitmap, width, height, true));
    }

    /** A blank (transparent) image to draw into. */
    public static Sprite2 create(int width, int height) {
        return new Sprite2(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public Sprite getGraphics() {
        return new Sprite(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void dispose() {
        bitmap.recycle();
    }
}
