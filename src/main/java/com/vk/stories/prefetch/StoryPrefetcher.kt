package com.vk.stories.prefetch

import com.vk.stories.authors.GroupsCache

/**
 * Loads ahead what a story screen will need.
 */
object StoryPrefetcher {

    /** The editor: the communities a story may be published as. */
    object Editor {
        @JvmStatic
        fun prefetch() = GroupsCache.prefetch()
    }
}
