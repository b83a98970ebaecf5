package com.vk.newsfeed.controllers

import com.vk.dto.newsfeed.NewsfeedEntryState
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * Orders feed entries by their place in the smart feed (sortIndex); entries without one come first.
 */
class NewsEntryComparator : Comparator<NewsEntry> {
    override fun compare(a: NewsEntry, b: NewsEntry): Int =
            ((a as? NewsfeedEntryState)?.sortIndex ?: 0).compareTo((b as? NewsfeedEntryState)?.sortIndex ?: 0)
}
