/*
 * Draws a rotating loading ring: a faint full circle with a brighter arc whose length follows the
 * drawable's level. One infinite linear animator updates all drawing state on each frame, then
 * requests a redraw. Each frame it sets the rotation to one turn per 1332 ms, eases the arc toward
 * the level and fades the ring in. start and stop only run or cancel that animator.
 */
package com.vk.photoviewer

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.support.annotation.FloatRange
import android.support.v4.graphics.ColorUtils
import android.view.animation.LinearInterpolator
import kotlin.math.max
import kotlin.math.min

class LoadingSpinnerDrawable(private val context: Context) : Drawable(), Animatable {

    /**
     * Target progress from 0 to 1, taken from the framework level.
     */
    @FloatRange(from = 0.0, to = 1.0)
    private var level = 0f
    /**
     * Arc length as a fraction of a full turn; it chases level and never falls below 0.05.
     */
    @FloatRange(from = 0.0, to = 1.0)
    private var sweepAngle = 0f
    @FloatRange(from = 0.0, to = 1.0)
    private var rotation = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var diameter = dpToPx(40)

    private var arcBounds = RectF(0f, 0f, diameter, diameter)

    /**
     * The fade-in begins 300 ms after construction and lasts duration ms.
     */
    private val startTime = SystemClock.uptimeMillis() + 300
    private val duration = 1332

    private var ringAlpha = 1f

    private val animator: Animator = ValueAnimator.ofFloat(0f, 1f).apply {
        setDuration(1332L)
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        interpolator = LinearInterpolator()
        addUpdateListener {
            rotation = it.animatedValue as Float
            // Growth is capped at 0.05 per frame, but a drop applies at once. With level 0.5 and
            // sweep 0.1 the step is +0.05, giving 0.15. With level 0.1 and sweep 0.3 the step is
            // -0.2, giving 0.1.
            val lvl = min(0.05f, level - sweepAngle)
            sweepAngle += lvl
            sweepAngle = max(sweepAngle, 0.05f)
            // Linear fade from 0 to 1: 666 ms past startTime gives about 0.5, and any time before
            // startTime clamps to 0.
            ringAlpha = min(max(SystemClock.uptimeMillis() - startTime, 0) / duration.toFloat(), 1f)

            invalidateSelf()
        }
    }

    private fun dpToPx(dp: Int) = dp * context.resources.displayMetrics.density

    init {
        paint.color = 0xFFFFFFFF.toInt()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToPx(4)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Rotates about the bounds' center, then moves the origin so the fixed diameter-sized arc
        // box sits centered in the bounds, whatever their size.
        canvas.rotate(rotation * 360, bounds.exactCenterX(), bounds.exactCenterY())

        canvas.translate(bounds.centerX() - diameter / 2, bounds.centerY() - diameter / 2)

        // The background circle uses 102 of 255 alpha, 40% of the arc's opacity, and both are
        // scaled by the fade-in.
        paint.color = ColorUtils.setAlphaComponent(0xFFFFFFFF.toInt(), (ringAlpha * 102).toInt())
        canvas.drawArc(arcBounds, 0f, 360f, false, paint)

        paint.color = ColorUtils.setAlphaComponent(0xFFFFFFFF.toInt(), (ringAlpha * 255).toInt())
        canvas.drawArc(arcBounds, 0f, sweepAngle * 360, false, paint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun isRunning() = animator.isRunning

    override fun onLevelChange(level: Int): Boolean {
        // Maps the Drawable level range 0..10000 to 0..1. Returning false leaves the redraw to the
        // next animator frame, so level changes only show while the animator runs.
        this.level = level / 10000f
        return false
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun start() {
        if (!animator.isRunning) {
            animator.start()
        }
    }

    override fun stop() {
        animator.cancel()
    }
}
