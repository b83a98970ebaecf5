/*
 * A FrameLayout that lets outside code observe window insets, Back presses and touch interception
 * without subclassing it. Insets go to one callback instead of the children's padding, and Back
 * goes to another. An optional touch listener gets first say on interception before the normal
 * rules run.
 */
package com.vk.photoviewer

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class FrameLayoutWithInterceptTouchEvent @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Consulted on every intercept check; returning true takes the gesture away from the children.
     */
    var interceptToucheEventListener: View.OnTouchListener? = null

    private var onInsetsChanged: ((Rect) -> Unit)? = null
    private var onBackPressed: (() -> Unit)? = null

    fun setOnInsetsChangedListener(listener: (Rect) -> Unit) {
        onInsetsChanged = listener
    }

    fun setBackPressedListener(listener: () -> Unit) {
        onBackPressed = listener
    }

    /**
     * Hands the system window insets to the listener and keeps them off the children's padding.
     */
    @Suppress("DEPRECATION")
    override fun fitSystemWindows(insets: Rect): Boolean {
        // A copy is passed so the listener can keep or change the rectangle without touching the
        // framework's object; returning true marks the insets as consumed.
        onInsetsChanged?.invoke(Rect(insets))
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is swallowed on both down and up only while a listener is set, and the listener
        // fires once, on release; with no listener the key goes through normal dispatch.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && onBackPressed != null) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed?.invoke()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = (interceptToucheEventListener?.onTouch(this, ev) ?: false) || super.onInterceptTouchEvent(ev)

}
