package com.vk.profile.ui.community

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.vk.lists.RecyclerPaginatedView
import com.vk.profile.ui.header.CommunityInfoItem

/**
 * The toolbar over a community's cover: clear while the page's head is in view, growing opaque as
 * the head scrolls under it, with its shadow once it is. Disabled, the toolbar is opaque and the
 * list starts below it.
 */
class CommunityParallax(
        private val toolbar: Toolbar,
        private val shadowView: View?,
        private val paginatedView: RecyclerPaginatedView,
        private val recyclerView: RecyclerView
) {
    private var enabled = false
    private var header: CommunityInfoItem? = null

    fun setup() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                update()
            }
        })
    }

    /** Forgets the head view; the next bound head takes its place. */
    fun reset() {
        header = null
        update()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        paginatedView.setPadding(0, if (enabled) 0 else toolbar.height, 0, 0)
        update()
    }

    fun onItemBound(item: CommunityInfoItem) {
        header = item
        update()
    }

    private fun update() {
        val head = header
        // Without a head in the list (scrolled away or not bound yet) the toolbar is opaque.
        val progress = if (!enabled || head == null || head.parent == null) 1f
        else (-head.top).toFloat() / Math.max(1, head.height - toolbar.height)
        val opacity = Math.min(1f, Math.max(0f, progress))
        toolbar.background?.mutate()?.alpha = (255 * opacity).toInt()
        shadowView?.visibility = if (opacity >= 1f) View.VISIBLE else View.GONE
    }
}
