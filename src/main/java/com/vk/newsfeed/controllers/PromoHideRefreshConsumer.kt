/*
 * Success callback for hiding a PromoPost in hideFromNewsfeed: dispatches event 100 with the entry
 * given at construction.
 */
package com.vk.newsfeed.controllers

import com.vk.dto.newsfeed.entries.NewsEntry
import io.reactivex.functions.Consumer

internal class PromoHideRefreshConsumer(private val entry: NewsEntry) : Consumer<Any> {
    override fun accept(result: Any) {
        NewsfeedCache.getEventBus().dispatch(
            100,
            entry
        )
    }
}
