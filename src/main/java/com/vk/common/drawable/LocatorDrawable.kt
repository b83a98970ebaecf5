package com.vk.common.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.renrero.next.R

/**
 * The "looking around you" mark of the nearby screen: the device's place as a dot in the middle of a lighter
 * circle of the area searched.
 */
class LocatorDrawable(context: Context) : Drawable() {

    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.blue) }
    private val area = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = dot.color; alpha = 0x40 }

    override fun draw(canvas: Canvas) {
        val radius = Math.min(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, area)
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius / 5, dot)
    }

    override fun setAlpha(alpha: Int) {
        dot.alpha = alpha
        area.alpha = 0x40 * alpha / 255
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        dot.colorFilter = colorFilter
        area.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
