/*
 * Shows and hides one view by fading its alpha with ViewPropertyAnimator, optionally after a delay
 * posted to a main-looper Handler. The public show, hide and changeVisibility calls first cancel
 * any pending delayed runnable, then either apply the change at once through applyShow/applyHide
 * or post one of four reusable runnables. The two animator fields are the shared state: applying a
 * change clears both before setting one. The end listener clears both and sets the final
 * visibility. isVisible reads these fields, so a view that is fading out counts as hidden and a
 * view that is fading in counts as visible.
 */
package com.vk.im.ui.utils.animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.support.annotation.UiThread
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * Класс для отложенной анимации показ/скрытие [View]
 */
@UiThread
open class DelayedVisibilityAnimator @JvmOverloads constructor(
        private val view: View,
        private val interpolator: Interpolator = LinearInterpolator(),
        private val duration: Long = 250,
        private val hiddenVisibility: Int = View.GONE,
        private val delay: Long = 0
) {
    /**
     * Posting to the main looper keeps delayed runnables on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var showAnimator: ViewPropertyAnimator? = null
    private var hideAnimator: ViewPropertyAnimator? = null

    /**
     * The same Runnable instances are reused so cancelPendingRunnables can remove them by
     * identity; lazy creates each one once, on first use.
     */
    private val showInstantDelayedRunnable: Runnable by lazy {
        Runnable { applyShow(animated = false) }
    }

    private val showAnimatedDelayedRunnable: Runnable by lazy {
        Runnable { applyShow(animated = true) }
    }

    private val hideInstantDelayedRunnable: Runnable by lazy {
        Runnable { applyHide(animated = false) }
    }

    private val hideAnimatedDelayedRunnable: Runnable by lazy {
        Runnable { applyHide(animated = true) }
    }

    inner class VisibilityEndListener(private val visibility: Int) : AnimatorListenerAdapter() {
        /**
         * Runs when a fade finishes. Clearing both fields lets isVisible fall back to the view's
         * real visibility, which is set here to the target value.
         */
        override fun onAnimationEnd(animation: Animator) {
            showAnimator = null
            hideAnimator = null
            view.visibility = visibility
        }
    }

    /**
     * Проиграть анимацию и сделать [view] видимой
     */
    fun show(animated: Boolean) {
        // The view is already visible or fading in, so only a pending delayed hide is dropped;
        // this stops a later timer from undoing the call, and the running fade-in is left to
        // finish.
        if (isVisible()) {
            cancelPendingRunnables()
        } else {
            cancelPendingRunnables()
            applyShow(animated)
        }
    }

    /**
     * Спрятать [view] с задержкой
     */
    @JvmOverloads
    fun hide(
            animated: Boolean,
            delay: Long = 0
    ) {
        // The view is already hidden or fading out, but a pending delayed show is still cancelled
        // so that the view stays hidden.
        if (!isVisible()) {
            cancelPendingRunnables()
        } else {
            cancelPendingRunnables()
            // A zero or negative delay hides at once. Otherwise one runnable is posted: for
            // example, hide(true, 300) fades out after 300 ms unless another show or hide call
            // comes first.
            if (delay <= 0L) {
                applyHide(animated)
            } else {
                if (animated) {
                    handler.postDelayed(hideAnimatedDelayedRunnable, delay)
                } else {
                    handler.postDelayed(hideInstantDelayedRunnable, delay)
                }
            }
        }
    }

    /**
     * Shows or hides [view], animated, after delay (the animator's own delay unless another is given)
     */
    fun changeVisibility(toVisible: Boolean, delay: Long = this.delay) {
        if (!toVisible) {
            hide(true, delay)
        } else if (isVisible() || delay <= 0L) {
            show(true)
        } else {
            cancelPendingRunnables()
            handler.postDelayed(showAnimatedDelayedRunnable, delay)
        }
    }

    /**
     * @return true если [view] видно
     */
    fun isVisible(): Boolean {
        // && binds tighter than ||, so a running fade-in counts as visible, and a VISIBLE view
        // counts only while no fade-out runs; during a fade-out the view is VISIBLE yet reported
        // hidden.
        return showAnimator != null || view.visibility == View.VISIBLE && hideAnimator == null
    }

    private fun applyShow(animated: Boolean) {
        if (animated) {
            cancelAnimations()
            view.visibility = View.VISIBLE
            // Alpha animates from its current value, so an interrupted fade-out turns upward from
            // wherever it stopped.
            showAnimator = view.animate()
                    .alpha(1.0f)
                    .setInterpolator(interpolator)
                    .setDuration(duration)
                    .setListener(VisibilityEndListener(View.VISIBLE))
        } else {
            cancelAnimations()
            view.visibility = View.VISIBLE
            view.alpha = 1f
        }
    }

    private fun applyHide(animated: Boolean) {
        if (animated) {
            cancelAnimations()
            // The view must be VISIBLE for the fade to be seen; hiddenVisibility (GONE by default)
            // is applied only by the end listener.
            view.visibility = View.VISIBLE
            hideAnimator = view.animate()
                    .alpha(0f)
                    .setInterpolator(interpolator)
                    .setDuration(duration)
                    .setListener(VisibilityEndListener(hiddenVisibility))
        } else {
            cancelAnimations()
            view.visibility = hiddenVisibility
            view.alpha = 0f
        }
    }

    private fun cancelPendingRunnables() {
        handler.removeCallbacks(showInstantDelayedRunnable)
        handler.removeCallbacks(showAnimatedDelayedRunnable)
        handler.removeCallbacks(hideInstantDelayedRunnable)
        handler.removeCallbacks(hideAnimatedDelayedRunnable)
    }

    private fun cancelAnimations() {
        showAnimator?.cancel()
        showAnimator = null

        hideAnimator?.cancel()
        hideAnimator = null
    }
}
