/*
 * Shows a card attachment as a horizontally scrolling row. The holder's item view is a
 * RecyclerView created in code, with a single adapter and a spacing decoration set up once. Each
 * bind hands the attachment's card list to that adapter.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.extensions.findViewNoClick
import com.vk.newsfeed.PostSpacingDecoration
import com.vk.newsfeed.adapters.PrettyCardAdapter
import com.renrero.next.R
import com.renrero.next.attachments.PrettyCardAttachment

class PrettyCardHolder(parent: ViewGroup) : AttachmentHolder(RecyclerView(parent.context).apply {
    id = R.id.attach
}, parent) {
    private val recyclerView: RecyclerView = itemView.findViewNoClick(R.id.attach)
    private val adapter = PrettyCardAdapter()

    init {
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(PostSpacingDecoration())
        recyclerView.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun bind(item: NewsEntry?) {
        val attach = attachment
        if (attach is PrettyCardAttachment) {
            // This checks identity, not equality. Rebinding with the same list instance keeps the
            // current scroll offset, while a different list replaces the items and jumps back to
            // the first card.
            if (adapter.items !== attach.cards) {
                adapter.items = attach.cards
                recyclerView.layoutManager?.scrollToPosition(0)
            }
        }
    }
}
