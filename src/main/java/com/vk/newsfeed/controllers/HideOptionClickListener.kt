package com.vk.newsfeed.controllers

import android.content.Context
import android.content.DialogInterface
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post

/**
 * Hides either the post's author (first item) or the given owner (second item) from the feed.
 */
internal class HideOptionClickListener(
    private val context: Context,
    private val entry: NewsEntry,
    private val sourceToggle: String?,
    private val ownerId: Int
) : DialogInterface.OnClickListener {
    /**
     * Index 0 bans the post's author and index 1 bans ownerId, matching the item order. The entry
     * must be a Post. Other indices do nothing.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            0 -> NewsEntryActions.banOwnerFromFeed(context, entry, (entry as Post).author.id, sourceToggle)
            1 -> NewsEntryActions.banOwnerFromFeed(context, entry, ownerId, sourceToggle)
        }
    }
}
