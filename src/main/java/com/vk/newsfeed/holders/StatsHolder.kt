package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * The statistics row of an ad (type 13). An ad here carries no statistics to show (no ad service),
 * so the row is empty.
 */
class StatsHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(View(parent.context), parent) {

    override fun bind(item: NewsEntry) {}
}
