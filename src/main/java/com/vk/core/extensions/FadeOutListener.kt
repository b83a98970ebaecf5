package com.vk.core.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * A finished fade-out hides the view, and gives it back its full opacity for the next time it
 * shows.
 */
internal class FadeOutListener(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        view.visibility = View.GONE
        view.alpha = 1f
    }
}
