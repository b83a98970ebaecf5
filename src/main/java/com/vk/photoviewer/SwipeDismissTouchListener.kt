/*
 * Turns a vertical drag into swipe-to-dismiss: the swipe views follow the finger while the fade
 * views dim, and the gesture ends in dismissal or a snap-back. A Delegate supplies the root view,
 * the moved and faded views, a gate and the dismissal callback. Flags carried across events track
 * the swipe. A fling seen by the gesture detector can dismiss before the release check, and the
 * delegate is told of dismissal at most once.
 */
package com.vk.photoviewer

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.abs
import kotlin.math.max

class SwipeDismissTouchListener(private val delegate: Delegate) : View.OnTouchListener {

    interface Delegate {
        fun canSwipe(): Boolean
        fun viewRoot(): View
        fun getSwipeViews(): List<View>
        fun getFadeViews(): List<View>
        fun onDismissed()
    }

    /**
     * The detector sees every event before the manual handling below, so a fast fling on release
     * can dismiss before the UP branch runs.
     */
    private val gestureDetector = GestureDetector(delegate.viewRoot().context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float) = isFlingDismiss(velocityY)
    })

    private val touchSlop = ViewConfiguration.get(delegate.viewRoot().context).scaledTouchSlop

    private var dismissed = false
    private var swiping = false
    private var animating = false

    private var offsetY = 0f
    private var dragAlpha = 0f
    private var startY = 0f
    private var startX = 0f

    /**
     * Repeat calls do nothing, so onDismissed fires only the first time. It always returns true so
     * it can close the fling condition chain.
     */
    private fun dismiss(): Boolean {
        if (!dismissed) {
            dismissed = true
            animating = false
            delegate.onDismissed()
        }
        return true
    }

    /**
     * A fling dismisses only during a swipe, when it is faster than 1000 px/s vertically and the
     * drag exceeds a tenth of the root height; on a 2000 px root that means more than 200 px.
     */
    private fun isFlingDismiss(velocityY: Float) =
            swiping && abs(velocityY) > 1000 && abs(offsetY) > delegate.viewRoot().height / 10 && dismiss()

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // While the snap-back runs, every event is consumed so a new drag cannot fight the
        // animation.
        if (animating) {
            return true
        }
        if (!delegate.canSwipe()) {
            return false
        }
        gestureDetector.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.y
                startX = event.x
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A slow release past a third of the root height also dismisses; on a 1500 px
                // root, offsetY must exceed 500 px.
                if (abs(offsetY) > delegate.viewRoot().height / 3) {
                    dismiss()
                    return true
                }
                if (swiping && !dismissed) {
                    // Not dragged far enough: animate the views back into place
                    val translateAnim = delegate.getSwipeViews().map { ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, offsetY, 0f) }
                    val fadeAnim = delegate.getFadeViews().map { ObjectAnimator.ofFloat(it, View.ALPHA, dragAlpha, 1f) }
                    val allAnims = mutableListOf<Animator>().apply {
                        addAll(translateAnim)
                        addAll(fadeAnim)
                    }
                    AnimatorSet().apply {
                        playTogether(allAnims)
                        interpolator = AccelerateDecelerateInterpolator()
                        duration = 100
                        // The block clears the swipe state and the animating flag, so the next
                        // gesture starts from rest.
                        addListener(DismissAnimatorListener(allAnims) {
                            animating = false
                            swiping = false
                            offsetY = 0f
                            dragAlpha = 0f
                        })
                    }.start()
                    animating = true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // startY is reset after each swiping move, so offsetY adds up per-event steps. For
                // the start test, deltaY 40 and deltaX 20 give a ratio of 0.5, under 0.75, which
                // starts a swipe if 40 exceeds the slop.
                val deltaY = abs(startY - event.y)
                val deltaX = abs(startX - event.x)

                // Start swiping once the gesture is mostly vertical and past the touch slop
                if (deltaX / deltaY < 0.75 && deltaY > touchSlop && !swiping) { swiping = true }
                if (swiping) {
                    offsetY += event.y - startY
                    // Fade is linear in drag distance: on a 1000 px root, 200 px gives alpha 0.7,
                    // and about 667 px or more gives 0.
                    dragAlpha = max(1 - abs(1.5f * offsetY / delegate.viewRoot().height), 0f)
                    startY = event.y
                    delegate.getSwipeViews().forEach { it.translationY = offsetY }
                    delegate.getFadeViews().forEach { it.alpha = dragAlpha }
                }

            }
        }
        // Events are claimed only once a swipe has started, so taps and horizontal moves stay
        // available to other handlers.
        return swiping
    }
}
