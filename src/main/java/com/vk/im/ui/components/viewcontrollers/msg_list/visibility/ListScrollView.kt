package com.vk.im.ui.components.viewcontrollers.msg_list.visibility

import android.graphics.Rect

/**
 * The date that stays on top of the message list while it scrolls: the day of the messages under
 * it, shown while the list moves
 */
interface ListScrollView {
    fun setOffset(offset: Int)

    fun setDate(date: Long)

    fun getBounds(outRect: Rect)

    fun setVisible(visible: Boolean)

    fun show(visible: Boolean, immediately: Boolean)

    fun isVisible(): Boolean

    fun hide(immediately: Boolean)

    fun getVisibleRect(outRect: Rect) = getBounds(outRect)

    fun setScrolledUp(scrolledUp: Boolean) = setVisible(scrolledUp)

    fun setFirstVisibleItemId(itemId: Long) = setDate(itemId)

    fun setScrollDownVisible(visible: Boolean) = Unit

    fun setLastReadOffset(offset: Int) = Unit

    fun isAutoScrollEnabled() = false

    fun scrollToLast(smooth: Boolean, immediately: Boolean) = Unit
}
