/*
 * Draws a gallery selection badge: a ring with a text label in the checked state, and a check
 * background drawable in any other state. The outer StateListDrawable passes its bounds to both
 * children. On each state change it applies the shared fade duration and animates the indicator's
 * progress toward 1 when checked or toward 0 when not. The indicator scales ring stroke width and
 * text alpha by that progress. The fade duration lives in the companion object, so
 * setAnimationEnabled on one instance changes it for every instance.
 */
package com.vk.core.checkbox

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.util.StateSet
import com.vk.core.util.Screen
import com.renrero.next.R

class GalleryCheckDrawable private constructor(context: Context, circleColor: Int, text: String)
    : StateListDrawable() {

    private var animationEnabled = false
    private var initialized = false
    private val checkIcon = ContextCompat.getDrawable(context, R.drawable.picker_bg_gallery_check)!!
    private val indicator = CheckIndicatorDrawable()

    /**
     * The paints are set up before addState, so the indicator is ready when it is first selected.
     * The checked entry is added before the wildcard entry because StateListDrawable picks the
     * first state that matches.
     */
    init {
        setCircleColor(circleColor)
        setText(text)

        addState(checkedState, indicator)
        addState(wildCardState, checkIcon)

        initialized = true
    }

    constructor(ctx: Context, circleColor: Int): this(ctx, circleColor, "1")

    // The text and flags arguments are ignored; the indicator always starts with "1".
    constructor(ctx: Context, circleColor: Int, text: String, flags: Int): this(ctx, circleColor, "1")

    fun setTextSize2(value: Float) {
        indicator.textPaint.textSize = value
        indicator.invalidateSelf()
    }

    fun setCircleColor(circleColor: Int) {
        indicator.strokePaint.color = circleColor
        indicator.invalidateSelf()
    }

    fun setText(text: String) {
        indicator.setText(text)
        indicator.invalidateSelf()
    }

    fun setAnimationEnabled(isEnabled: Boolean) {
        animationEnabled = isEnabled
        // This gives 150 ms with animation and 1 ms without. The same value drives both the state
        // fade and the indicator's animator duration.
        fadeDuration = if (animationEnabled) {
            150
        } else {
            1
        }
    }

    fun setTextColor(color: Int) {
        indicator.textPaint.color = color
        indicator.invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        indicator.bounds = bounds
        checkIcon.bounds = bounds
    }

    override fun onStateChange(stateSet: IntArray): Boolean {
        setExitFadeDuration(fadeDuration)
        setEnterFadeDuration(fadeDuration)
        // super runs first, so the child switch always happens. The result stays false until init
        // finishes, so no animation starts during construction.
        val res = super.onStateChange(stateSet) && initialized
        if (res) {
            if (stateSet.contains(android.R.attr.state_checked)) {
                indicator.animateProgress(0f, 1f)
            } else {
                indicator.animateProgress(1f, 0f)
            }
        }
        return res
    }

    companion object {
        private val wildCardState = StateSet.WILD_CARD
        private val checkedState = intArrayOf(android.R.attr.state_checked)
        private val tempRect = Rect()
        private var fadeDuration = 150
    }

    private class CheckIndicatorDrawable : Drawable() {

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            isFakeBoldText = true
            textSize = Screen.dp(14).toFloat()
        }
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
        private var text: String = ""
        private val ringBounds = RectF()
        private val padding = Screen.dp(8).toFloat()
        private var animator = ValueAnimator.ofFloat(0f, 1f)
        private var progress = 1f
        /**
         * This is derived from the current bounds width through getIntrinsicWidth. It is below
         * zero before bounds are set, or when the bounds are narrower than twice the padding.
         */
        private val innerWidth: Float get() = intrinsicWidth - padding * 2f

        /**
         * The animation restarts from `from`, not from the current progress. Old listeners are
         * cleared so that only one updates progress.
         */
        fun animateProgress(from: Float, to: Float) {
            animator.cancel()
            animator.setFloatValues(from, to)
            animator.duration = fadeDuration.toLong()
            animator.removeAllUpdateListeners()
            animator.addUpdateListener { animation -> progress = animation.animatedValue as Float; invalidateSelf() }
            animator.start()
        }

        fun setText(text: String) {
            this.text = text
        }

        override fun draw(canvas: Canvas) {
            // For example, 100 px bounds with 24 px padding give an innerWidth of 52.
            // onBoundsChange then insets the arc by 37 px per side, a radius of 13. At progress 1
            // the 26 px stroke fills a disk 52 px across, and at lower progress it thins toward
            // that circle.
            strokePaint.strokeWidth = progress * innerWidth / 2f
            textPaint.alpha = (255 * progress).toInt()
            canvas.drawArc(ringBounds, 0f, 360f, false, strokePaint)
            textPaint.getTextBounds(text, 0, text.length, tempRect)
            // getTextBounds measures relative to the baseline origin, so subtracting its center
            // puts the glyph center on the bounds center.
            val xPos = bounds.exactCenterX() - tempRect.exactCenterX()
            val yPos = (bounds.exactCenterY() - tempRect.exactCenterY())
            canvas.drawText(text, xPos, yPos, textPaint)
        }

        override fun getIntrinsicHeight(): Int {
            return bounds.height()
        }

        override fun getIntrinsicWidth(): Int {
            return bounds.width()
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

        override fun onBoundsChange(r: Rect) {
            super.onBoundsChange(r)
            val firstPadding = innerWidth / 4f
            ringBounds.set(r.left + padding + firstPadding, r.top + padding + firstPadding, r.right - padding - firstPadding, r.bottom - padding - firstPadding)
        }

        override fun setAlpha(alpha: Int) {
            strokePaint.alpha = alpha
        }

        override fun setColorFilter(cf: ColorFilter?) {}
    }

}
