/*
 * A RecyclerView that tells an enclosing AbstractSwipeLayout whether the current single-finger
 * gesture has become a vertical or horizontal swipe. dispatchTouchEvent updates the touch fields
 * on each event and resets them on up, cancel or multi-touch. The two swipe queries read that
 * state.
 */
package com.vk.common.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import com.vk.core.util.Screen
import com.renrero.next.ui.layout.AbstractSwipeLayout

class SwipeableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr),
    AbstractSwipeLayout.SwipeableChild {
    private var startY = 0f
    private var deltaY = 0f
    private var verticalSwipeStarted = false
    private var horizontalSwipeStarted = false
    private val verticalSwipeThreshold = Screen.dpToPx(5.0f).toFloat()
    private val horizontalSwipeThreshold = Screen.dpToPx(25.0f).toFloat()
    private var swipeEnabled = true
    private var downY = 0f
    private var downX = 0f
    private var edgeSize = Screen.dpToPx(24f)
    private var touchAtEdge: Boolean = false

    /**
     * A downY of 0f marks that no touch is recorded, so only the first call per gesture stores the
     * start point. A touch starting within 24 dp of the top sets touchAtEdge.
     */
    private fun recordTouchStart(ev: MotionEvent) {
        if (downY == 0f) {
            downY = ev.y
            downX = ev.x
            touchAtEdge = downY < edgeSize
        }
    }

    private fun resetTouchState() {
        downY = 0f
        downX = 0f
        touchAtEdge = false
        verticalSwipeStarted = false
        horizontalSwipeStarted = false
        startY = 0f
        deltaY = 0f
    }

    override fun isVerticalSwipeStarted(): Boolean = verticalSwipeStarted && !touchAtEdge

    override fun isHorizontalSwipeStarted(): Boolean = horizontalSwipeStarted && !touchAtEdge

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.pointerCount == 1) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                resetTouchState()
                recordTouchStart(ev)
                // A startY of 0f means there is no swipe origin yet. It is set only while the list
                // sits at one end of its scroll range.
                if ((!canScrollVertically(-1) || !canScrollVertically(1)) && startY == 0f) startY =
                    ev.y
            } else if (ev.action == MotionEvent.ACTION_MOVE) {
                recordTouchStart(ev)
                if ((!canScrollVertically(-1) || !canScrollVertically(1)) && startY == 0f && swipeEnabled) {
                    startY = ev.y
                }
                deltaY = ev.y - startY
                // Example: the list is at its top, startY is 100 px and the finger moves to 120
                // px, giving deltaY 20. If 5 dp is under 20 px, the vertical swipe starts. At the
                // bottom the sign flips, so an upward drag counts instead.
                if (startY != 0f &&
                    (!canScrollVertically(-1) &&
                    deltaY > verticalSwipeThreshold ||
                    !canScrollVertically(1) &&
                    -deltaY > verticalSwipeThreshold)
                ) {
                    verticalSwipeStarted = true
                }
                if (ev.x - downX > horizontalSwipeThreshold) {
                    horizontalSwipeStarted = true
                }
            } else {
                resetTouchState()
            }
        } else {
            resetTouchState()
        }

        // Events of a gesture that began at the top edge are consumed here and never reach the
        // list, so it does not scroll.
        if (touchAtEdge) {
            return true
        }

        return super.dispatchTouchEvent(ev)
    }
}
