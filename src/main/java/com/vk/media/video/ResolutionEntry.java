/*
 * Immutable width, height and bitrate of one video size; VideoResolutions lists these smallest
 * first, and findSize returns the first whose height reaches the one asked for.
 */
package com.vk.media.video;

/**
 * A video size and the bitrate recorded at it.
 */
public final class ResolutionEntry {
    private final int width;
    private final int height;
    private final int bitrate;

    public ResolutionEntry(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }
}
