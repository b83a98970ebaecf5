package com.vk.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.Spannable
import android.text.style.ImageSpan
import com.renrero.next.R

// The given resource is ignored; the span always shows the profile arrow icon.
class DrawableSpanBuilder(@DrawableRes icon: Int) {
    private val iconRes: Int = R.drawable.ic_profile_btn_arrow
    private var tintColor: Int = Integer.MAX_VALUE
    private var alignment: Int = ImageSpan.ALIGN_BASELINE
    private var animated: Boolean = false
    private var level: Int=-1
    private var size = -1
    private var height:Int =0
    private var width:Int =0

    fun createSpannable(context: Context): Spannable {
        // A single placeholder character that the image span replaces over range 0 to 1.
        val spannable = Spannable.Factory.getInstance().newSpannable("F")
        var drawable: Drawable? = if (size > 0) ContextUtils.getTintedDrawable(context, iconRes, size)
        else ContextUtils.getDrawable(context, iconRes)
        // Integer.MAX_VALUE means no tint was set.
        if (tintColor != Integer.MAX_VALUE) {
            // Wrapping and mutating keeps the tint off other users of the same drawable state.
            drawable = DrawableCompat.wrap(drawable!!)!!.mutate()
            DrawableCompat.setTint(drawable!!, tintColor)
        }
        if (animated) drawable = DrawableCompat.wrap(drawable!!)!!.mutate()
        // Both sides must be positive for custom bounds; width 0 with height 20 falls back to the
        // intrinsic size.
        if(height>0&&width>0) {
            drawable!!.setBounds(0, 0, width,height)
        }else{
            drawable!!.setBounds(0, 0, drawable!!.intrinsicWidth, drawable!!.intrinsicHeight)
        }
        // Level stays untouched unless positive, so the default of -1 leaves it alone.
        if (level > 0) drawable!!.setLevel(level)
        val span = if (animated) AnimatedImageSpan(drawable!!, alignment)
        else ImageSpan(drawable!!, alignment)
        spannable.setSpan(span, 0, 1, 0)
        return spannable
    }

    /**
     * Stores 10000, the top of the Drawable level range, applied later in createSpannable.
     */
    fun setFullLevel(level:Int){
        this.level= 10000
    }

    /**
     * Returns the builder for chaining.
     */
    fun alignBaseline(level:Int): DrawableSpanBuilder {
        this.alignment= ImageSpan.ALIGN_BASELINE
        return this
    }
}
