package com.vk.crop;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Handy class to calculate bounds projections for the rotated rectangle
 * <p/>
 * Calculations for rotated rect are far from obvious; this class
 * encapsulates some of the low-level crap (it produces to many garbage) to
 * the single place to increase readability of the code.
 */
public final class RotatedBoundsClamper {
    /**
     * Scratch buffers are reused to avoid allocating on each call. clampCorners returns the same
     * PointF every time, and the next call overwrites it.
     */
    private final RectF rotatedRect = new RectF();
    private final Matrix rotationMatrix = new Matrix();
    private final float[] cornerPoints = new float[8];
    private final PointF offset = new PointF();

    private final float[] offsetPoints = new float[2];

    /**
     * Finds a clamp offset to project a screen onto the cropping area
     *
     * @param boundsCorners this is filled with image bounds corners in world coordinate system
     * @param width bounds width
     * @param height bounds height
     * @param left bounds left coordinate (major axis is OX, minor is OY)
     * @param top bounds top coordinate (major axis is OX, minor is OY)
     * @param offset shift of the screen needed to make it stick into the bounds
     */
    private static void computeClampOffset(PointF[] boundsCorners, float width, float height, float left, float top, PointF offset) {
        //  first, find which corners are "left" and "top" of the image
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;

        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        // With no corners, min and max stay at the float extremes.
        for (int i = 0; i < boundsCorners.length; i++) {
            if (boundsCorners[i].x < minX)
                minX = boundsCorners[i].x;
            if (boundsCorners[i].x > maxX)
                maxX = boundsCorners[i].x;

            if (boundsCorners[i].y < minY)
                minY = boundsCorners[i].y;
            if (boundsCorners[i].y > maxY)
                maxY = boundsCorners[i].y;
        }

        // Each axis pushes the frame back inside the corner extents. For example, with bounds
        // 0..100, left -10 gives +10. With left 80 and width 50, the far-edge check gives -30. If
        // the frame is larger than the bounds, both checks fire and the later one wins.
        if (left < minX) {
            offset.x = (minX - left);
        }
        if (top < minY) {
            offset.y = (minY - top);
        }
        if(left + width > maxX) {
            offset.x = (maxX - left) - width;
        }
        if(top + height > maxY) {
            offset.y = (maxY - top) - height;
        }
    }

    /**
     * Given bounds, rotation and sub-bounds (coordinates), find shift vector
     * to project sub-bounds onto bounds with given rotation angle, trying to
     * leave subBounds as they are
     */
    public final PointF clampCorners(
            PointF[] boundsCorners,
            float width,
            float height,
            float left,
            float top,
            float rotation
    ) {
        // Axes that need no shift stay at 0.
        offset.set(0.0f, 0.0f);

        // Angles under 0.001 are treated as axis-aligned.
        if(Math.abs(rotation) < 0.001f) {
            computeClampOffset(boundsCorners, width, height, left, top, offset);
        } else {
            //  the problem is much more complex when angle is involved

            rotatedRect.set(left, top, left + width, top + height);

            rotationMatrix.reset();
            rotationMatrix.postRotate(-rotation, 0.0f, 0.0f);

            // Reads exactly four corners. They are overwritten in place with rotated coordinates,
            // so the caller's array changes.
            cornerPoints[0] = boundsCorners[0].x;
            cornerPoints[1] = boundsCorners[0].y;
            cornerPoints[2] = boundsCorners[1].x;
            cornerPoints[3] = boundsCorners[1].y;
            cornerPoints[4] = boundsCorners[2].x;
            cornerPoints[5] = boundsCorners[2].y;
            cornerPoints[6] = boundsCorners[3].x;
            cornerPoints[7] = boundsCorners[3].y;

            //  rotate bounds corners & rotated rect into non-rotated zone, where the calculation is simple.
            rotationMatrix.mapPoints(cornerPoints);

            boundsCorners[0].x = cornerPoints[0];
            boundsCorners[0].y = cornerPoints[1];

            boundsCorners[1].x = cornerPoints[2];
            boundsCorners[1].y = cornerPoints[3];

            boundsCorners[2].x = cornerPoints[4];
            boundsCorners[2].y = cornerPoints[5];

            boundsCorners[3].x = cornerPoints[6];
            boundsCorners[3].y = cornerPoints[7];

            // The rotated frame becomes its axis-aligned bounding box.
            rotationMatrix.mapRect(rotatedRect);

            computeClampOffset(boundsCorners, rotatedRect.width(), rotatedRect.height(), rotatedRect.left, rotatedRect.top, offset);

            offsetPoints[0] = offset.x;
            offsetPoints[1] = offset.y;

            //  don't forget to rotate the offset too
            rotationMatrix.postRotate(rotation * 2.0f, 0.0f, 0.0f);
            rotationMatrix.mapPoints(offsetPoints);

            offset.x =offsetPoints[0];
            offset.y = offsetPoints[1];
        }

        return offset;
    }
}
