/*
 * Drives the sticky date label over the message list by setting its date and vertical offset and
 * reporting its bounds. Visibility goes through a DelayedVisibilityAnimator whose hidden state is
 * INVISIBLE, so the label keeps its layout space while hidden.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.stickydate

import android.graphics.Rect
import android.support.annotation.UiThread
import android.view.View
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.visibility.ListScrollView
import com.vk.im.ui.utils.animators.DelayedVisibilityAnimator
import com.vk.im.ui.views.msg.MsgStickyDateView

@UiThread
class StickyDateController(view: View) : ListScrollView
{

    private val dateView: MsgStickyDateView = view.findViewById(R.id.msg_list_sticky_date)
    // The 300 ms delay applies to setVisible, which passes no delay of its own.
    private val animator = DelayedVisibilityAnimator(dateView, delay = 300L, hiddenVisibility = View.INVISIBLE)

    override fun setOffset(offset: Int)
    {
        dateView.translationY = offset.toFloat()
    }

    override fun setDate(date: Long)
    {
        dateView.date = date
    }

    override fun getBounds(outRect: Rect)
    {
        // These are layout bounds in parent coordinates; they do not include the translationY
        // applied by setOffset.
        outRect.set(dateView.left, dateView.top, dateView.right, dateView.bottom)
    }

    override fun setVisible(visible: Boolean)
    {
        animator.changeVisibility(visible)
    }

    override fun show(visible: Boolean, immediately: Boolean)
    {
        // Passing immediately picks the shorter 350 ms delay instead of 1000 ms.
        val delay = if (immediately) 350L else 1000L
        animator.changeVisibility(toVisible = visible, delay = delay)
    }

    override fun isVisible(): Boolean = animator.isVisible()

    override fun hide(immediately: Boolean)
    {
        animator.hide(false)
    }

}
