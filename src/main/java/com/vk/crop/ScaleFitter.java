package com.vk.crop;

/**
 * The smallest scale at which an image, turned by a fine rotation, still covers the crop frame.
 */
public final class ScaleFitter {

    /**
     * Scale that makes the image cover a crop of the given size.
     */
    public final float fit(float rotation, float width, float height, boolean rotated, float cropWidth, float cropHeight) {
        return getMinScale(rotation, width, height, rotated, cropWidth, cropHeight);
    }

    /**
     * The crop, turned back by the rotation, needs a box of cropW*cos + cropH*sin by
     * cropW*sin + cropH*cos; the image must be at least that large on both sides. A quarter-turned
     * image swaps its sides.
     */
    public final float getMinScale(float rotation, float width, float height, boolean rotated, float cropWidth, float cropHeight) {
        float w = rotated ? height : width;
        float h = rotated ? width : height;
        double radians = Math.toRadians(rotation);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float neededWidth = cropWidth * cos + cropHeight * sin;
        float neededHeight = cropWidth * sin + cropHeight * cos;
        return Math.max(neededWidth / w, neededHeight / h);
    }
}
