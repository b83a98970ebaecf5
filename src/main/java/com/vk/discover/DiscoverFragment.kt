/*
 * Shows the discover feed as an entries list driven by a DiscoverPresenter, with its own toolbar
 * title and a way to scroll the list to a given position. DiscoverOpenTracker is the navigation
 * builder that opens this fragment. Its construction stores the container in CacheStorage under
 * "discover_cache", so the cache is filled before any launch happens. When the launch is reported,
 * it sends an "open" analytics event for the container's current item.
 */
package com.vk.discover

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.vk.common.cache.CacheStorage
import com.vk.extensions.onPreDrawOnce
import com.vk.navigation.NavigationBuilder
import com.vk.newsfeed.EntriesListFragment
import com.vk.newsfeed.contracts.discover.DiscoverView
import com.vk.newsfeed.contracts.entries.EntriesListPresenter
import com.vk.newsfeed.presenters.DiscoverPresenter
import com.renrero.next.R
import com.renrero.next.data.Analytics

class DiscoverFragment : EntriesListFragment(), DiscoverView {

    override fun scrollToPosition(position: Int) {
        // Nothing happens when paginatedView or its recyclerView is null. The cast assumes a
        // LinearLayoutManager and throws otherwise. An offset of 0 puts the target item flush with
        // the top edge.
        paginatedView?.recyclerView?.apply {
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            // Repeat the scroll once the deferred view callback fires
            onPreDrawOnce {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
    }

    /**
     * Each call builds a new presenter bound to this fragment as its view.
     */
    override fun createPresenter(): EntriesListPresenter {
        return DiscoverPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getToolbar()?.setTitle(R.string.discover_title)
    }

    class DiscoverOpenTracker(
            private val container: DiscoverItemsContainer,
            private val ref: String
    ) : NavigationBuilder(DiscoverFragment::class.java) {
        init {
            // The container is cached as a one-element list.
            CacheStorage.put("discover_cache", listOf(container))
        }

        override fun onLaunched() {
            super.onLaunched()
            val item = container.currentItem()
            // track_code is sent even when it is null. post_id is added only when both the current
            // item and its entry exist.
            Analytics.event("discover_action")
                    .put("action", "open")
                    .put("type", "discover_full")
                    .put("ref", ref)
                    .put("track_code", item?.trackCode)
                    .apply { item?.entry?.also{put("post_id", it.id)} }
                    .send()
        }
    }

    companion object
}
