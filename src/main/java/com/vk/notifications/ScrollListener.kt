/*
 * On each scroll, every row from the first to the last visible position passes its notification's
 * id to the fragment's presenter; rows without an id are skipped.
 */
package com.vk.notifications

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/** Tells the presenter of each notification that comes on the screen (markViewed). */
class ScrollListener(private val fragment: NotificationsFragment2) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val adapter = recyclerView.adapter as? NotificationsAdapter2 ?: return
        val presenter = fragment.presenter as? BaseNotificationsContract.Presenter ?: return
        val first = manager.findFirstVisibleItemPosition()
        // With no rows laid out, the first position is -1, and the range would then start below
        // zero.
        if (first < 0) return
        for (i in first..manager.findLastVisibleItemPosition()) {
            adapter.getItemAt(i)?.notificationItem?.id?.let { presenter.markViewed(it) }
        }
    }
}
