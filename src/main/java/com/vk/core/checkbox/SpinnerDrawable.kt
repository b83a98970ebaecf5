package com.vk.core.checkbox

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A progress ring: a full ring in the background colour and, over it, an arc for the level (the
 * progress of the bar it draws, 0..10000), clockwise or not; indeterminate, it shows a quarter arc.
 */
class SpinnerDrawable(private var indeterminate: Boolean) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()
    private var backgroundColor = 0
    private var color = 0
    private var clockwise = true

    fun setColors(background: Int, foreground: Int) {
        backgroundColor = background
        color = foreground
        invalidateSelf()
    }

    fun setStrokeWidth(width: Float) {
        paint.strokeWidth = width
        invalidateSelf()
    }

    /** Round or square ends of the arc. */
    fun setRounded(rounded: Boolean) {
        paint.strokeCap = if (rounded) Paint.Cap.ROUND else Paint.Cap.BUTT
        invalidateSelf()
    }

    fun setClockwise(clockwise: Boolean) {
        this.clockwise = clockwise
        invalidateSelf()
    }

    fun setIndeterminate(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        invalidateSelf()
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        bounds.set(getBounds().left + inset, getBounds().top + inset, getBounds().right - inset, getBounds().bottom - inset)
        paint.color = backgroundColor
        canvas.drawOval(bounds, paint)
        val sweep = if (indeterminate) 90f else 360f * level / 10000f
        paint.color = color
        canvas.drawArc(bounds, -90f, if (clockwise) sweep else -sweep, false, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
