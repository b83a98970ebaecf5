package com.vk.crop;

import android.graphics.Matrix;

/**
 * Keeps the matrix together with scalar copies of scale, rotation and translation. Every operation
 * must update both, or the getters and isIdentity drift from the matrix.
 */
public final class ImageTransform {
    private final float width;
    private final float height;
    private float aspectRatio;

    private float scale = 1.0f;
    private float initialScale = 1.0f;
    private float rotation = 0.0f;
    private float baseRotation = 0.0f;
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    private final Matrix matrix = new Matrix();

    private static final ScaleFitter defaultFitter = new ScaleFitter();

    /**
     * Transform object for the image with given aspect ratio
     */
    public ImageTransform(float width, float height) {
        this.width = width;
        this.height = height;
        this.aspectRatio = width / height;
    }

    /**
     * Reset crop to fit the whole area, do the best fit
     */
    public final void resetCrop() {
        // The frame is CROP_SIZE wide with height taken from the current aspect ratio.
        // setupForCrop then overwrites that ratio.
        setupForCrop(CropUtils.createCropGeometry((int) CropConstants.CROP_SIZE, (int) (CropConstants.CROP_SIZE / aspectRatio)), defaultFitter, 0);
    }

    public final void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    /**
     * Divide the given value by the current aspect ratio.
     *
     * @return value divided by the aspect ratio
     */
    public final float convertToImage(float distance) {
        return distance / aspectRatio;
    }

    /**
     * Translate image by the given amount of pixels
     *
     * @param translateX x in image pixels
     * @param translateY y in image pixels
     */
    public final void translate(float translateX, float translateY) {
        matrix.postTranslate(translateX, translateY);
        this.translateX += translateX;
        this.translateY += translateY;
    }

    /**
     * Apply zoom, transform the matrix
     *
     * @param scale new scale factor
     * @param centerX X screen coordinate around which the scale is done
     * @param centerY Y screen coordinate around which the scale is done
     */
    public final void zoomAt(final float scale, float centerX, float centerY) {
        matrix.postScale(scale, scale, centerX, centerY);
        // Scale accumulates by multiplication. For example, zoomAt(2) then zoomAt(1.5) leaves
        // scale 3.
        this.scale *= scale;
    }

    /**
     * Obtain matrix converting the original bitmap into
     * cropped version
     *
     * @param matrix receives the current matrix
     */
    public final void copyMatrixTo(Matrix matrix) {
        matrix.set(this.matrix);
    }

    /**
     * Reset transform to do precache
     *
     * @param crop cut region
     * @param fitter fitter to use
     * @param baseRotation base rotation
     */
    public final void setupForCrop(CropBounds crop, ScaleFitter fitter, int baseRotation) {
        // Resets all state except width and height. Scale and initialScale are set from the fitter
        // below.
        matrix.reset();
        this.rotation = 0.0f;
        this.baseRotation = baseRotation;
        this.translateX = 0.0f;
        this.translateY = 0.0f;

        //  move the image so that the center of the cropping frame will be somewhere at center
        float dX = crop.getCenterX() - width / 2.0f;
        float dY = crop.getCenterY() - height / 2.0f;
        // Order is shift, then scale about the crop centre, then rotate about the crop centre.
        // Reordering changes where the image lands.
        matrix.postTranslate(dX, dY);

        //  make the crop rectangle fit the image
        float originalWidth = width;
        float originalHeight = height;
        // Only quarter-turn base rotations swap sides. 90 and 270 count as rotated, 0 and 180 do
        // not.
        boolean isRotated = baseRotation % 180 != 0;
        float scale = fitter.fit(0.0f, originalWidth, originalHeight, isRotated, crop.getCropWidth(), crop.getCropHeight());
        this.scale = scale;
        // initialScale anchors isIdentity and the 5x cap in getMaxScale.
        this.initialScale = this.scale;

        matrix.postScale(this.scale, this.scale, crop.getCenterX(), crop.getCenterY());

        //  apply rotation if any
        matrix.postRotate(baseRotation, crop.getCenterX(), crop.getCenterY());
        if(!isRotated) {
            this.aspectRatio = width / height;
        } else {
            // Sides swap when rotated. For example, 4000x3000 at 90 degrees gives 0.75.
            this.aspectRatio = height / width;
        }
    }

    /**
     * Copy the state of other object
     */
    public final void copyFrom(ImageTransform value) {
        // Width and height are final, so each instance keeps its own size.
        this.initialScale = value.initialScale;
        this.scale = value.scale;
        this.rotation = value.rotation;
        this.baseRotation = value.baseRotation;
        this.matrix.set((value.matrix));
        this.translateX = value.translateX;
        this.translateY = value.translateY;
        this.aspectRatio = value.aspectRatio;
    }

    /**
     * @return copy of a matrix
     */
    public final Matrix copyMatrix() {
        Matrix result  = new Matrix();
        copyMatrixTo(result);
        return result;
    }

    /**
     * Do rotation
     */
    public final void rotate(float angle, float centerX, float centerY) {
        matrix.postRotate(angle, centerX, centerY);
        rotation += angle;
    }

    /**
     * Scale must equal initialScale exactly. Zooming in and back out by the reciprocal can leave
     * float error.
     */
    public final boolean isIdentity() {
        return (
                        rotation == 0.0f
                        && translateX == 0.0f
                        && translateY == 0.0f
                        && baseRotation == 0.0f
                        && scale == initialScale
                        && Math.abs(width / height - aspectRatio) < 0.001f
                );
    }

    public final float getHeight() {
        return height;
    }

    public final float getWidth() {
        return width;
    }

    public final float getOriginalAspectRatio() {
        return width / height;
    }

    public final float getScale() {
        return scale;
    }

    /**
     * @return max allowed scale for the current image, starting from no cut
     */
    public final float getMaxScale() {
        return initialScale * 5.0f;
    }

    /**
     * @return current rotation angle in degrees
     */
    public final float getRotation() {
        return rotation;
    }

    public final float getBaseRotation() {
        return baseRotation;
    }

    public final boolean isTranslated() {
        return translateX != 0.0f || translateY != 0.0f;
    }

    public final float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageTransform that = (ImageTransform) o;

        if (Float.compare(that.aspectRatio, aspectRatio) != 0) return false;
        // Equality and hashCode use only the aspect ratio and the matrix. The scalar fields are
        // ignored.
        return matrix != null ? matrix.equals(that.matrix) : that.matrix == null;
    }

    @Override
    public final int hashCode() {
        int result = 0;
        result = 31 * result + (aspectRatio != +0.0f ? Float.floatToIntBits(aspectRatio) : 0);
        result = 31 * result + (matrix != null ? matrix.hashCode() : 0);
        return result;
    }
}
