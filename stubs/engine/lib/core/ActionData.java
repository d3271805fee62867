package engine.lib.core;

import android.media.MediaPlayer;
import java.io.IOException;

/**
 * Stand-in for the port layer's sound channel (outside code that no registry serves): plays one
 * clip at a time through Android's MediaPlayer, at a volume of 0..125.
 */
public class ActionData {

    private final MediaPlayer player = new MediaPlayer();
    private AnimFrame frame;
    private float volume = 1f;

    ActionData() {
    }

    public void setFrame(AnimFrame clip) throws IOException {
        player.reset();
        frame = null;
        player.setDataSource(clip.file.getFileDescriptor(), clip.file.getStartOffset(), clip.file.getLength());
        player.prepare();
        frame = clip;
    }

    public AnimFrame getFrame() {
        return frame;
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(125, volume)) / 125f;
        player.setVolume(this.volume, this.volume);
    }

    /** Starts the clip: 0 loops it, any other value plays it once. */
    public void setSpeed(int loop) {
        if (frame == null)
            return;
        player.setLooping(loop == 0);
        player.setVolume(volume, volume);
        player.seekTo(0);
        player.start();
    }

    public void stop() {
        if (frame != null && player.isPlaying())
            player.pause();
    }

    /** Unloads the current clip. */
    public void release() {
        player.reset();
        frame = null;
    }

    void close() {
        player.release();
        frame = null;
    }
}
