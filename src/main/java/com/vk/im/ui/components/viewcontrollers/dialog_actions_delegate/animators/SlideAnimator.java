/*
 * Shows one view by sliding it 16 dp down into place while it fades from 0.4 to full alpha. Hides
 * it by fading out while sliding 16 dp up, then setting it GONE. It works like the clip-reveal
 * animator without the clip. setShown and setHidden cancel any running animator and pending post,
 * and when the view is not yet measured they set it INVISIBLE and post the animation 50 ms later
 * on the main thread. Unlike that animator, setHidden also acts on a view not counted as shown, so
 * a hide requested while a delayed show is queued drops that show.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;

import com.vk.core.util.Screen;

@UiThread
public final class SlideAnimator implements ViewAnimator {
    @Deprecated
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Negative, so the view starts 16 dp above its place on show and ends 16 dp above it on hide.
     * Converted to pixels once, at class load.
     */
    private static final float endOffset = -Screen.dp(16);
    private static final FastOutLinearInInterpolator hideInterpolator = new FastOutLinearInInterpolator();
    private static final float startOffset = -Screen.dp(16);
    private static final LinearOutSlowInInterpolator showInterpolator = new LinearOutSlowInInterpolator();
    private Animator hideAnimator;
    private final Handler handler;
    /**
     * Non-null while a show runs, which isShown counts as shown before the slide finishes.
     */
    private Animator showAnimator;
    private final View view;

    /**
     * Animator.cancel also ends an animation, so this runs from cancelAnimations too. That is why
     * setShown and setHidden set visibility again after cancelling.
     */
    public final class EndListener extends AnimatorListenerAdapter {
        private final int endVisibility;

        public EndListener(int endVisibility) {
            this.endVisibility = endVisibility;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            SlideAnimator.this.showAnimator = null;
            SlideAnimator.this.hideAnimator = null;
            SlideAnimator.this.view.setVisibility(this.endVisibility);
        }
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    static final class HideRunnable implements Runnable {
        final SlideAnimator slideAnimator;

        HideRunnable(SlideAnimator slideAnimator) {
            this.slideAnimator = slideAnimator;
        }

        @Override
        public final void run() {
            this.slideAnimator.hideAnimated();
        }
    }

    static final class ShowRunnable implements Runnable {
        final SlideAnimator slideAnimator;

        ShowRunnable(SlideAnimator slideAnimator) {
            this.slideAnimator = slideAnimator;
        }

        @Override
        public final void run() {
            this.slideAnimator.showAnimated();
        }
    }

    public SlideAnimator(View view) {
        this.view = view;
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Keeps the view invisible and runs the animation a bit later, once it may be laid out
    private final void hideDelayed(Runnable runnable) {
        // INVISIBLE, unlike GONE, still takes part in layout, so the view gets measured while it
        // is not drawn.
        this.view.setVisibility(View.INVISIBLE);
        this.handler.postDelayed(runnable, 50);
    }

    private final void showAnimated() {
        // Only alpha and translation move here; start values are applied before VISIBLE so the
        // first frame is already faded and raised.
        this.view.setAlpha(0.4f);
        this.view.setTranslationY(startOffset);
        this.view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.view, View.ALPHA, 0.4f, 1.0f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Y, startOffset, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new EndListener(View.VISIBLE));
        animatorSet.setDuration(225);
        animatorSet.setInterpolator(showInterpolator);
        animatorSet.playTogether(alphaAnimator, translationAnimator);
        animatorSet.start();
        this.showAnimator = animatorSet;
    }

    private final void hideAnimated() {
        // Clears any clip bounds and resets to the fully shown values. A show cancelled midway
        // (say alpha 0.7, 8 dp up) therefore fades out from the full state.
        this.view.setClipBounds(null);
        this.view.setAlpha(1.0f);
        this.view.setTranslationY(0.0f);
        this.view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.view, View.ALPHA, 1.0f, 0.0f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Y, 0.0f, endOffset);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new EndListener(View.GONE));
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(hideInterpolator);
        animatorSet.playTogether(alphaAnimator, translationAnimator);
        animatorSet.start();
        this.hideAnimator = animatorSet;
    }

    private final boolean isLaidOut() {
        // False while a layout pass is pending or the measured height is zero or less; those cases
        // go through the delayed post.
        return (this.view.isLayoutRequested() || this.view.getMeasuredHeight() <= 0) ? false : true;
    }

    private final void cancelAnimations() {
        if (this.showAnimator != null) {
            this.showAnimator.cancel();
        }
        this.showAnimator = null;
        if (this.hideAnimator != null) {
            this.hideAnimator.cancel();
        }
        this.hideAnimator = null;
        // Clears every post of this handler, so a queued ShowRunnable or HideRunnable never runs
        // after a newer call.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void setShown(final boolean animated) {
        if (!isShown()) {
            if (animated) {
                cancelAnimations();
                if (!isLaidOut()) {
                    // The show path also goes through hideDelayed, which sets INVISIBLE and posts
                    // showAnimated after 50 ms.
                    hideDelayed(new ShowRunnable(this));
                    return;
                } else {
                    showAnimated();
                    return;
                }
            }
            // A cancelled animator leaves its properties where it stopped, so all the shown values
            // are set back here.
            cancelAnimations();
            this.view.setVisibility(View.VISIBLE);
            this.view.setClipBounds(null);
            this.view.setAlpha(1.0f);
            this.view.setTranslationY(0.0f);
        }
    }

    @Override
    public final boolean isShown() {
        // A hide keeps the view VISIBLE until EndListener runs, so a running hideAnimator makes it
        // count as hidden.
        return this.showAnimator != null || (this.view.getVisibility() == View.VISIBLE && this.hideAnimator == null);
    }

    @Override
    public final void setHidden(final boolean animated) {
        if (isShown()) {
            if (animated) {
                cancelAnimations();
                if (!isLaidOut()) {
                    hideDelayed(new HideRunnable(this));
                    return;
                } else {
                    hideAnimated();
                    return;
                }
            }
            cancelAnimations();
            this.view.setVisibility(View.GONE);
        } else if (this.hideAnimator == null) {
            // A delayed show may still be posted while the view waits INVISIBLE.
            this.handler.removeCallbacksAndMessages(null);
            // GONE, not INVISIBLE, matches the state a finished hide leaves.
            this.view.setVisibility(View.GONE);
        }
    }
}
