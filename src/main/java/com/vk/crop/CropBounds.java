/*
 * Reads out the crop frame's edges, centre, size and aspect ratio; CropOverlay implements it from
 * its rectangle.
 */
package com.vk.crop;

import android.graphics.RectF;

/**
 * The crop frame in view coordinates.
 */
public interface CropBounds {
    float getCropAspectRatio();

    float getCenterX();

    float getCenterY();

    RectF getCropRect();

    float getCropWidth();

    float getCropHeight();

    float getX0();

    float getX1();

    float getY0();

    float getY1();
}
