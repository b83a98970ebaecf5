/*
 * Slides a view in from below and back out along its Y axis, over a distance equal to its measured
 * height. Show and hide requests are debounced through a main-thread handler: each schedule call
 * drops any pending request and posts a new one 200 ms later, so within 200 ms only the last call
 * takes effect. A non-null enterAnimator or exitAnimator marks which direction is running. When a
 * request reverses a running animation, the new one starts from the current translation, and the
 * listener clears both fields when an animation ends or is cancelled.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.stb

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.vk.core.extensions.isVisible

/** Responsible for showing/hiding a ScrollToBottom button.  */
internal class ScrollToBottomAnimator(private val view: View)
{

    private var enterAnimator: Animator? = null
    private var exitAnimator: Animator? = null
    /**
     * Bound to the main looper, so the posted runnables run on the UI thread, where the view may
     * be touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun scheduleShow()
    {
        // Removing both runnables first means a hide queued just before a show can no longer fire
        // after it.
        handler.run {
            removeCallbacks(hideRunnable)
            removeCallbacks(showRunnable)
            postDelayed(showRunnable, 200L)
        }
    }

    fun scheduleHide()
    {
        handler.run {
            removeCallbacks(hideRunnable)
            removeCallbacks(showRunnable)
            postDelayed(hideRunnable, 200L)
        }
    }

    private val showRunnable = Runnable { animateShow() }

    /**
     * Show the view with some animation.
     * If animation was cancelled it will continue to play, if it was already played - do nothing.
     */
    private fun animateShow()
    {
        // Runs only when no enter animation is running and the view is either mid-exit or not
        // visible, so a shown, settled view is left alone.
        if (!isEntering() && (isExiting() || !view.isVisible))
        {
            // These are read before cancelAnimations, which nulls the fields and resets
            // translationY to 0. For example, an exit stopped at translationY 30 of an 80 px
            // height restarts the entry from 30 rather than from 80.
            val wasExiting = isExiting()
            val endDistance = view.measuredHeight.toFloat()
            val viewTranslationY = view.translationY
            cancelAnimations()
            val startValue = if (wasExiting) viewTranslationY else endDistance
            enterAnimator = ObjectAnimator
                    .ofFloat(view, View.TRANSLATION_Y, startValue, 0f)
                    .apply {
                        addListener(VisibilityListener(View.VISIBLE))
                        interpolator = ScrollToBottomAnimator.interpolator
                        duration = durationMs
                        start()
                    }
        }
    }

    fun animateHide()
    {
        if (isExiting())
        {
            return
        }
        if (!view.isVisible)
        {
            return
        }

        val wasEntering = isEntering()
        val endDistance = view.measuredHeight.toFloat()
        val viewTranslationY = view.translationY
        cancelAnimations()
        // A hide that interrupts an entry continues from where the entry stopped. Otherwise it
        // starts from the resting position 0.
        val startValue = if (wasEntering) viewTranslationY else 0f
        exitAnimator = ObjectAnimator
                .ofFloat(view, View.TRANSLATION_Y, startValue, endDistance)
                .apply {
                    addListener(VisibilityListener(View.INVISIBLE))
                    interpolator = ScrollToBottomAnimator.interpolator
                    duration = durationMs
                    start()
                }
    }

    fun hideImmediately()
    {
        cancelAnimations()
        // This is set after cancelling, so any visibility the cancelled animation's listener
        // applied is overridden with GONE.
        view.visibility = View.GONE
    }

    /**
     * Cancelling a running animator fires its VisibilityListener, which applies that animation's
     * target visibility before the translation is reset here.
     */
    fun cancelAnimations()
    {
        enterAnimator?.cancel()
        enterAnimator = null
        exitAnimator?.cancel()
        exitAnimator = null
        resetTranslation()
    }

    private fun isEntering() = enterAnimator != null

    private fun isExiting() = exitAnimator != null

    private fun resetTranslation()
    {
        view.translationY = 0f
    }

    private val hideRunnable = Runnable { animateHide() }

    /**
     * On start it forces VISIBLE in both directions, so an exit is seen sliding away. On end or
     * cancel it clears both animator fields and applies the target visibility. It then puts the
     * translation back to 0, so a hidden view rests at its laid-out position.
     */
    inner class VisibilityListener(private val visibility: Int) : AnimatorListenerAdapter()
    {

        override fun onAnimationStart(animation: Animator) = view.setVisibility(View.VISIBLE)

        override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)

        override fun onAnimationEnd(animation: Animator)
        {
            enterAnimator = null
            exitAnimator = null
            view.visibility = visibility
            resetTranslation()
        }

    }

    /**
     * The interpolator and the 150 ms duration are shared by the enter and exit animations.
     */
    companion object
    {
        private val interpolator = AccelerateInterpolator()
        private val durationMs = 150L
    }

}
