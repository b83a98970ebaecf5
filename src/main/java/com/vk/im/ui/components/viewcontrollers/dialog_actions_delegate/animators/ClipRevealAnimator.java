/*
 * Shows and hides one view on the main thread. A show reveals it by growing a clip rectangle from
 * zero height to its measured height, while it fades from 0.4 to full alpha and slides 16 dp down
 * into place. A hide fades it out while it slides 16 dp up, then sets it GONE. setShown and
 * setHidden first cancel any running animator and any pending post, so at most one of showAnimator
 * and hideAnimator is live. When the view is not yet measured, the animation is posted 50 ms later
 * and the view waits INVISIBLE so layout can size it.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;

import com.vk.core.util.Screen;

@UiThread
public final class ClipRevealAnimator implements ViewAnimator {
    @Deprecated
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Both offsets are negative, so the view starts above its rest position on show and ends above
     * it on hide. dp is converted to pixels once, when the class loads.
     */
    private static final float endOffset = -Screen.dp(16);
    private static final FastOutLinearInInterpolator hideInterpolator = new FastOutLinearInInterpolator();
    private static final float startOffset = -Screen.dp(16);
    private static final LinearOutSlowInInterpolator showInterpolator = new LinearOutSlowInInterpolator();
    private Animator hideAnimator;
    private final Handler handler;
    /**
     * Non-null while a show runs, which isShown counts as shown before the reveal finishes;
     * cleared by EndListener or cancelAnimations.
     */
    private Animator showAnimator;
    private final View view;

    /**
     * Animator.cancel also ends an animation, so this runs from cancelAnimations as well as on a
     * natural end. It clears both animator fields and applies the visibility the animation was
     * heading for.
     */
    public final class EndListener extends AnimatorListenerAdapter {
        private final int endVisibility;

        public EndListener(int endVisibility) {
            this.endVisibility = endVisibility;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            ClipRevealAnimator.this.showAnimator = null;
            ClipRevealAnimator.this.hideAnimator = null;
            ClipRevealAnimator.this.view.setVisibility(this.endVisibility);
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
        final ClipRevealAnimator clipRevealAnimator;

        HideRunnable(ClipRevealAnimator clipRevealAnimator) {
            this.clipRevealAnimator = clipRevealAnimator;
        }

        @Override
        public final void run() {
            this.clipRevealAnimator.hideAnimated();
        }
    }

    static final class ShowRunnable implements Runnable {
        final ClipRevealAnimator clipRevealAnimator;

        ShowRunnable(ClipRevealAnimator clipRevealAnimator) {
            this.clipRevealAnimator = clipRevealAnimator;
        }

        @Override
        public final void run() {
            this.clipRevealAnimator.showAnimated();
        }
    }

    public ClipRevealAnimator(View view) {
        this.view = view;
        // Posts go to the main looper on a handler owned by this animator, so removing its
        // callbacks touches only this animator's delayed runs.
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Keeps the view invisible and runs the animation a bit later, once it may be laid out
    private final void hideDelayed(Runnable runnable) {
        this.view.setVisibility(View.INVISIBLE);
        this.handler.postDelayed(runnable, 50);
    }

    private final void showAnimated() {
        // Example: a view measured 300 by 120 px is clipped from (0,0,300,0) to (0,0,300,120), so
        // it is revealed top to bottom over 225 ms. With a height of 0 nothing would be revealed,
        // which is why setShown waits for layout.
        Rect startBounds = new Rect(0, 0, this.view.getMeasuredWidth(), 0);
        Rect endBounds = new Rect(0, 0, this.view.getMeasuredWidth(), this.view.getMeasuredHeight());
        // Start values are applied before VISIBLE so the first drawn frame is already clipped,
        // faded and raised.
        this.view.setClipBounds(startBounds);
        this.view.setAlpha(0.4f);
        this.view.setTranslationY(startOffset);
        this.view.setVisibility(View.VISIBLE);
        ObjectAnimator clipAnimator = ObjectAnimator.ofObject(this.view, "clipBounds", new RectEvaluator(), startBounds, endBounds);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.view, View.ALPHA, 0.4f, 1.0f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Y, startOffset, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new EndListener(View.VISIBLE));
        animatorSet.setDuration(225);
        animatorSet.setInterpolator(showInterpolator);
        animatorSet.playTogether(clipAnimator, alphaAnimator, translationAnimator);
        animatorSet.start();
        this.showAnimator = animatorSet;
    }

    private final void hideAnimated() {
        // Resets to the fully shown state first, so a show cancelled midway (say at alpha 0.7 with
        // half its clip) does not fade out from a partly revealed frame. Dropping the clip lets
        // the whole view fade.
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
        // False while a layout pass is pending or before the view has a positive measured height,
        // since the reveal is sized from the measured dimensions.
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
        // Passing null drops every runnable this handler posted, including a ShowRunnable or
        // HideRunnable still waiting out its 50 ms.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void setShown(final boolean animated) {
        // A view waiting INVISIBLE for a delayed show counts as not shown, so a repeated call
        // cancels that post and starts over.
        if (!isShown()) {
            if (animated) {
                cancelAnimations();
                if (!isLaidOut()) {
                    // The show path also goes through hideDelayed. INVISIBLE, unlike GONE, still
                    // takes part in layout, so the view gets measured before showAnimated runs 50
                    // ms later.
                    hideDelayed(new ShowRunnable(this));
                    return;
                } else {
                    showAnimated();
                    return;
                }
            }
            // A cancelled animator leaves its properties where it stopped, so visibility, clip,
            // alpha and offset are all set back to the shown values.
            cancelAnimations();
            this.view.setVisibility(View.VISIBLE);
            this.view.setClipBounds(null);
            this.view.setAlpha(1.0f);
            this.view.setTranslationY(0.0f);
        }
    }

    @Override
    public final boolean isShown() {
        // During a hide the view stays VISIBLE until EndListener runs, so the hideAnimator check
        // keeps it from counting as shown.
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
            // Alpha and offset are left as they were; every later show sets them again.
            this.view.setVisibility(View.GONE);
        }
    }
}
