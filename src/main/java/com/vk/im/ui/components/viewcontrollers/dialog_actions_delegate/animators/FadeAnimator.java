/*
 * Fades one view between hidden (GONE, alpha 0) and shown, where shown means VISIBLE at alpha 0.4,
 * not full opacity. Both fades run through the view's ViewPropertyAnimator and are tracked in
 * showAnimator and hideAnimator, which EndListener clears. setShown and setHidden cancel any
 * running fade first and do nothing when the view is already in the requested state. Unlike the
 * clip and slide animators it has no handler and never waits for layout, because alpha does not
 * depend on the view's size.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.UiThread;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

@UiThread
public final class FadeAnimator {
    @Deprecated
    public static final Companion Companion = new Companion((byte) 0);
    private static final LinearOutSlowInInterpolator showInterpolator = new LinearOutSlowInInterpolator();
    private static final FastOutLinearInInterpolator hideInterpolator = new FastOutLinearInInterpolator();
    private ViewPropertyAnimator showAnimator;
    private ViewPropertyAnimator hideAnimator;
    private final View view;

    /**
     * Clears both fields so isShown falls back to reading the view's visibility, then applies the
     * target visibility.
     */
    public final class EndListener extends AnimatorListenerAdapter {
        private final int endVisibility;

        public EndListener(int endVisibility) {
            this.endVisibility = endVisibility;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            FadeAnimator.this.showAnimator = null;
            FadeAnimator.this.hideAnimator = null;
            FadeAnimator.this.view.setVisibility(this.endVisibility);
        }
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    public FadeAnimator(View view) {
        this.view = view;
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
    }

    public final void setShown(boolean animated) {
        if (!isShown()) {
            if (animated) {
                cancelAnimations();
                // Set VISIBLE at alpha 0 before animating, so the fade starts from nothing even if
                // a hide was cancelled midway.
                this.view.setVisibility(View.VISIBLE);
                this.view.setAlpha(0.0f);
                // Fades 0 to 0.4 over 225 ms. EndListener(View.VISIBLE) leaves the view visible.
                this.showAnimator = this.view.animate().alpha(0.4f).setDuration(225).setInterpolator(showInterpolator).setListener(new EndListener(View.VISIBLE));
                return;
            }
            cancelAnimations();
            this.view.setVisibility(View.VISIBLE);
            this.view.setAlpha(0.4f);
        }
    }

    public final boolean isShown() {
        // While the fade-out runs the view is still VISIBLE, so a non-null hideAnimator is what
        // makes it count as hidden.
        return this.showAnimator != null || (this.view.getVisibility() == View.VISIBLE && this.hideAnimator == null);
    }

    public final void setHidden(boolean animated) {
        if (isShown()) {
            if (animated) {
                cancelAnimations();
                // A fade-in cancelled at, say, alpha 0.2 jumps to 0.4 here first, so every
                // fade-out covers the same range.
                this.view.setVisibility(View.VISIBLE);
                this.view.setAlpha(0.4f);
                // Fades from the shown alpha 0.4 to 0 over 150 ms. EndListener(View.GONE) then hides it.
                this.hideAnimator = this.view.animate().alpha(0.0f).setDuration(150).setInterpolator(hideInterpolator).setListener(new EndListener(View.GONE));
                return;
            }
            cancelAnimations();
            this.view.setVisibility(View.GONE);
            // Alpha is zeroed as well, matching the state an animated hide ends in.
            this.view.setAlpha(0.0f);
        }
    }
}
