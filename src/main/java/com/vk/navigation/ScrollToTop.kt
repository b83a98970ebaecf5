package com.vk.navigation

/**
 * A screen or a block of one that scrolls back to its start (when its tab is tapped again).
 */
interface ScrollToTop {
    fun scrollToTop()
}
