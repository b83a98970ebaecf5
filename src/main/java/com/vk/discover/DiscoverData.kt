package com.vk.discover

import com.vk.api.discover.DiscoverRequest
import com.vk.dto.discover.DiscoverIntent
import com.vk.dto.discover.DiscoverItem
import com.renrero.next.data.VKList
import io.reactivex.Observable

/** The discover grid's pages from the server (newsfeed.getDiscover). */
object DiscoverData {

    /** The first page; a reload tells the server the grid was dropped and starts over. */
    @JvmStatic
    fun loadFirstPage(isReload: Boolean, intent: DiscoverIntent): Observable<VKList<DiscoverItem>> =
            DiscoverRequest(null, if (isReload) DiscoverIntent.RELOAD else intent).observe()

    /** The page that starts at the cursor a previous page gave. */
    @JvmStatic
    fun search(startFrom: String?, intent: DiscoverIntent?): Observable<VKList<DiscoverItem>> =
            DiscoverRequest(startFrom, intent).observe()
}
