package com.vk.imageloader;

/**
 * The sizes images are asked for in, by their longer side in pixels.
 */
public enum ImageSize {
    VERY_SMALL(100),
    SMALL(200),
    MID(400),
    BIG(800);

    private final int size;

    ImageSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
