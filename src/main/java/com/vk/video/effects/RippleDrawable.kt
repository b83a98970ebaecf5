/*
 * Draws a black side circle, half off one edge, with a smaller touch circle over it, using
 * Porter-Duff modes to composite against what the canvas already holds. Three ObjectAnimators
 * drive it through private Property classes that write its fields. startRipple fades in and grows
 * the side circle and expands the touch circle from 50 toward targetRadius. A touch radius under
 * 50 counts as finished: it clears the touch point and starts a delayed fade-out and shrink. draw
 * recomputes the side circle from the canvas size and stores its radius as the next targetRadius.
 */
package com.vk.video.effects

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.Property
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.abs
import kotlin.math.min

class RippleDrawable(context: Context) : Drawable() {
    private val rippleRadiusProperty: RippleRadiusProperty
    private val radiusProperty: RadiusProperty
    private val alphaProperty: AlphaProperty

    private val rippleAnimator: ObjectAnimator
    private val radiusAnimator: ObjectAnimator
    private val alphaAnimator: ObjectAnimator

    private val backgroundPaint: Paint = Paint()
    private val touchPaint: Paint
    private var touchPoint: PointF? = null

    private var radiusScale = 0f
    private var rippleRadius = 0f
    private var targetRadius = 1000f
    private var exiting = false
    private var fromRight = false

    private val density: Float
    private var maxRadius = 0f
    private var centerX = 0f
    private var maxAlpha = 50
    private var released = true


    /**
     * The ripple animator always starts at 50, so only the 0 passed by release or the ripple end
     * listener lands in the first branch. The 200 ms startDelay is what makes the alpha end
     * listener set released to true afterwards.
     */
    private fun applyRippleRadius(radius: Float) {
        if (radius < 50) {
            rippleRadius = 0f
            touchPoint = null
            alphaAnimator.setIntValues(maxAlpha, 0)
            alphaAnimator.startDelay = 200
            alphaAnimator.start()

            radiusAnimator.setFloatValues(1f, 0.7f)
            radiusAnimator.startDelay = 200
            radiusAnimator.start()
        } else {
            rippleRadius = radius
        }
        invalidateSelf()
    }

    /**
     * A ripple started with exiting=true stays at full size after its animation ends. This call
     * collapses it and starts the fade-out.
     */
    fun release() {
        if (exiting) {
            exiting = false
            applyRippleRadius(0f)
        }
    }

    fun setMaxAlpha(alpha: Int) {
        maxAlpha = alpha
    }

    /**
     * While released is false the side circle is already shown. The single-value animations run
     * from the current alpha and scale back to full, because ObjectAnimator takes the current
     * property value as the start.
     */
    fun startRipple(point: PointF?, fromRight: Boolean, exiting: Boolean) {
        this.fromRight = fromRight
        this.exiting = exiting
        this.touchPoint = point
        if (!released) {
            alphaAnimator.setIntValues(maxAlpha)
            alphaAnimator.startDelay = 0
            alphaAnimator.start()

            radiusAnimator.setFloatValues(1f)
            radiusAnimator.startDelay = 0
            radiusAnimator.start()
        }

        // A visible side circle means only the touch ripple restarts.
        if (backgroundPaint.alpha > 0) {
            rippleAnimator.setFloatValues(50f, targetRadius)
            rippleAnimator.start()
        } else {
            // released stays true during this fade-in. The alpha end listener turns it false when
            // the undelayed fade-in ends.
            released = true

            alphaAnimator.setIntValues(0, maxAlpha)
            alphaAnimator.startDelay = 0
            alphaAnimator.start()

            radiusAnimator.setFloatValues(0.5f, 1f)
            radiusAnimator.startDelay = 0
            radiusAnimator.start()

            rippleAnimator.setFloatValues(50f, targetRadius)
            rippleAnimator.start()
        }
        invalidateSelf()

    }

