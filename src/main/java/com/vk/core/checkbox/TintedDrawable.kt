package com.vk.core.checkbox

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * A copy of a drawable tinted with a colour, or with a colour per state.
 */
open class TintedDrawable(drawable: Drawable, tint: ColorStateList) : DrawableWrapper(drawable.mutate()) {

    constructor(drawable: Drawable?, color: Int) : this(drawable!!, ColorStateList.valueOf(color))

    init {
        setTintList(tint)
    }
}
