package com.vk.crop;

public final class CropConstants {
    /**
     * Width of the normalised crop frame that transforms are stored against.
     */
    public static final float CROP_SIZE = 1000f;
    /**
     * Bitmap width a fresh transform is laid out for.
     */
    public static final float BASE_SIZE = 1000f;

    private CropConstants() {
    }
}
