/*
 * Fades a view with its property animator over a fixed duration: show makes it visible and fades
 * it in, and hide fades it out and then sets it gone, or does both at once. Each call first
 * cancels the running fade, so the most recent call decides the end state.
 */
package com.vk.core.widget;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Fades a view in and out; a faded-out view is gone.
 */
public final class VisibilityAnimator {
    /**
     * Milliseconds, as setDuration takes them.
     */
    private static final long DURATION = 195;
    private final View view;

    public VisibilityAnimator(View view) {
        this.view = view;
    }

    public void show() {
        cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public void hide(boolean animate) {
        hide(animate, null);
    }

    /** Hides the view, faded out or at once, then runs after (if any). */
    public void hide(boolean animate, final Runnable after) {
        cancel();
        if (!animate) {
            view.setAlpha(0f);
            view.setVisibility(View.GONE);
            if (after != null) {
                after.run();
            }
            return;
        }
        ViewPropertyAnimator animator = view.animate().alpha(0f).setDuration(DURATION);
        // Gone and the after action wait for the fade's normal end, so a cancel before then skips
        // both.
        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                if (after != null) {
                    after.run();
                }
            }
        });
    }

    public void cancel() {
        view.animate().cancel();
    }
}
