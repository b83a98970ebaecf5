/*
 * Animates a popup's content view in and out. Show grows a clip rect from the top edge while
 * fading in and sliding down 4dp; hide fades out while sliding up 4dp. If the view has no measured
 * height yet, it is kept invisible and the animation is retried after 50 ms through a main-thread
 * handler. showAnimator and hideAnimator record the running animation; the end listeners clear
 * them and apply the final visibility and callback. cancelAnimations must run before each new
 * animation so old sets and pending retries cannot overwrite the new state.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.support.annotation.UiThread
import android.support.v4.view.animation.FastOutLinearInInterpolator
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.view.View
import com.vk.core.util.Screen

@UiThread
class PopupAnimator(private val view: View) {

    /**
     * Main-looper handler; cancelAnimations removes every pending retry posted here.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var showAnimator: Animator? = null

    private var hideAnimator: Animator? = null

    private var showPending = false

    private var showEndCallback: (() -> Unit)? = null
    /**
     * The callback runs at once for a non-animated hide, or when the hide animation ends.
     */
    fun setHideCallback(callback: () -> Unit) {
        hideEndCallback = callback
    }

    private var hideEndCallback: (() -> Unit)? = null

    fun show(animated: Boolean) {
        // isAnimating is also true when the view is visible with no hide running, so show is a
        // no-op while showing or already shown.
        if (isAnimating) return
        cancelAnimations()

        if (!animated) {
            // Resets clip, alpha and translation that an interrupted animation may have left
            // behind.
            view.clipBounds = null
            view.alpha = 1f
            view.translationY = 0f
            view.visibility = View.VISIBLE
            showEndCallback?.invoke()
        } else if (isMeasured) {
            startShowAnimation()
        } else {
            showPending = true
            // Marked pending so hide can still cancel it; the retry starts the animation without
            // checking the measurement again.
            hideDelayed { showPending = false; startShowAnimation() }
        }
    }

    fun hide(animated: Boolean) {
        // Proceeds only if the view is shown, showing or has a show pending; a second hide during
        // a running hide animation is ignored.
        if (!isAnimating && !showPending) return

        if (animated) {
            cancelAnimations()
            if (isMeasured) {
                startHideAnimation()
            } else {
                hideDelayed { startHideAnimation() }
            }
        } else {
            cancelAnimations()
            view.visibility = View.INVISIBLE
            // No animation, so the hide callback fires immediately.
            hideEndCallback?.invoke()
        }
    }

    private val isAnimating: Boolean
        get() = showAnimator != null || (view.visibility == View.VISIBLE && hideAnimator == null)

    private fun hideDelayed(callback: () -> Unit) {
        // Keeps the view invisible and retries shortly, giving it time to be measured.
        view.visibility = View.INVISIBLE
        handler.postDelayed({ callback() }, 50)
    }

    private fun startShowAnimation() {
        // For a 300x200 view the clip goes from Rect(0,0,300,0) to Rect(0,0,300,200), revealing
        // the content top-down over 225 ms.
        val startRect = Rect(0, 0, view.measuredWidth, 0)
        val endRect = Rect(0, 0, view.measuredWidth, view.measuredHeight)
        val translation = SHOW_TRANSLATION

        view.clipBounds = startRect
        view.alpha = 0f
        view.translationY = translation
        view.visibility = View.VISIBLE

        // Animates the view's clipBounds property; RectEvaluator interpolates each edge of the
        // rect.
        val clipAnimator = ObjectAnimator.ofObject(view, "clipBounds", RectEvaluator(), startRect, endRect)
        val alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
        val translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, translation, 0f)

        val animSet = AnimatorSet()
        // Animator.cancel also delivers onAnimationEnd, so cancelling a running show still sets
        // VISIBLE and runs showEndCallback.
        animSet.addListener(FadeEndListener(View.VISIBLE))
        animSet.addListener(CallbackEndListener(showEndCallback))
        animSet.duration = 225
        animSet.interpolator = showInterpolator

        animSet.playTogether(clipAnimator, alphaAnimator, translationAnimator)
        animSet.start()

        showAnimator = animSet
    }

    private fun startHideAnimation() {
        val translation = HIDE_TRANSLATION

        // Hide always starts from the fully shown state, wherever an interrupted show stopped.
        view.clipBounds = null
        view.alpha = 1f
        view.translationY = 0f
        view.visibility = View.VISIBLE

        val alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
        val translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, translation)

        val animSet = AnimatorSet()
        animSet.addListener(FadeEndListener(View.INVISIBLE))
        animSet.addListener(CallbackEndListener(hideEndCallback))
        // Shorter than the 225 ms show.
        animSet.duration = 150
        animSet.interpolator = hideInterpolator

        animSet.playTogether(alphaAnimator, translationAnimator)
        animSet.start()

        hideAnimator = animSet
    }

    private fun cancelAnimations() {
        showAnimator?.cancel()
        showAnimator = null
        hideAnimator?.cancel()
        hideAnimator = null
        handler.removeCallbacksAndMessages(null)
        showPending = false
    }

    /**
     * A height of 0 is treated as not yet measured.
     */
    private val isMeasured: Boolean
        get() = view.measuredHeight > 0

    /**
     * Both end listeners clear both animator fields, so isAnimating reflects only animations that
     * are still running.
     */
    inner class FadeEndListener(private val to: Int) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            showAnimator = null
            hideAnimator = null
            view.visibility = to
        }
    }

    inner class CallbackEndListener(private val callback: (() -> Unit)?) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            showAnimator = null
            hideAnimator = null
            callback?.invoke()
        }
    }

    private companion object {
        /**
         * Both offsets are negative: show comes down from 4dp above, hide moves 4dp up.
         */
        private val SHOW_TRANSLATION = -Screen.dp(4).toFloat()
        private val showInterpolator = LinearOutSlowInInterpolator()
        private val HIDE_TRANSLATION = -Screen.dp(4).toFloat()
        private val hideInterpolator = FastOutLinearInInterpolator()
    }
}
