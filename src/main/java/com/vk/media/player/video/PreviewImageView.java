/*
 * Shows the video's preview image in the player's place and answers the VideoPlayer queries with
 * its own size and scale mode.
 */
package com.vk.media.player.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.imageloader.view.VKImageView;

/**
 * The cover over a player's video: the video's preview image, which stands where the picture will show, fitted or
 * cropped like it.
 */
public class PreviewImageView extends VKImageView implements VideoPlayer {
    /**
     * Holds the mode so getContentScaleType can report it without reading the hierarchy.
     */
    private boolean fitEnabled;

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setFitEnabled(boolean enabled) {
        fitEnabled = enabled;
        // FIT_CENTER shows the whole image, and CENTER_CROP fills the view and cuts the overflow.
        getHierarchy().setActualImageScaleType(enabled ? ScalingUtils.ScaleType.FIT_CENTER : ScalingUtils.ScaleType.CENTER_CROP);
    }

    @Override
    public int getContentWidth() {
        // The image is scaled inside the view, so the content size is the view's own size.
        return getWidth();
    }

    @Override
    public int getContentHeight() {
        return getHeight();
    }

    public void setContentScaleType(VideoResizer.VideoFitType type) {
        // Only FIT shows the whole image; CROP and FIT_ONE_DIMEN_SMART both crop.
        setFitEnabled(type == VideoResizer.VideoFitType.FIT);
    }

    @Override
    public VideoResizer.VideoFitType getContentScaleType() {
        return fitEnabled ? VideoResizer.VideoFitType.FIT : VideoResizer.VideoFitType.CROP;
    }
}
