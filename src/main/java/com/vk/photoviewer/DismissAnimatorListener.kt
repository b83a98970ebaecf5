package com.vk.photoviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Ends a snap-back: drops the listeners of the animators it played and runs the end action, once
 * whether the set ends or is cancelled.
 */
class DismissAnimatorListener(private val animators: List<Animator>, private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    private var ended = false

    override fun onAnimationCancel(animation: Animator) {
        onAnimationEnd(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        if (ended) return
        ended = true
        animators.forEach { it.removeAllListeners() }
        onEnd()
    }
}
