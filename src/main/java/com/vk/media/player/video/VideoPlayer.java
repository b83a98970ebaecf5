package com.vk.media.player.video;

import android.view.View;

/**
 * A view that shows a player's video: its content size and how the content is scaled into it.
 */
public interface VideoPlayer {

    View getView();

    void setFitEnabled(boolean enabled);

    int getContentWidth();

    int getContentHeight();

    VideoResizer.VideoFitType getContentScaleType();
}
