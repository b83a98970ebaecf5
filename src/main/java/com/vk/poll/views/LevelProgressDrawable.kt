/*
 * Draws a horizontal progress bar whose filled share follows the drawable's level, on a scale of 0
 * to 10000. A rounded track is drawn first, then a rounded accent bar over it. setBounds keeps the
 * shared rect in step with the bounds, and draw only moves its right edge between the two passes.
 * setLevelAnimated changes the level directly or through a single running animator, redrawing on
 * every change.
 */
package com.vk.poll.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.vk.core.util.AnimUtils
import com.vk.core.util.AppContextHolder
import com.vk.core.util.RtlUtils
import com.vk.core.util.Screen
import com.renrero.next.R

class LevelProgressDrawable : Drawable() {
    companion object;

    private val rect = RectF()
    private val cornerRadius = Screen.dp(2).toFloat()

    private val accentColor = ContextCompat.getColor(AppContextHolder.context, R.color.accent_blue)
    private val backgroundColor = ContextCompat.getColor(AppContextHolder.context, R.color.background_blue)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * Holds the running level animation so a later call can cancel it before starting another one.
     */
    private var animator: Animator? = null

    fun setLevelAnimated(level: Int, animated: Boolean) {
        require(getLevel() in 0..10_000) { "level should be from 0 to 10000"}

        // Cancelling first stops an older animation from writing levels that fight the new one.
        animator?.cancel()
        animator = null
        if (animated) {
            // Tweens from the current level to the target in 500 ms, calling setLevel and
            // invalidateSelf on each frame; going from 0 to 10000 passes through 5000 along the
            // way.
            ValueAnimator.ofInt(getLevel(), level)
                .setDuration(500)
                .also { it.interpolator = AnimUtils.linearOutSlowInInterpolator }
                .also { it.addUpdateListener { animation ->
                    animation ?: return@addUpdateListener
                    setLevel(animation.animatedValue as Int)
                    invalidateSelf()
                }}
                .also { it.start() }
                .also { animator = it }
        } else {
            setLevel(level)
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        canvas ?: return

        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()
        // Level maps linearly to canvas width: at level 5000 with a 200 px canvas, the bar is 100
        // px wide.
        val progressWidth = level/10_000f * width

        val checkPoint = canvas.save()
        // In right-to-left layouts, mirroring around the center makes the bar fill from the right
        // edge.
        if (RtlUtils.isRtl()) {
            canvas.scale(-1f, 1f, width/2f, height/2f)
        }

        paint.color = backgroundColor
        // Left, top and bottom come from setBounds, so only the right edge changes between the
        // track pass and the bar pass.
        rect.right = bounds.right.toFloat()
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

        paint.color = accentColor
        rect.right = progressWidth
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        canvas.restoreToCount(checkPoint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = 0

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        rect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    /**
     * Returning true tells the Drawable framework that the level change affects how it looks.
     */
    override fun onLevelChange(level: Int): Boolean {
        return true
    }
}
