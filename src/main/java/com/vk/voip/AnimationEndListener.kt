package com.vk.voip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs the block (if any) when the animation ends. */
class AnimationEndListener(private val block: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        block?.invoke()
    }
}
