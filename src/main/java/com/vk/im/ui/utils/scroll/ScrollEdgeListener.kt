package com.vk.im.ui.utils.scroll

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Tells when a list comes within edgeThreshold items of its top or its bottom, and when it leaves
 */
abstract class ScrollEdgeListener(private val edgeThreshold: Int) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = recyclerView.adapter?.itemCount ?: 0
        onTopEdge(lm.findFirstVisibleItemPosition() in 0 until edgeThreshold)
        onBottomEdge(count == 0 || lm.findLastVisibleItemPosition() >= count - 1 - edgeThreshold)
    }

    abstract fun onTopEdge(isAtEnd: Boolean)

    abstract fun onBottomEdge(isAtEnd: Boolean)
}
