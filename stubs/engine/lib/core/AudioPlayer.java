package engine.lib.core;

import android.content.Context;
import android.os.Vibrator;

/**
 * Stand-in for the port layer's device switch (outside code that no registry serves): device 4 is
 * the vibrator, switched on and off through Android's Vibrator.
 */
public class AudioPlayer {

    private static final int VIBRATOR = 4;
    /** The longest buzz; the game switches it off sooner. */
    private static final long LONGEST = 5000;

    private final Vibrator vibrator;

    private AudioPlayer(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public static AudioPlayer create(Context context) {
        return new AudioPlayer((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    public void setActive(int device, boolean on) {
        if (device != VIBRATOR || vibrator == null)
            return;
        if (on)
            vibrator.vibrate(LONGEST);
        else
            vibrator.cancel();
    }
}
