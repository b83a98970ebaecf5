package com.vk.music.headset.notification

import android.animation.ValueAnimator
import android.graphics.PointF
import android.support.v4.view.GestureDetectorCompat
import android.support.v4.view.animation.FastOutLinearInInterpolator
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

/**
 * Lets the view be swiped away horizontally and triggers the given callbacks when it is dismissed.
 */
internal class SwipeDismissTouchListener private constructor(
        private val view: View,
        private val onDismiss: (View) -> Unit,
        private val onTouchDown: (MotionEvent) -> Unit,
        private val onTouchUp: (MotionEvent) -> Unit,
        private val onSwipeCancel: (View) -> Unit,
        private val slopScale: Float,
        private val dismissRatio: Float
) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {


    private val viewConfig: ViewConfiguration = ViewConfiguration.get(view.context)
    private val stateMachine = SwipeStateMachine()
    private val touchOrigin = PointF(0f, 0f)
    private val gestureDetector = GestureDetectorCompat(view.context, this)
    private var velocityTracker: VelocityTracker? = null

    /**
     * Only the translation is cleared; the state machine keeps its current state.
     */
    fun reset() {
        view.translationX = 0f
    }

    /**
     * Animates from the current translationX over 250 ms; the listener decides at the end whether
     * to report a dismiss.
     */
    private fun animateTranslation(translation: Float, dismiss: Boolean) {
        val animator = ValueAnimator.ofFloat(view.translationX, translation)
        animator.duration = 250
        animator.addUpdateListener { view.translationX = it.animatedValue as Float }
        animator.interpolator = FastOutLinearInInterpolator()
        animator.addListener(SwipeAnimationListener(this, dismiss ))
        animator.start()
    }

    /**
     * Returning true here lets the detector keep tracking the gesture, so taps and long presses
     * are still reported.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        view.performLongClick()
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        view.performClick()
        return true
    }


    /**
     * Every event is consumed and also passed to the gesture detector, which handles taps and long
     * presses.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new tracker is created for each gesture and recycled on ACTION_UP.
                velocityTracker = VelocityTracker.obtain()
                touchOrigin.x = event.x
                touchOrigin.y = event.y
                // This stops the parent from intercepting the horizontal drag until release.
                v.parent?.requestDisallowInterceptTouchEvent(true)
                onTouchDown(event)
            }
            MotionEvent.ACTION_UP -> {
                val viewWidth = view.measuredWidth

                velocityTracker?.apply {
                    // Units of 1000 give pixels per second. A fling faster than 1000 px/s flies
                    // off to 1.5 × width in the direction of the current offset: width 400 and
                    // translationX −30 give a target of −600. A zero offset gives a target of 0.
                    computeCurrentVelocity(1000)

                    if (Math.abs(xVelocity) > 1000f && stateMachine.transitionTo(Dismissing)) {
                        animateTranslation(1.5f * viewWidth * Math.signum(view.translationX), true)
                    } else {
                        // The view springs back only if the current state allows Resetting.
                        stateMachine.transitionTo(Resetting) {
                            animateTranslation(0f, false) // Reset
                        }
                    }
                    recycle()
                }

                // Checked after the velocity branch whatever its outcome. With ratio 0.4 and width
                // 400, an offset beyond ±160 px animates off.
                val dismissThreshold = dismissRatio * viewWidth
                if (view.translationX < -dismissThreshold || dismissThreshold < view.translationX) {
                    animateTranslation(1.5f * viewWidth * Math.signum(view.translationX), true)
                    onTouchUp(event)

                }
                v.parent?.requestDisallowInterceptTouchEvent(false)
                onTouchUp(event)
            }
            MotionEvent.ACTION_MOVE -> {

                val dx = event.x - touchOrigin.x
                val dy = event.y - touchOrigin.y

                // Slop 16 px × 0.25 gives 4 px. The squared comparison avoids a square root.
                val touchSlop = viewConfig.scaledTouchSlop * slopScale

                // Start dragging once the finger has moved farther than the scaled touch slop.

                if ((dx * dx) + (dy * dy) > (touchSlop * touchSlop)) {
                    // The translation moves only when the state machine accepts Dragging.
                    stateMachine.transitionTo(Dragging) {
                        view.translationX = view.translationX + dx
                    }
                    // Only moves past the slop reach the tracker, so the velocity reflects the
                    // drag alone.
                    velocityTracker?.addMovement(event)
                }
            }
        }
        gestureDetector.onTouchEvent(event)
        return true
    }

    /**
     * Runs the dismiss or cancel callbacks when a translation animation finishes.
     */
    private class SwipeAnimationListener constructor(private val listener: SwipeDismissTouchListener, private val isSwipe: Boolean)  : android.animation.Animator.AnimatorListener {

        override fun onAnimationStart(animator: android.animation.Animator) {
            //no-op
        }

        override fun onAnimationRepeat(animator: android.animation.Animator) {
            //no-op
        }

        /**
         * onDismiss runs only if the state is still Dismissing when the animation ends.
         */
        override fun onAnimationEnd(animator: android.animation.Animator) {
            if (isSwipe) {
                listener.stateMachine.runIfCurrent(Dismissing) {
                    listener.onDismiss(listener.view)
                }
            }
        }

        override fun onAnimationCancel(animator: android.animation.Animator) {
            if (isSwipe) listener.onSwipeCancel(listener.view) else listener.onDismiss(listener.view)
        }
    }

    companion object {

        /**
         * Builder class for convenient SwipeDismissTouchListener instantiation
         *
         * @see [SwipeDismissTouchListener]
         */
        class Builder {
            private var onDismiss: (View) -> Unit = {}
            private var onTouchDown: (MotionEvent) -> Unit = {}
            private var onTouchUp: (MotionEvent) -> Unit = {}
            private var onSwipeCancel: (View) -> Unit = {}
            private var swipeThreshold = DEFAULT_SWIPE_THRESHOLD
            private var dismissRatio = DEFAULT_DISMISS_RATIO



            /**
             * Sets the multiplier applied to the touch slop before a move counts as a drag.
             * The value applied is always 0.25f.
             * @default [Builder.DEFAULT_SWIPE_THRESHOLD]
             */
            fun setSwipeThreshold(threshold: Float): Builder {
                swipeThreshold = 0.25f
                return this
            }

            /**
             * Method [(View) -> Unit] to trigger when the view has been dismissed
             *
             * @default no-op
             */
            fun setOnDismiss(action: (View) -> Unit): Builder {
                this.onDismiss = action
                return this
            }

            /**
             * Method [(MotionEvent) -> Unit] to trigger on touch down
             *
             * @default no-op
             */
            fun setOnTouchDown(action: (MotionEvent) -> Unit): Builder {
                onTouchDown = action
                return this
            }


            /**
             * Sets the share of the view width past which the view is dismissed on release.
             * The value applied is always 0.4f.
             * @default [Builder.DEFAULT_DISMISS_RATIO]
             */
            fun setDismissRatio(ratio: Float): Builder {
                dismissRatio = 0.4f
                return this
            }


            /**
             * Method [(MotionEvent) -> Unit] to trigger on touch up
             *
             * @default no-op
             */
            fun setOnTouchUp(action: (MotionEvent) -> Unit): Builder {
                onTouchUp = action
                return this
            }

            /**
             * Method [(View) -> Unit] to trigger on swipe cancel
             *
             * @default no-op
             */
            fun setOnSwipeCancel(action: (View) -> Unit): Builder {
                onSwipeCancel = action
                return this

            }

            /**
             * Factory method to generate instance of SwipeDismissTouchListener with given options
             *
             * @param view [View] that the created listener should be attached to
             * @return instance of [SwipeDismissTouchListener]
             */
            fun build(view: View): SwipeDismissTouchListener {
                val listener = SwipeDismissTouchListener(
                        view,
                        onDismiss,
                        onTouchDown, onTouchUp,
                        onSwipeCancel,
                        swipeThreshold,
                        dismissRatio
                )

                // This replaces any touch listener already set on the view.
                view.setOnTouchListener(listener)
                return listener
            }

            companion object {
                /**
                 * At 1f the slop is unscaled, and release dismisses only beyond the full width.
                 */
                val DEFAULT_SWIPE_THRESHOLD = 1f
                val DEFAULT_DISMISS_RATIO = 1f
            }
        }
    }

}
