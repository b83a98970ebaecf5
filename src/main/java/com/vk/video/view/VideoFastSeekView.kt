/*
 * Shows double-tap seek feedback over a video: three arrows fading in turn on the left or right
 * side, an accumulating seconds label and a ripple background. showSeekFeedback records the tap,
 * updates the seconds count and text, starts the arrow animator for the chosen side and cancels
 * the other. It then schedules hide one second later. hide clears the drawn state and, 500 ms
 * after that, notifies callback.onHidden. onLayout fixes the two arrow centres that onDraw also
 * uses to place the text.
 */
package com.vk.video.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Typeface
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.vk.core.util.Screen
import com.vk.video.effects.RippleDrawable
import com.renrero.next.R
import com.renrero.next.ViewUtils

class VideoFastSeekView : ViewGroup {


    /**
     * Receives onHidden half a second after hide runs, unless a newer tap cancels the pending call
     * first.
     */
    var callback: SeekCallback? = null
    private var text: String? = null
    private var textPosX: Float? = null
    private var textX: Float? = null
    private var seekSeconds: Int = 0
    /**
     * elapsedRealtime of the last tap; isTapRecent compares against it with a 700 ms window.
     */
    private var lastTapTime: Long = 0
    private var forward: Boolean = false
    private var visible: Boolean = false
    private var resetPending: Boolean = false
    private var textWidth: Float = 0f
    /**
     * Set when the new label's length differs from the previous one, so onDraw re-measures it and
     * recomputes textPosX.
     */
    private var textWidthDirty: Boolean = false
    /**
     * Animator for the forward (right) arrows; only one of showAnim and hideAnim is kept at a
     * time.
     */
    private var showAnim: ArrowAnimator? = null
    private var hideAnim: ArrowAnimator? = null
    // Layers 1-3 are rotated and show the backward arrows, layers 4-6 the forward ones
    private val arrowLayer1: ImageView
    private val arrowLayer2: ImageView
    private val arrowLayer3: ImageView
    private val arrowLayer4: ImageView
    private val arrowLayer5: ImageView
    private val arrowLayer6: ImageView
    private var type = Type.NONE

    private val textPaint: TextPaint
    private var textLayout: StaticLayout? = null
    private var centerY: Int = 0
    private var centerX: Int = 0
    private var rightX: Int = 0
    private val callbackRunnable = Runnable { callback?.onHidden() }
    private val hideRunnable = Runnable {
        hide()
    }
    private val glowDrawable: RippleDrawable

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        arrowLayer1 = ImageView(context)
        arrowLayer2 = ImageView(context)
        arrowLayer3 = ImageView(context)
        arrowLayer4 = ImageView(context)
        arrowLayer5 = ImageView(context)
        arrowLayer6 = ImageView(context)
        arrowLayer1.alpha = 0f
        arrowLayer2.alpha = 0f
        arrowLayer3.alpha = 0f
        arrowLayer4.alpha = 0f
        arrowLayer5.alpha = 0f
        arrowLayer6.alpha = 0f

        arrowLayer1.rotation = 180f
        arrowLayer2.rotation = 180f
        arrowLayer3.rotation = 180f

        val color = ContextCompat.getColor(context, android.R.color.white)

