package com.vk.photoviewer

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class FrameLayoutWithInterceptTouchEvent @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var interceptToucheEventListener: View.OnTouchListener? = null

    /**
     * The listener sees every event first. Returning true takes the gesture from the children;
     * otherwise the frame's default interception decides.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = (interceptToucheEventListener?.onTouch(this, ev) ?: false) || super.onInterceptTouchEvent(ev)

}
