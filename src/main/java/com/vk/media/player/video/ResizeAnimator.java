package com.vk.media.player.video;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

/**
 * Moves a player's view between the host's place for it (from, of which clip is the visible
 * part) and its own place in the dialog (to): the animated value runs from 0 (at the host) to 1
 * (in the dialog), or back from 1 to 0 when closing.
 */
public class ResizeAnimator extends ValueAnimator {
    private final Rect from;
    private final Rect clip;
    private final Rect to;
    private final View view;

    public ResizeAnimator(Rect from, Rect clip, VideoResizer.VideoFitType fromFit, Rect to,
                          VideoResizer.VideoFitType toFit, boolean reverse, VideoPlayer player) {
        this.from = new Rect(from);
        this.clip = new Rect(clip);
        this.to = new Rect(to);
        this.view = player.getView();
        setFloatValues(reverse ? 1f : 0f, reverse ? 0f : 1f);
        addUpdateListener(animation -> apply((Float) animation.getAnimatedValue()));
    }

    private static float lerp(int a, int b, float value) {
        return a + (b - a) * value;
    }

    /** An empty host or dialog rect leaves the view where it is. */
    private void apply(float value) {
        if (from.isEmpty() || to.isEmpty()) {
            return;
        }
        float left = lerp(from.left, to.left, value);
        float top = lerp(from.top, to.top, value);
        float scaleX = lerp(from.width(), to.width(), value) / to.width();
        float scaleY = lerp(from.height(), to.height(), value) / to.height();
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setTranslationX(left - to.left);
        view.setTranslationY(top - to.top);
        if (value >= 1f || clip.isEmpty()) {
            view.setClipBounds(null);
            return;
        }
        // The visible part grows from the host's visible rect to the whole view.
        view.setClipBounds(new Rect(
                (int) ((lerp(clip.left, to.left, value) - left) / scaleX),
                (int) ((lerp(clip.top, to.top, value) - top) / scaleY),
                (int) ((lerp(clip.right, to.right, value) - left) / scaleX),
                (int) ((lerp(clip.bottom, to.bottom, value) - top) / scaleY)));
    }
}
