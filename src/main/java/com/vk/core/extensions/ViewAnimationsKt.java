/*
 * Static helpers that start and undo view animations. fadeIn and fadeOut cancel any running
 * property animation, make the view visible at a starting alpha, attach the caller's listener or
 * else a FadeInListener or FadeOutListener for the view, and start an alpha animation.
 * circularReveal runs a reveal animator and calls resetView when it ends, so the view is left with
 * no animation and no animator listeners. The int mask on resetView, fadeIn and fadeOut chooses
 * which arguments are replaced by defaults.
 */
package com.vk.core.extensions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;

public final class ViewAnimationsKt {
    // Bit 1 of i selects the default alpha; the translation is always reset to 0.
    public static void resetView(View view, float alpha, float translationY, int i) {
        if ((i & 1) != 0) {
            alpha = 1.0f;
        }
        // A null view is ignored; otherwise view and property animations are stopped and the
        // property animator's listeners are removed, so a later animation on this view starts
        // without leftover callbacks.
        if (view != null) {
            view.clearAnimation();
            view.setAlpha(alpha);
            view.setTranslationY(0.0f);
            ViewPropertyAnimator animate = view.animate();
            animate.cancel();
            animate.setListener(null).setUpdateListener(null);
        }
    }

    @RequiresApi(21)
    public static final void circularReveal(final View view, int centerX, int centerY, float startRadius, float endRadius, long duration) {
        // createCircularReveal needs API 21, hence the annotation; the interpolator and duration
        // are set before start.
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        Animator animator2 = animator.setDuration(duration);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Mask 3 has bit 1 set, so alpha becomes 1.0 and the passed 0.0 is ignored; the
                // revealed view ends fully opaque.
                ViewAnimationsKt.resetView(view, 0.0f, 0.0f, 3);
            }
        });
        animator2.start();
    }

    public static final boolean isAttachedToWindowSafe(View $receiver) {
        // Before API 21 this returns false without calling isAttachedToWindow, because the &&
        // short-circuits.
        return Build.VERSION.SDK_INT >= 21 && $receiver.isAttachedToWindow();
    }

    // Bits of i select defaults: 1 = duration 300 ms, 2 = no start delay, 4 = default listener.
    public static ViewPropertyAnimator fadeIn(View view, long duration, long startDelay, Animator.AnimatorListener listener, int i) {
        if ((i & 1) != 0) {
            duration = 300L;
        }
        if ((i & 2) != 0) {
            startDelay = 0L;
        }
        if ((i & 4) != 0) {
            listener = null;
        }
        if (view == null) {
            return null;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        ViewPropertyAnimator animate = view.animate();
        // Stops any fade already running on this view so two alpha animations do not run on it at
        // once.
        animate.cancel();
        // The two checks are exclusive: a null listener gets the default FadeInListener, a
        // non-null one is used instead.
        if (listener == null) {
            animate.setListener(new FadeInListener(view));
        }
        if (listener != null) {
            animate.setListener(listener);
        }
        // Example: with mask 7 the view fades from alpha 0 to 1 over 300 ms with no delay and the
        // default listener.
        ViewPropertyAnimator animator = animate.alpha(1.0f).setDuration(duration).setStartDelay(startDelay);
        animator.start();
        return animator;
    }

    // Bits of i select defaults: 1 = duration 300 ms, 4 = default listener; the start delay is always 0.
    public static ViewPropertyAnimator fadeOut(View view, long duration, long startDelay, Animator.AnimatorListener listener, int i) {
        if ((i & 1) != 0) {
            duration = 300L;
        }
        if ((i & 4) != 0) {
            listener = null;
        }
        if (view == null) {
            return null;
        }
        // Visible at full alpha first, so the fade always starts from opaque even if the view was
        // hidden or half faded.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        ViewPropertyAnimator animate = view.animate();
        animate.cancel();
        if (listener == null) {
            animate.setListener(new FadeOutListener(view));
        }
        if (listener != null) {
            animate.setListener(listener);
        }
        ViewPropertyAnimator animator = animate.alpha(0.0f).setDuration(duration).setStartDelay(0L);
        animator.start();
        return animator;
    }
}
