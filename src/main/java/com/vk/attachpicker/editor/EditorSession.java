package com.vk.attachpicker.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.vk.crop.CropConstants;
import com.vk.crop.CropUtils;
import com.vk.crop.ImageTransform;

/**
 * An image being edited: the source bitmap, the crop (an ImageTransform in stored form: for a crop CROP_SIZE wide at
 * the origin) that the editor last committed, and the current bitmap, the source cut by that crop. A crop that is set
 * stays pending until commit.
 */
public final class EditorSession {
    private final Bitmap sourceBitmap;
    private Bitmap currentBitmap;
    private ImageTransform cropState;
    private ImageTransform pendingCropState;

    public EditorSession(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.currentBitmap = bitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /** The pending crop where one was set, else the committed one; null before any crop. */
    public ImageTransform getCropState() {
        return pendingCropState != null ? pendingCropState : cropState;
    }

    /** Keeps a copy of the state, so that the crop view's own transform is not changed through it. */
    public void setCropState(ImageTransform state) {
        pendingCropState = new ImageTransform(state.getWidth(), state.getHeight());
        pendingCropState.copyFrom(state);
    }

    /** The pending crop becomes the session's, and the current bitmap the source cut by it. */
    public void commit() {
        if (pendingCropState == null)
            return;
        cropState = pendingCropState;
        pendingCropState = null;
        int side = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        currentBitmap = CropUtils.cropBitmap(sourceBitmap, CropUtils.createCropGeometry((int) CropConstants.CROP_SIZE,
                (int) (CropConstants.CROP_SIZE / cropState.getAspectRatio())), cropState.copyMatrix(), side);
    }

    /** The committed crop's matrix for a crop shown in the rect (identity before any crop). */
    public Matrix getTransformMatrix(RectF cropRect) {
        Matrix matrix = cropState == null ? new Matrix() : CropUtils.scaleMatrix(cropState.copyMatrix(), CropConstants.CROP_SIZE, cropRect.width());
        matrix.postTranslate(cropRect.left, cropRect.top);
        return matrix;
    }
}
