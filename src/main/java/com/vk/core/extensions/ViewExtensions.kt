/*
 * View helpers for margins and padding, screen and window bounds, throttled click listeners, and
 * visibility checks that accept a null view. The margin and padding setters do nothing when the
 * value is already set, so repeated calls do not trigger extra layout passes. Both locked click
 * listener types check the same viewExtClickLock, so a click on one view can suppress a click on
 * another view.
 */
package com.vk.core.extensions

import android.graphics.Rect
import android.support.annotation.Px
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.Throttler

// Shared by all locked click listeners
val viewExtClickLock: Throttler by lazy { Throttler(400) }

fun View.setMarginStart(value: Int) {
    val params = layoutParams
    // Layout params that are not MarginLayoutParams are left as they are. Assigning layoutParams
    // again is what makes the view request a new layout.
    if (params is ViewGroup.MarginLayoutParams && params.marginStart != value) {
        params.marginStart = value
        layoutParams = params
    }
}

fun View.setMarginEnd(value: Int) {
    val params = layoutParams
    if (params is ViewGroup.MarginLayoutParams && params.marginEnd != value) {
        params.marginEnd = value
        layoutParams = params
    }
}

fun View.setTopMargin(@Px topMargin: Int) {
    val params = layoutParams
    if (params is ViewGroup.MarginLayoutParams && params.topMargin != topMargin) {
        params.topMargin = topMargin
        layoutParams = params
    }
}

fun View.setBottomMargin(bottomMargin: Int) {
    val params = layoutParams
    if (params is ViewGroup.MarginLayoutParams && params.bottomMargin != bottomMargin) {
        params.bottomMargin = bottomMargin
        layoutParams = params
    }
}

fun View.setPaddingBottom(value: Int) {
    if (value == paddingBottom) return
    setPadding(paddingLeft, paddingTop, paddingRight, value)
}

fun View.getScreenBounds(): Rect {
    val loc = intArrayOf(0, 0)
    val out = Rect()
    getLocationOnScreen(loc)
    // Width and height come from the measured size, so before measurement the rect has zero width
    // and height.
    out.set(loc[0], loc[1], loc[0] + measuredWidth, loc[1] + measuredHeight)
    return out
}

/**
 * Fills a Rect the caller supplies instead of allocating one. The coordinates are relative to the
 * window, not the screen.
 */
fun View.fillWindowBounds(out: Rect) {
    val loc = intArrayOf(0, 0)
    getLocationInWindow(loc)
    out.set(loc[0], loc[1], loc[0] + measuredWidth, loc[1] + measuredHeight)
}

fun View.setLockedClickListener(listener: View.OnClickListener) {
    setOnClickListener(LockedClickListener(listener))
}

fun View.setLockedClickHandler(listener: (View) -> Unit) {
    setOnClickListener(LockedClickHandlerListener(listener))
}

/**
 * A null view counts as not visible. INVISIBLE and GONE both count as not visible.
 */
val View?.isVisible: Boolean
    get() = this != null && visibility == View.VISIBLE

val View?.isNotVisible: Boolean
    get() = this == null || visibility != View.VISIBLE

/**
 * A null view is not gone, so isGone and isNotVisible give different answers for null.
 */
val View?.isGone: Boolean
    get() = this?.visibility == View.GONE
