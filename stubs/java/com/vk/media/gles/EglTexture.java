/* Stand-in for the video player GL render layer (a renderer is not rebuilt here): no EGL context is made, so nothing is drawn offscreen and players draw straight into their views. */
package com.vk.media.gles;

/** A GL texture of the given program kind; without EGL its id stays 0. */
public class EglTexture {

    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    private final ProgramType type;

    public EglTexture(ProgramType type) {
        this.type = type;
    }

    public final ProgramType getType() {
        return type;
    }

    public final int getId() {
        return 0;
    }
}
