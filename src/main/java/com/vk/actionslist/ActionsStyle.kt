package com.vk.actionslist

import android.graphics.drawable.Drawable

/**
 * How each entry of an actions list looks: sizes in px, colours as ARGB; a null iconColor keeps the icon's own.
 */
data class ActionsStyle(
    val background: Drawable?,
    val paddingStart: Int,
    val paddingEnd: Int,
    val iconColor: Int?,
    val labelTextSize: Int,
    val labelTextColor: Int,
    val labelMarginStart: Int
)
