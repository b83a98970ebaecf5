package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.DimenExtensions

/**
 * The row that closes a block of inline comments or grouped news (type 17): a gap before the next
 * entry.
 */
class CommentPollHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(View(parent.context), parent) {

    init {
        itemView.minimumHeight = DimenExtensions.dpToPx(parent.resources, 8f)
    }

    override fun bind(item: NewsEntry) {}
}
