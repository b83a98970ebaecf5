/*
 * Drives taps and long presses on the clickable spans of one TextView. ACTION_DOWN over a span
 * stores it in pressedSpan, marks a StateClickableSpan active and posts LongPressRunnable on the
 * handler. If the runnable runs before the finger lifts, fireLongPress reports the span to the
 * long-click listener and sets longPressFired, so the following ACTION_UP reports no click. An
 * ACTION_UP over the same span reports it to the click listener instead. cancelPress resets this
 * state for ACTION_CANCEL, for touches that land off every span, and when a new press replaces an
 * old one.
 */
package com.vk.im.ui.views.span

import android.os.Handler
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.ViewConfiguration
import android.widget.TextView

class SpanLinkMovementMethod(private val textView: TextView) : LinkMovementMethod() {

    /**
     * Span under the press in progress, or null. It is cleared by cancelPress, by fireLongPress
     * and by a completed click.
     */
    private var pressedSpan: ClickableSpan? = null
    /**
     * Stays true after a long press until the next ACTION_DOWN or cancelPress, and blocks both the
     * span's onClick and the click listener on the ACTION_UP that follows.
     */
    private var longPressFired: Boolean = false
    private var clickListener: MentionSpanCallback? = null
    private var longClickListener: HashtagSpanCallback? = null
    /**
     * The no-argument Handler uses the Looper of the thread that builds this object, so the
     * long-press runnable runs on that thread.
     */
    private val handler = Handler()
    private val longPressRunnable = LongPressRunnable()
    /**
     * With a 500 ms system long-press timeout, the runnable is posted for 450 ms.
     */
    private val longPressTimeout = (ViewConfiguration.getLongPressTimeout() - 50).toLong()

    /**
     * Maps the touch into layout coordinates by subtracting padding and adding scroll. For
     * example, touch x 120 with totalPaddingLeft 20 and scrollX 0 gives 100. When spans overlap at
     * the found offset, only the first one returned is used.
     */
    private fun findClickableSpan(view: TextView, spannable: Spannable, event: MotionEvent): ClickableSpan? {
        var x = event.x.toInt()
        var y = event.y.toInt()
        x -= view.totalPaddingLeft
        y -= view.totalPaddingTop
        x += view.scrollX
        y += view.scrollY
        val layout = view.layout
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        val spans = spannable.getSpans(offset, offset, ClickableSpan::class.java)
        return if (spans.isNotEmpty()) spans[0] else null
    }

    private fun cancelPress() {
        val pressed = pressedSpan
        if (pressed is StateClickableSpan) {
            pressed.isActive = false
            textView.invalidate()
        }
        handler.removeCallbacksAndMessages(null)
        pressedSpan = null
        longPressFired = false
    }

    /**
     * Runs from the handler. pressedSpan is set by then: it is assigned right after the post on
     * the same thread, and every path that clears it also removes pending callbacks. Haptic
     * feedback plays only when a long-click listener is set.
     */
    private fun fireLongPress() {
        val pressed = pressedSpan
        if (pressed is StateClickableSpan) {
            pressed.isActive = false
            textView.invalidate()
        }
        longClickListener?.let { listener ->
            textView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            listener.onLongClick(textView, pressedSpan!!)
        }
        handler.removeCallbacksAndMessages(null)
        pressedSpan = null
        longPressFired = true
    }

    fun setClickListener(listener: MentionSpanCallback) {
        clickListener = listener
    }

    fun setLongClickListener(listener: HashtagSpanCallback) {
        longClickListener = listener
    }

    override fun onTouchEvent(view: TextView, spannable: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN) {
            val pressed = findClickableSpan(view, spannable, event)
            if (pressed != null) {
                // Cancels any earlier press so its active state and pending runnable don't carry
                // over to the new span.
                if (pressedSpan != null) {
                    cancelPress()
                }
                if (pressed is StateClickableSpan) {
                    pressed.isActive = true
                    textView.invalidate()
                }
                handler.postDelayed(longPressRunnable, longPressTimeout)
                pressedSpan = pressed
                longPressFired = false
                // Consuming ACTION_DOWN makes the TextView send the rest of the gesture here.
                // ACTION_MOVE never cancels the pending long press.
                return true
            }
            cancelPress()
        }
        if (action == MotionEvent.ACTION_UP) {
            val newPress = findClickableSpan(view, spannable, event)
            if (newPress != null) {
                // The span's own onClick runs on ACTION_UP over a span unless a long press fired,
                // even when the span differs from the pressed one.
                if (longPressFired.not()) {
                    newPress.onClick(view)
                }
                val pressed = pressedSpan
                if (pressed != null) {
                    // Identity comparison: a release over a different span only resets state and
                    // never reaches the click listener.
                    if (pressed !== newPress) {
                        cancelPress()
                    } else if (longPressFired.not()) {
                        if (pressed is StateClickableSpan) {
                            pressed.isActive = false
                            textView.invalidate()
                        }
                        clickListener?.let { listener ->
                            textView.playSoundEffect(SoundEffectConstants.CLICK)
                            listener.onClick(textView, pressed)
                        }

                        // Removes the pending runnable so the long press can't fire after release.
                        handler.removeCallbacksAndMessages(null)
                        pressedSpan = null
                        longPressFired = false
                    }
                }
                return true
            }
            // Release off every span resets state and then falls through to the superclass.
            cancelPress()
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            cancelPress()
        }
        // Reached for ACTION_MOVE, for ACTION_CANCEL, and for ACTION_DOWN or ACTION_UP away from
        // any span.
        return super.onTouchEvent(view, spannable, event)
    }

    private inner class LongPressRunnable : Runnable {
        override fun run() {
            fireLongPress()
        }
    }
}
