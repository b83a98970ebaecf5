/*
 * Answers position queries for a RecyclerView message list by walking the attached children in
 * child order. Each child's decorated top and bottom edges are compared with a rect supplied by
 * the caller. Entry data, ids and the expanded state come from MsgListAdapter, and item bounds
 * come from the LinearLayoutManager. Calls are expected on the UI thread.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.stickydate

import android.graphics.Rect
import android.support.annotation.UiThread
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.NO_POSITION
import android.view.View
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.visibility.ItemPositionProvider

@UiThread
class RecyclerPositionFinder(
        private val recyclerView: RecyclerView,
        private val layoutManager: LinearLayoutManager,
        private val adapter: MsgListAdapter
) : ItemPositionProvider
{

    // Returns the adapter position of the first child that vertically overlaps the rect, and stops
    // at the first child lying wholly below it. For a rect spanning 100 to 200, a child at 40–90
    // is skipped and one at 150–250 is returned.
    override fun findFirstVisiblePosition(rect: Rect): Int
    {
        val count = recyclerView.childCount
        for (i in 0 until count)
        {
            val itemView = recyclerView.getChildAt(i)
            when
            {
                isAboveRect(itemView, rect) -> continue
                isBelowRect(itemView, rect) -> return NO_POSITION
                else                        -> return recyclerView.getChildAdapterPosition(itemView)
            }
        }
        return NO_POSITION
    }

    // Uses the same scan, but overlapping entries that are not unread are passed over. A null
    // entry counts as read.
    override fun findFirstUnreadPosition(rect: Rect): Int
    {
        val count = recyclerView.childCount
        for (i in 0 until count)
        {
            val itemView = recyclerView.getChildAt(i)
            when
            {
                isAboveRect(itemView, rect) -> continue
                isBelowRect(itemView, rect) -> return NO_POSITION
                else                        ->
                {
                    val position = recyclerView.getChildAdapterPosition(itemView)
                    if (adapter.getEntry(position)?.isUnread ?: false) return position
                }
            }
        }
        return NO_POSITION
    }

    override fun getItemId(position: Int): Long
    {
        return adapter.getEntryId(position)
    }

    // The expanded state is stored as the adapter's checked state for that position.
    override fun setItemExpanded(position: Int, isExpanded: Boolean)
    {
        adapter.setItemChecked(position, isExpanded)
    }

    // Returns false and leaves outRect untouched when no view is attached for the position.
    override fun getItemBounds(position: Int, outRect: Rect): Boolean
    {
        val child = layoutManager.findViewByPosition(position) ?: return false
        outRect.set(
                layoutManager.getDecoratedLeft(child),
                layoutManager.getDecoratedTop(child),
                layoutManager.getDecoratedRight(child),
                layoutManager.getDecoratedBottom(child)
        )
        return true
    }

    // The comparison is strict, so a child whose bottom equals rect.top still counts as
    // overlapping.
    private fun isAboveRect(view: View, rect: Rect): Boolean
    {
        return layoutManager.getDecoratedBottom(view) < rect.top
    }

    private fun isBelowRect(view: View, rect: Rect): Boolean
    {
        return layoutManager.getDecoratedTop(view) > rect.bottom
    }

}
