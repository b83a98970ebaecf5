package com.vk.core.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * A finished fade-in leaves the view fully opaque and shown.
 */
internal class FadeInListener(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        view.alpha = 1f
        view.visibility = View.VISIBLE
    }
}
