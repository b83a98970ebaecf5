/*
 * Sets a TextView's start or end compound drawable, optionally tinted from a color resource, and
 * hides the view when its text is empty. Every drawable setter goes through one private helper
 * that also clears the other side and top and bottom, so at most one of the start or end icons is
 * shown.
 */
@file:JvmName("TextViewExtensionsKt")

package com.vk.core.extensions

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.renrero.next.R

/**
 * Without a tint the drawable is returned unchanged. Otherwise it is mutated so the tint does not
 * reach other users of the same resource, then wrapped for compat tinting.
 */
private fun Drawable?.tintDrawable(tint: ColorStateList?): Drawable? {
    if (tint == null) return this
    var wrapped: Drawable? = null
    if (this != null) {
        wrapped = DrawableCompat.wrap(mutate())
        DrawableCompat.setTintList(wrapped, tint)
    }
    return wrapped
}

fun TextView.setPlayIcon(@DrawableRes iconRes: Int) {
    setStartDrawableRes(iconRes, 0)
}

fun TextView.setStartDrawableRes(@DrawableRes iconRes: Int, @ColorRes tintRes: Int) {
    // Resource id 0 clears both icons, and tint id 0 leaves the icon untinted.
    if (iconRes == 0) setCompoundDrawables(null, null)
    else if(tintRes == 0) setCompoundDrawables(ContextCompat.getDrawable(context, iconRes), null)
    else setCompoundDrawables(ContextCompat.getDrawable(context, iconRes).tintDrawable(ContextCompat.getColorStateList(context, tintRes)), null)
}

fun TextView.setStartDrawable(drawable: Drawable?) = setCompoundDrawables(drawable, null)

private fun TextView.setCompoundDrawables(start: Drawable?, end: Drawable?) {
    // Uses each drawable's own size, and start and end follow layout direction, so right-to-left
    // layouts swap the sides.
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null)
}

fun TextView.setTextOrHide(text: CharSequence?) {
    // Null or empty text hides the view with GONE and keeps the old text. Any other text makes the
    // view visible and then sets the text.
    if (TextUtils.isEmpty(text)) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(text)
    }
}

fun TextView.setEndIconRes(@DrawableRes iconRes: Int) {
    setEndDrawableRes(iconRes, 0)
}

fun TextView.setEndDrawableRes(@DrawableRes iconRes: Int, @ColorRes tintRes: Int) {
    if (iconRes == 0) setCompoundDrawables(null, null)
    else if(tintRes == 0) setCompoundDrawables(null, ContextCompat.getDrawable(context, iconRes))
    else setCompoundDrawables(null, ContextCompat.getDrawable(context, iconRes).tintDrawable(ContextCompat.getColorStateList(context, tintRes)))
}

fun TextView.setEndDrawable(drawable: Drawable?) {
    setCompoundDrawables(null, drawable)
}
