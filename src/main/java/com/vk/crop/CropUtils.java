package com.vk.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public final class CropUtils {
    /**
     * One shared paint with bitmap filtering, so the scaled draw is smoothed. It is shared by
     * every call.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Cut a frame from a prepared transformed bitmap
     *
     * @param prepared  prepared bitmap before crop
     * @param crop      crop bounds
     * @param transform image transform
     * @param imageExportSize max side of the resulting image
     * @return cropped bitmap
     */
    public static Bitmap cropBitmap(Bitmap prepared, CropBounds crop, Matrix transform, int imageExportSize) {
        //  try to guess what size should the crop frame have
        int cropHeight = (int) (imageExportSize / crop.getCropAspectRatio());
        // Width starts at the export size and height follows the ratio. For example, export 1080
        // at ratio 1.5 gives 720 high, and ratio 0.5 gives 2160, which is capped below.
        int cropWidth = imageExportSize;

        //  cap max size, in case the image is tall and thin
        if(cropHeight > imageExportSize) {
            // Shrinks both sides by the same factor so the ratio holds. For example, 2160 high
            // with export 1080 gives reduce 0.5, so the result is 540x1080.
            float reduce = imageExportSize / (float) cropHeight;
            cropWidth = (int) (imageExportSize * reduce);
            cropHeight = imageExportSize;
        }

        // createBitmap throws if a side rounds down to 0, which a very small ratio can cause.
        Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);

        //  draw a cropped image on canvas
        Matrix cropped = new Matrix(transform);
        // Maps the crop frame width onto the output width. For example, a 540-wide frame in a 1080
        // output gives scale 2.
        float scale = cropWidth / crop.getCropWidth();
        float dX = (cropWidth - crop.getCropWidth()) / 2.0f;
        // The post-operations apply in call order after the existing transform: shift, then scale,
        // then move the crop origin to 0,0 in scaled units. Reordering changes the result.
        cropped.postTranslate(dX, dX);

        cropped.postScale(scale, scale, cropWidth/2, cropWidth/2);
        cropped.postTranslate(-crop.getX0()*scale, -crop.getY0()*scale);

        Canvas cropCanvas = new Canvas(result);
        // Areas the transformed image does not cover stay transparent in the new bitmap.
        cropCanvas.drawBitmap(prepared, cropped, paint);
        return result;
    }

    /**
     * Scale a matrix
     *
     * @param matrix matrix to scale
     * @param from original image size, may differ from the size mentioned in the matrix!
     * @param to required image size
     * @return new matrix
     */
    public static Matrix scaleMatrix(Matrix matrix, float from, float to) {
        // Works on a copy, so the caller's matrix is left unchanged. The pivot is the origin. For
        // example, from 1000 to 500 gives scale 0.5.
        Matrix scaledMatrix = new Matrix(matrix);
        float scale = to / from;
        scaledMatrix.postScale(scale, scale, 0, 0);
        return scaledMatrix;
    }

    /**
     * Scale a matrix to fit a given rect
     *
     * @param matrix matrix to scale
     * @param fromX original width
     * @param toX requested width
     * @param toRect rect where to fit the image
     * @return new matrix
     */
    public static Matrix scaleMatrixToRect(Matrix matrix, float fromX, float toX, RectF toRect) {
        Matrix scaledMatrix = new Matrix(matrix);
        float scaleX = toX / fromX;
        scaledMatrix.postScale(scaleX, scaleX, 0, 0);

        // The two scales multiply to toRect.width() / fromX. For example, 1000 to 500 into a
        // 250-wide rect gives 0.5 × 0.5 = 0.25.
        float scaleTarget = toRect.width() / toX;
        scaledMatrix.postScale(scaleTarget, scaleTarget, 0, 0);
        return scaledMatrix;
    }


    /**
     * Centers a crop rect of the given aspect ratio inside a given area with specified insets
     *
     * @param cropRatio crop aspect ratio (width / height)
     * @param width area width
     * @param height area height
     * @param paddingLeft left inset
     * @param paddingTop top inset
     * @param paddingRight right inset
     * @param paddingBottom bottom inset
     */
    public static RectF computeCropRect(float cropRatio, float width, float height, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        float maxWidth = width - paddingLeft - paddingRight;
        float maxHeight = height - paddingTop - paddingBottom;
        float maxSize = Math.min(maxWidth, maxHeight);
        // Insets larger than the area give negative sizes here, and the rect comes out inverted.
        float freeAspectRatio = maxWidth / maxHeight;

        float halfWidth = maxWidth / 2.0f;
        float halfHeight = maxHeight / 2.0f;

        float left, right, bottom, top;
        float mid_x = paddingLeft + halfWidth;
        float mid_y = paddingTop + halfHeight;

        // Ratios within 0.0001 of 1 are treated as square: a centred square on the shorter free
        // side.
        if(Math.abs(1.0f - cropRatio) < 0.0001f) {
            //  square crop
            left = mid_x - maxSize / 2.0f;
            top = mid_y - maxSize / 2.0f;
            right = mid_x + maxSize / 2.0f;
            bottom = mid_y + maxSize / 2.0f;
        } else if(cropRatio > freeAspectRatio) {
            // The crop is wider than the free area, so it spans the full width. For example, a
            // 1000x500 area with ratio 4 gives a centred frame 250 high.
            float cropHeight = maxWidth / cropRatio;

            // left/right bounds aligned with view,
            // top/bottom bounds are computed from the ratio
            float halfCropHeight = cropHeight / 2.0f;
            left = mid_x - halfWidth;
            right = mid_x + halfWidth;
            bottom = mid_y + halfCropHeight;
            top = mid_y - halfCropHeight;
        } else {
            // The crop is narrower, so it spans the full height. For example, a 1000x500 area with
            // ratio 1.5 gives a frame 750 wide.
            float cropWidth = maxHeight * cropRatio;
            // top/bottom bounds aligned with view,
            // left/right bounds are computed from the ratio
            float halfCropWidth = cropWidth / 2.0f;
            left = mid_x - halfCropWidth;
            top = mid_y - halfHeight;
            right = mid_x + halfCropWidth;
            bottom = mid_y + halfHeight;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Create dummy crop geometry for the whole image crop
     *
     * @param width  image width
     * @param height image height
     * @return crop bounds
     */
    public static CropBounds createCropGeometry(final int width, final int height) {
        // Integer division, so odd sizes round the centre down. For example, width 1081 gives 540.
        final float centerX = width / 2;
        final float centerY = height / 2;
        final float aspectRatio = width / (float) height;
        // Covers the whole image. getCropRect returns null and all four edge getters return 0.
        return new CropBounds() {
            @Override
            public final float getCropAspectRatio() {
                return aspectRatio;
            }

            @Override
            public final float getCenterX() {
                return centerX;
            }

            @Override
            public final float getCenterY() {
                return centerY;
            }

            @Override
            public final RectF getCropRect() {
                return null;
            }

            @Override
            public final float getCropWidth() {
                return width;
            }

            @Override
            public final float getCropHeight() {
                return height;
            }

            @Override
            public final float getX0() {
                return 0;
            }

            @Override
            public final float getX1() {
                return 0;
            }

            @Override
            public final float getY0() {
            return 0;
        }

            @Override
            public final float getY1() {
                return 0;
            }
        };
    }

    /**
     * Apply external transform to the image transform
     *
     * @param thisTransform   this transform
     * @param scale     scale
     * @param translateX    translateX
     * @param translateY    translateY
     */
    public static void applyTransformForward(ImageTransform thisTransform, float scale, float translateX, float translateY) {
        // Zooms about the origin, then shifts.
        thisTransform.zoomAt(scale / CropConstants.CROP_SIZE, 0.0f, 0.0f);
        thisTransform.translate(translateX, translateY);
    }

    /**
     * Revert the external transform applied by applyTransformForward
     *
     * @param transform   this transform
     * @param scale     scale
     * @param translateX    translateX
     * @param translateY    translateY
     */
    public static void applyTransformInverse(ImageTransform transform, float scale, float translateX, float translateY) {
        // Undoes applyTransformForward in reverse order, shift first and then the reciprocal zoom,
        // so the pair cancels out.
        transform.translate(-translateX, -translateY);
        transform.zoomAt(CropConstants.CROP_SIZE / scale, 0.0f, 0.0f);
    }
}
