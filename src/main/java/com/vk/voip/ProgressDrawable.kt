/*
 * Draws an open 270-degree arc with a 2dp stroke whose start angle follows the uptime clock, one
 * turn per second, and each draw asks for the next, so it keeps spinning while shown.
 */
package com.vk.voip

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import com.vk.core.util.Screen

/** A spinning arc in the given colour, for a call that is still connecting. */
class ProgressDrawable(color: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = Screen.dpFloat(2f)
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val inset = paint.strokeWidth
        // The rect is inset by the whole stroke width so the stroke stays within bounds.
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        // At uptime 12250 ms, 250 ms remain, so the arc starts at 90 degrees.
        val angle = (SystemClock.uptimeMillis() % 1000L) * 360f / 1000f
        canvas.drawArc(rect, angle, 270f, false, paint)
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
