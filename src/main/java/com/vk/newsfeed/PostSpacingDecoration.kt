/*
 * Sets only the left and right offsets of list items: the first item gets the post side padding on
 * its left, every later item gets an 8 dp gap on its left, and the last item also gets the side
 * padding on its right.
 */
package com.vk.newsfeed

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.renrero.next.R

/**
 * Recyclerview item decoration to control the post padding/margin.
 */
class PostSpacingDecoration : RecyclerView.ItemDecoration() {
    private var sidePadding = AppContextHolder.context.getResources().getDimensionPixelSize(R.dimen.post_side_padding)
    private val edgePadding = sidePadding
    private val itemSpacing = Screen.dp(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.getAdapter()
        // Position 0 is checked first, so a list with a single item gets only the left edge
        // padding and no right padding.
        if (position == 0) {
            outRect.left = edgePadding
        } else if (adapter != null && position == adapter.getItemCount() - 1) {
            outRect.left = itemSpacing
            outRect.right = sidePadding
        } else {
            outRect.left = itemSpacing
        }
    }
}
