package com.vk.imageloader;

/**
 * Told by a VKImageView how the image it was asked to load came out.
 */
public interface OnLoadCallback {
    default void onLoadStart() {
    }

    /**
     * The image is shown; its size in pixels.
     */
    default void onLoaded(int width, int height) {
    }

    default void onLoadFailed() {
    }
}
