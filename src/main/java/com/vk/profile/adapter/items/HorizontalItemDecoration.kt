package com.vk.profile.adapter.items

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.Screen

/**
 * The profile's horizontal counters: 12dp before the first and after the last, 4dp between.
 */
class HorizontalItemDecoration : RecyclerView.ItemDecoration() {
    private val edge = Screen.dp(12)
    private val gap = Screen.dp(4)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) edge else gap
        outRect.right = if (position == count - 1) edge else 0
    }
}
