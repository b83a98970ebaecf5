package com.vk.voip

import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator

/** A flip of a view in two halves of Rotate3dAnimation. */
object FlipHelper {
    /**
     * Ends the first half (0 to 90 degrees): runs onMiddle, then turns the view on from 270 to 360 degrees and
     * runs onEnd when it is done.
     */
    class FirstHalfListener(
            private val view: View,
            private val onMiddle: () -> Unit,
            private val centerX: Float,
            private val centerY: Float,
            private val depth: Float,
            private val duration: Int,
            private val onEnd: () -> Unit
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            onMiddle()
            val rotation = Rotate3dAnimation(270f, 360f, centerX, centerY, depth, false)
            rotation.duration = duration.toLong()
            rotation.fillAfter = true
            rotation.interpolator = DecelerateInterpolator()
            rotation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) = onEnd()
            })
            view.startAnimation(rotation)
        }
    }
}
