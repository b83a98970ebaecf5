/*
 * Contract a video dialog host implements: it supplies cover and display rectangles and the fit
 * type, and receives animation, position, control-lock and show calls.
 */
package com.renrero.next.dialog;

import android.graphics.Rect;

import com.vk.media.player.video.VideoResizer;

public interface VideoDialogHost {
    Rect getCoverRect();
    boolean isAnimating();
    void onAnimationStart();
    void onAnimationEnd2();
    void resetPosition();
    Rect getDisplayRect();
    VideoResizer.VideoFitType getFitType();
    void setControlsLocked(boolean locked);
    void onShowRequested();
}
