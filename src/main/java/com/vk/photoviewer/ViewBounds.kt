/*
 * Helpers that measure views on the screen, size and pad them, wait for their layout and fade them
 * in; none of them keep state of their own.
 */
package com.vk.photoviewer

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

object ViewBounds {
    /**
     * The view's rect on the screen.
     */
    @JvmStatic
    fun getBounds(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The rect is built from the screen position and the current width and height, so before
        // the first layout it is an empty rect at the view's position.
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}

val View.boundsOf: Rect
    get() = ViewBounds.getBounds(this)

fun View.setSize(width: Int, height: Int) {
    // A view without layout params gets a plain ViewGroup.LayoutParams. Existing params are
    // changed in place and set again, so that a new layout is requested.
    val params = layoutParams ?: ViewGroup.LayoutParams(width, height)
    params.width = width
    params.height = height
    layoutParams = params
}

/**
 * Runs the action once the view has been laid out: now when it already is and no layout is
 * pending, otherwise after its next layout.
 */
fun View.whenLaidOut(action: () -> Unit) {
    if (isLaidOut && !isLayoutRequested) {
        action()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself first, so the action runs once rather than on every
            // later layout.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

fun setTopInset(view: View, inset: Int) {
    view.setPadding(view.paddingLeft, inset, view.paddingRight, view.paddingBottom)
}

fun setBottomInset(view: View, inset: Int) {
    view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, inset)
}

fun fadeIn(view: View, duration: Long, listener: Animator.AnimatorListener? = null) {
    view.visibility = View.VISIBLE
    ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 1f).apply {
        this.duration = duration
        listener?.let { addListener(it) }
        start()
    }
}
