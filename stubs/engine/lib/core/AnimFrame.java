package engine.lib.core;

import android.content.res.AssetFileDescriptor;

/**
 * Stand-in for the port layer's sound clip (outside code that no registry serves): an .ogg asset,
 * by its file descriptor; kind 0 is music or a jingle, kind 1 a sound effect.
 */
public class AnimFrame {

    final int kind;
    final AssetFileDescriptor file;

    public AnimFrame(int kind, AssetFileDescriptor file) {
        this.kind = kind;
        this.file = file;
    }
}
