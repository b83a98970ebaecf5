package com.vk.discover

import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.extensions.dpToPx

/**
 * The discover grid's spacing: a gap around each card, none around the cards that take the grid's
 * whole width, and the extra side padding (on tablets) outside the first and last columns.
 */
class DiscoverItemDecoration(
        private val adapter: DiscoverAdapter,
        resources: Resources,
        private val extraPadding: Int
) : RecyclerView.ItemDecoration() {

    private val gap = resources.dpToPx(4f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0 || position >= adapter.itemCount) return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val columns = DiscoverLayoutParams.columnCount()
        if (adapter.getItemAt(position).layoutParams.isFullWidth) {
            outRect.set(extraPadding, 0, extraPadding, gap)
            return
        }
        outRect.set(gap, gap, gap, gap)
        if (params.spanIndex == 0) outRect.left += extraPadding
        if (params.spanIndex + params.spanSize >= columns) outRect.right += extraPadding
    }
}
