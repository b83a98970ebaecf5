package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findViewNoClick
import com.vk.newsfeed.adapters.NewsfeedAdapter
import com.renrero.next.R

/**
 * The title of a grouped news block (type 31), above its links (AppsListHolder). A tap goes to
 * the adapter's click listener, where one is set.
 */
class AppsHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.news_item_block_title, parent), View.OnClickListener {

    private var clickListener: NewsfeedAdapter.OnEntryClickListener? = null

    init {
        itemView.findViewNoClick<TextView>(R.id.title).setText(R.string.newsfeed_grouped_news)
        itemView.setOnClickListener(this)
    }

    fun setClickListener(listener: NewsfeedAdapter.OnEntryClickListener?) {
        clickListener = listener
    }

    override fun bind(item: NewsEntry) {
    }

    override fun onClick(v: View) {
        clickListener?.onEntryClick(v, item)
    }
}
