package com.vk.im.ui.components.viewcontrollers.msg_list.visibility

import android.graphics.Rect

/**
 * Finds the message list's items by where they lie on screen
 */
interface ItemPositionProvider {
    /**
     * The adapter position of the first item overlapping rect, or a negative one when none does
     */
    fun findFirstVisiblePosition(rect: Rect): Int

    /**
     * The adapter position of the first unread item overlapping rect, or a negative one when none does
     */
    fun findFirstUnreadPosition(rect: Rect): Int

    fun getItemId(position: Int): Long

    fun setItemExpanded(position: Int, isExpanded: Boolean)

    /**
     * Puts the item's bounds in outRect; false when the item has no laid-out view
     */
    fun getItemBounds(position: Int, outRect: Rect): Boolean

    /**
     * The adapter position of the top item that reading goes on from: the first unread one overlapping rect
     */
    fun findTopChildPosition(rect: Rect): Int = findFirstUnreadPosition(rect)

    fun getChildRect(position: Int, outRect: Rect) {
        getItemBounds(position, outRect)
    }

    /**
     * Marks the item at position read (true) or only reached (false); a provider that only finds items marks nothing
     */
    fun markRead(position: Int, isRead: Boolean) = Unit
}