        // mutate() gives this drawable its own state before tinting, so the white tint does not
        // change other users of the same resource. All six arrows then share this one instance.
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_fast_forward_arrow)
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), color)
        }

        arrowLayer1.setImageDrawable(drawable)
        arrowLayer2.setImageDrawable(drawable)
        arrowLayer3.setImageDrawable(drawable)
        arrowLayer4.setImageDrawable(drawable)
        arrowLayer5.setImageDrawable(drawable)
        arrowLayer6.setImageDrawable(drawable)


        addView(arrowLayer1, ARROW_SIZE, ARROW_SIZE)
        addView(arrowLayer2, ARROW_SIZE, ARROW_SIZE)
        addView(arrowLayer3, ARROW_SIZE, ARROW_SIZE)
        addView(arrowLayer4, ARROW_SIZE, ARROW_SIZE)
        addView(arrowLayer5, ARROW_SIZE, ARROW_SIZE)
        addView(arrowLayer6, ARROW_SIZE, ARROW_SIZE)

        textPaint = android.text.TextPaint()
        textPaint.color = color
        textPaint.isAntiAlias = true
        textPaint.textSize = me.brasavel.appkit.c.ViewHelper.dp(16F).toFloat()
        textPaint.typeface = Typeface.SANS_SERIF


        // A ViewGroup skips onDraw by default; this turns drawing on for the text and label.
        setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        glowDrawable = RippleDrawable(context)
        background = glowDrawable
    }

    private fun isTapRecent(): Boolean {
        // Taps closer than 700 ms count as one sequence for accumulating seconds, for drawing the
        // label and for isShowing.
        return SystemClock.elapsedRealtime() - lastTapTime < 700L
    }

    fun showSeekFeedback(forward: Boolean, point: PointF) {
        visible = true

        val newType = Type.TAP
        resetPending = false
        // type starts as NONE, so the first call resets the count to 0; later calls keep it
        // because type stays TAP.
        seekSeconds = if (newType == type) seekSeconds else 0

        type = newType
        val prevText = text
        // Adds 10 seconds only for a recent tap in the same direction. For example, forward taps
        // 300 ms apart give 10 and then 20, while a backward tap in between starts again at 10.
        seekSeconds = if (isTapRecent() && this.forward == forward) seekSeconds + 10 else 10
        text = resources.getString(R.string.n_seconds, seekSeconds)
        // Reuses the cached width when the new text has the same length as the old. For example,
        // 10 to 20 keeps the width, while 90 to 100 forces a re-measure.
        textWidthDirty = !(prevText != null && prevText.length == text?.length)
        lastTapTime = SystemClock.elapsedRealtime()

        me.brasavel.appkit.c.ViewHelper.setVisibility(this, View.VISIBLE)
        if (forward) {
            if (showAnim == null) {
                showAnim = ArrowAnimator(true)
            }
            showAnim?.run()
            // Cancels the other side's arrows and zeroes their alpha, so switching direction
            // mid-animation leaves no half-faded arrows behind.
            hideAnim?.reset()
            hideAnim = null
        } else {
            if (hideAnim == null) {
                hideAnim = ArrowAnimator(false)
            }
            hideAnim?.run()
            showAnim?.reset()
            showAnim = null
        }
        glowDrawable.setMaxAlpha(if (textLayout != null) 150 else 50)

        glowDrawable.startRipple(point, forward, if (newType == Type.SEEK) true else false)

        // Compares against the previous direction before this.forward is overwritten below, so the
        // text is re-positioned on the new side.
        if (this.forward != forward) {
            textPosX = null
        }

        // Removing both runnables restarts the 1000 ms hide countdown on every tap and cancels any
        // onHidden still pending from an earlier hide.
        ViewUtils.removeCallbacks(hideRunnable)
        ViewUtils.removeCallbacks(callbackRunnable)
        if (newType != Type.SEEK) {
            ViewUtils.postDelayed(hideRunnable, 1000)
        }
        this.forward = forward
        invalidate()
    }

    val isShowing: Boolean
        get() = visible && isTapRecent()

    fun hide() {
        ViewUtils.removeCallbacks(hideRunnable)
        ViewUtils.removeCallbacks(callbackRunnable)
        if (type != Type.SEEK) {
            ViewUtils.postDelayed(callbackRunnable, 500)
        }

        me.brasavel.appkit.c.ViewHelper.setVisibility(this, View.GONE)
        visible = false

        glowDrawable.release()
        textLayout = null
        textX = null
        textPosX = null
        // Zeroing the count here means the next showSeekFeedback starts at 10 again.
        seekSeconds = 0
    }

    override fun onDraw(canvas: Canvas) {
        val layout = textLayout
        if (layout != null) {
            canvas.drawColor(-0x67000000)
        }

        if (isTapRecent()) {
            val text = text
            if (text != null) {
                // textWidth == 0 also covers the first draw, before any measurement has been made.
                if (textWidthDirty || textWidth == 0F) {
                    textWidthDirty = false
                    textPosX = null
                    textWidth = textPaint.measureText(text, 0, text.length)
                }
                val y = centerY + TEXT_MARGIN + arrowLayer4.height / 2
                if (textPosX == null)
                    // A forward label is centred under the right arrows but clamped to stay
                    // TEXT_MARGIN inside the right edge. For example, at width 1000 px, rightX 800
                    // and text width 100, it picks min(750, 880 − margin).
                    textPosX = if (forward) Math.min(rightX - textWidth / 2.0f, canvas.width - textWidth - TEXT_MARGIN) else centerX - textWidth / 2.0f
                canvas.drawText(text, 0, text.length, textPosX!!, y.toFloat(), textPaint)
            }
        }

        if (layout != null) {
            canvas.save()
            val y = centerY - layout.height / 2.0f

            if (textX == null)
                // Cached in textX until hide clears it, so the label keeps its place while the
                // text length changes.
                textX = if (forward) rightX - textWidth / 2 - LABEL_GAP - layout.width else centerX + textWidth / 2 + LABEL_GAP

            canvas.translate(textX!!, y)

            layout.draw(canvas)
            canvas.restore()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val trueHeight = b - t
        centerY = trueHeight / 2
        // Splits the width into fifths: the backward arrows centre at 1/5 and the forward arrows
        // at 4/5. For example, width 1000 gives centerX 200 and rightX 800.
        centerX = (r - l) / 5
        rightX = centerX * 4

        val width = arrowLayer4.measuredWidth / 2
        val height = arrowLayer4.measuredHeight / 2

        // Adjacent arrows are one arrow size plus the gap apart, centre to centre, so the outer
        // two sit at ±step from the middle one.
        val step = ARROW_SIZE + ARROW_GAP

        arrowLayer3.layout(centerX - width - step, centerY - height, centerX + width - step, centerY + height)
        arrowLayer2.layout(centerX - width, centerY - height, centerX + width, centerY + height)
        // Layer1 sits rightmost on the backward side and is animated first, so the rotated arrows
        // light up right to left, mirroring the forward side.
        arrowLayer1.layout(centerX - width + step, centerY - height, centerX + width + step, centerY + height)
        arrowLayer4.layout(rightX - width - step, centerY - height, rightX + width - step, centerY + height)
        arrowLayer5.layout(rightX - width, centerY - height, rightX + width, centerY + height)
        arrowLayer6.layout(rightX - width + step, centerY - height, rightX + width + step, centerY + height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Every arrow is measured at exactly ARROW_SIZE; onLayout relies on this to get their
        // half-sizes.
        val spec = View.MeasureSpec.makeMeasureSpec(ARROW_SIZE, View.MeasureSpec.EXACTLY)
        arrowLayer1.measure(spec, spec)
        arrowLayer2.measure(spec, spec)
        arrowLayer3.measure(spec, spec)
        arrowLayer4.measure(spec, spec)
        arrowLayer5.measure(spec, spec)
        arrowLayer6.measure(spec, spec)
    }

    private inner class ArrowAnimator(private val forward: Boolean) : Runnable {

        private val animatorSet = AnimatorSet()

        /**
         * Arrows start 0, 200 and 400 ms apart. Each fades in over 100 ms, waits 200 ms, then
         * fades out over 200 ms, so the last one finishes after 900 ms.
         */
        init {
            val set = animatorSet
            val anims = arrayOf(
                    createArrowAnimator(if (forward) arrowLayer4 else arrowLayer1, 0),
                    createArrowAnimator(if (forward) arrowLayer5 else arrowLayer2, 200),
                    createArrowAnimator(if (forward) arrowLayer6 else arrowLayer3, 400)
            )

            set.playTogether(*anims)
        }

        private fun createArrowAnimator(view: View, startDelay: Long): Animator {
            val `in` = ObjectAnimator.ofFloat(view, ViewGroup.ALPHA, 0f, 1f)
            `in`.duration = 100
            `in`.startDelay = startDelay

            val out = ObjectAnimator.ofFloat(view, ViewGroup.ALPHA, 1f, 0f)
            out.duration = 200
            out.startDelay = 200

            val set = AnimatorSet()
            set.playSequentially(`in`, out)

            return set
        }

        /**
         * Cancelling alone could stop an arrow mid-fade, so alpha is forced back to 0 for this
         * side's three arrows.
         */
        fun reset() {
            animatorSet.cancel()
            val a1 = if (forward) arrowLayer4 else arrowLayer1
            val a2 = if (forward) arrowLayer5 else arrowLayer2
            val a3 = if (forward) arrowLayer6 else arrowLayer3
            a1.alpha = 0f
            a2.alpha = 0f
            a3.alpha = 0f
        }

        override fun run() {
            // A tap during a running sequence does not restart it; the arrows finish their current
            // pass.
            if (!animatorSet.isStarted) {
                animatorSet.start()
            }
        }
    }

    interface SeekCallback {
        fun onHidden()
    }

    companion object {
        private val ARROW_SIZE = Screen.dp(16)
        private val ARROW_GAP = Screen.dp(2)

        private val TEXT_MARGIN = Screen.dp(20).toFloat()

        /**
         * Kept as companion constants in dp, converted to pixels once through Screen.dp.
         */
        private val SEEK_BAR_WIDTH = Screen.dp(160)
        private val LABEL_GAP = Screen.dp(32)

        enum class Type {
            TAP, BUTTON, SEEK, NONE
        }
    }
}
