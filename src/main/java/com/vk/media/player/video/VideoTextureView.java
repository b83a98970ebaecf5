/*
 * A TextureView that scales its video content with a transform matrix. Each change of content
 * size, fit flag, scale type or view size recomputes the matrix through VideoResizer. It uses FIT
 * when fit is enabled and the chosen scale type otherwise, then applies the matrix and redraws.
 */
package com.vk.media.player.video;

import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class VideoTextureView extends TextureView implements VideoPlayer {

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Puts the pivot at the top-left corner, so scale and rotation set on this view act around
        // the origin instead of the centre.
        setPivotX(0);
        setPivotY(0);
    }

    @NonNull
    private VideoResizer.VideoFitType scaleType = VideoResizer.VideoFitType.CROP;
    private final Matrix transformMatrix = new Matrix();
    /**
     * Scratch buffer reused on every update: compute fills it and toMatrix reads it, so no array
     * is allocated per layout.
     */
    private final float[] matrixValues = new float[8];
    private int contentWidth;
    private int contentHeight;
    private boolean fitEnabled;

    @Override
    public final View getView() {
        return this;
    }

    public final void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        updateTransform();
    }

    @Override
    public final void setFitEnabled(boolean enabled) {
        fitEnabled = enabled;
        updateTransform();
    }

    /**
     * Before layout, getWidth and getHeight are 0, and the content size stays 0 until
     * setContentSize is called. onSizeChanged runs this again once real sizes exist.
     */
    public final void updateTransform() {
        VideoResizer.matrixHelper.compute(
                matrixValues,
                fitEnabled ? VideoResizer.VideoFitType.FIT : scaleType,
                VideoResizer.MatrixType.TEXTURE_MATRIX,
                getWidth(),
                getHeight(),
                contentWidth,
                contentHeight
        );
        VideoResizer.matrixHelper.toMatrix(transformMatrix, matrixValues);
        setTransform(transformMatrix);
        invalidate();
    }

    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public VideoResizer.VideoFitType getContentScaleType() {
        return scaleType;
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    public void setContentScaleType(@NonNull VideoResizer.VideoFitType type) {
        scaleType = type;
        updateTransform();
    }
}
