package com.vk.media.model;

/**
 * The size of a frame or of the target it is drawn into.
 */
public class FrameMetadata {
    private int width;
    private int height;

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /** True when either side is 0. */
    public final boolean isEmpty() {
        return width == 0 || height == 0;
    }
}
