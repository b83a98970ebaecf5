package com.vk.im.ui.utils.scroll

import android.support.v7.widget.RecyclerView

/**
 * Follows a list's scrolling: how far it went down since it last stood at its bottom, and which position is its last
 */
abstract class ScrollListenerBase : RecyclerView.OnScrollListener() {

    /**
     * The adapter position of the list's last item
     */
    var bottomPosition = RecyclerView.NO_POSITION
        private set

    /**
     * Upward scrolling (away from the bottom) counts positive; back at the bottom it is 0
     */
    var accumulatedDy = 0
        private set

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        bottomPosition = (recyclerView.adapter?.itemCount ?: 0) - 1
        accumulatedDy = if (recyclerView.canScrollVertically(1)) accumulatedDy - dy else 0
        onScrollChanged(dx, dy, if (dx == 0 && dy == 0) 1 else 0)
    }

    /**
     * layoutChanged is 1 when the list was laid out again rather than scrolled
     */
    abstract fun onScrollChanged(dx: Int, dy: Int, layoutChanged: Int)
}