    /**
     * Nothing is drawn while the background alpha is 0, including after setAlpha(0) or a finished
     * fade-out.
     */
    override fun draw(canvas: Canvas) {
        if (backgroundPaint.alpha > 0) {
            val saveCount = canvas.save()
            // 100 dp in pixels, used as the threshold for a nearly square canvas.
            val dp = 100 * density
            // The background circle is centered beside the left or right edge, sized by the canvas shape
            if (abs(canvas.width - canvas.height) < dp) {
                maxRadius = canvas.width / 3 * 2.toFloat()
                centerX = if (fromRight) {
                    canvas.width * 1.13f + dp / 2
                } else {
                    -(canvas.width * 0.13f + dp / 2)
                }
            } else {
                // Portrait 1080x1920 gives maxRadius 1080 and centerX 1620 or -540, so the circle
                // reaches the middle of the width.
                if (canvas.width < canvas.height) {
                    maxRadius = min(canvas.width, canvas.height).toFloat()
                    centerX = if (fromRight) {
                        canvas.width.toFloat() / 2 * 3
                    } else {
                        -canvas.width.toFloat() / 2
                    }
                } else {
                    // Landscape 1920x1080 gives maxRadius 960 and centerX 2169.6 or -249.6.
                    maxRadius = (canvas.width / 2).toFloat()
                    centerX = if (fromRight) {
                        canvas.width * 1.13f
                    } else {
                        -canvas.width.toFloat() * 0.13f
                    }
                }
            }

            // The ripple expands to this radius on the next startRipple. Before the first draw the
            // initial 1000 is used.
            targetRadius = maxRadius
            // The side circle is centered vertically, and radiusScale animates its size between
            // 0.5 and 1, or down to 0.7 on fade-out.
            canvas.drawCircle(centerX, canvas.height / 2f, maxRadius * radiusScale, backgroundPaint)
            touchPoint?.run {
                canvas.drawCircle(x, y, rippleRadius, touchPaint)
            }
            canvas.restoreToCount(saveCount)
        }
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Writes go through applyRippleRadius, so the end-of-ripple handling runs from animator
     * updates too.
     */
    private class RippleRadiusProperty(name: String) : Property<RippleDrawable, Float>(Float::class.java, name) {
        override operator fun get(`object`: RippleDrawable): Float = `object`.rippleRadius

        override fun set(`object`: RippleDrawable, value: Float) {
            `object`.applyRippleRadius(value)
        }
    }

    private class RadiusProperty(name: String) : Property<RippleDrawable, Float>(Float::class.java, name) {
        override operator fun get(`object`: RippleDrawable): Float = `object`.radiusScale

        override fun set(`object`: RippleDrawable, value: Float) {
            `object`.radiusScale = value
            `object`.invalidateSelf()
        }
    }

    private class AlphaProperty(name: String) : Property<RippleDrawable, Int>(Int::class.java, name) {
        override operator fun get(`object`: RippleDrawable): Int = `object`.backgroundPaint.alpha

        /**
         * This setter does not invalidate. The radius animator is started alongside it in each
         * case and triggers the redraw.
         */
        override fun set(`object`: RippleDrawable, value: Int) {
            `object`.backgroundPaint.alpha = value
        }
    }

    init {
        rippleRadiusProperty = RippleRadiusProperty("ripple_radius")
        radiusProperty = RadiusProperty("radius")
        alphaProperty = AlphaProperty("alpha")
        rippleAnimator = ObjectAnimator.ofFloat(this, rippleRadiusProperty, 0f)
        radiusAnimator = ObjectAnimator.ofFloat(this, radiusProperty, 0f)
        alphaAnimator = ObjectAnimator.ofInt(this, alphaProperty, 0)

        backgroundPaint.isAntiAlias = false
        // Opaque black. Both paints use it, and their alpha values set how dark the result is.
        backgroundPaint.color = -0x1000000
        backgroundPaint.alpha = 0
        backgroundPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)

        touchPaint = Paint()
        touchPaint.isAntiAlias = false
        touchPaint.color = -0x1000000
        touchPaint.alpha = 170
        touchPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        rippleAnimator.duration = 320
        rippleAnimator.interpolator = AccelerateDecelerateInterpolator()
        // A ripple that ends without exiting collapses at once, which starts the fade-out.
        rippleAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!exiting) {
                    applyRippleRadius(0f)
                }
            }
        })

        alphaAnimator.duration = 320
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only the delayed fade-out marks the drawable as released
                released = animation.startDelay > 0
            }
        })

        radiusAnimator.duration = 320
        radiusAnimator.interpolator = AccelerateDecelerateInterpolator()

        val resources: Resources = context.resources
        val displayMetrics = resources.displayMetrics
        // Density converts the 100 dp threshold in draw into pixels.
        density = displayMetrics.density
    }
}
