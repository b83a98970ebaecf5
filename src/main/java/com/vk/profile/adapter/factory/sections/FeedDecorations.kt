package com.vk.profile.adapter.factory.sections

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.Screen

/**
 * The horizontal strips of a profile's sections: their edge margin before the first item and after
 * the last, and their gap between items.
 */
open class FeedDecoration(private val edgeDp: Int, private val gapDp: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = Screen.dp(if (position == 0) edgeDp else gapDp)
        outRect.right = if (position == count - 1) Screen.dp(edgeDp) else 0
    }
}

/** The main section's photos. */
class PhotoFeedDecoration : FeedDecoration(12, 4)

/** The photos section of a user's page. */
class PhotosSectionDecoration : FeedDecoration(12, 4)

/** The videos section. */
class VideoFeedDecoration : FeedDecoration(12, 8)

/** The goods section. */
class MarketFeedDecoration : FeedDecoration(12, 8)
