package com.vk.search.fragment

/**
 * Events that the search screens post on the app's EventBus.
 */
object SearchEvents {
    /** Sets this query as the search text (DiscoverSearchFragment observes it). */
    class EventSetSearchQuery(val query: String)
}
