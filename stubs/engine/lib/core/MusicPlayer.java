package engine.lib.core;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the port layer's sound manager (outside code that no registry serves): hands out
 * the sound channels and stops or frees them together.
 */
public class MusicPlayer {

    private final List<ActionData> channels = new ArrayList<>();

    private MusicPlayer() {
    }

    public static MusicPlayer create(Context context) {
        return new MusicPlayer();
    }

    public ActionData obtain() {
        ActionData channel = new ActionData();
        channels.add(channel);
        return channel;
    }

    public void release(ActionData channel) {
        channel.close();
        channels.remove(channel);
    }

    public void stop() {
        for (ActionData channel : channels)
            channel.stop();
    }

    public void dispose() {
        for (ActionData channel : channels)
            channel.close();
        channels.clear();
    }
}
