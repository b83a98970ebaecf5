/*
 * Each draw paints a single rounded rectangle over the view's whole size; the setters only change
 * the paint's colour or the radius and then ask for a redraw.
 */
package com.vk.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A view filled with one colour, its corners rounded by a radius in pixels.
 */
class SolidColorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private var cornerRadius = 0f

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setCornerRadius(radius: Int) {
        cornerRadius = radius.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The rectangle is rebuilt from the current size on every draw, so it follows resizes; the
        // one radius serves both corner axes.
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
    }
}
