package com.vk.discover

import com.vk.api.discover.DiscoverRequest
import com.vk.dto.discover.DiscoverIntent
import com.vk.dto.discover.DiscoverItem
import com.renrero.next.data.VKList
import io.reactivex.Observable

/** The discover feed's pages from the server. */
object DiscoverApi {

    /** The page that starts at the cursor a previous page gave. */
    @JvmStatic
    fun load(startFrom: String?, intent: DiscoverIntent?): Observable<VKList<DiscoverItem>> =
            DiscoverRequest(startFrom, intent).observe()
}
