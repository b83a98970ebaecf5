package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * The cards row of an ad (type 15). An ad's cards hold nothing to show here (no ad service), so the
 * row is empty.
 */
class SuggestedUsersHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(View(parent.context), parent) {

    override fun bind(item: NewsEntry) {}
}
