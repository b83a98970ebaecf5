package com.vk.dto.discover

/**
 * Why the discover feed's first page is asked for: the screen's first load or a reload (the
 * cached feed dropped). The server is told it as the request's "intent".
 */
enum class DiscoverIntent {
    INITIAL, RELOAD
}
