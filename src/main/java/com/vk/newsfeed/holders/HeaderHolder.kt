package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.WithOwner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.Videos
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.adapters.NewsfeedAdapter
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.R
import com.renrero.next.TimeUtils

/**
 * An entry's header (types 0 and 20): its author's picture and name and how long ago it was
 * posted (a post, or the photos and videos an owner added, such as a live broadcast). A tap goes to the adapter's click listener where one is set, else opens the author's
 * profile.
 */
open class HeaderHolder(layout: Int, parent: ViewGroup) : NewsEntryHolder<NewsEntry>(layout, parent), View.OnClickListener {

    private val photoView = itemView.findViewNoClick<VKImageView>(R.id.photo)
    private val titleView = itemView.findViewNoClick<TextView>(R.id.title)
    private val subtitleView = itemView.findViewNoClick<TextView>(R.id.subtitle)
    private var clickListener: NewsfeedAdapter.OnEntryClickListener? = null

    init {
        itemView.setOnClickListener(this)
    }

    fun setClickListener(listener: NewsfeedAdapter.OnEntryClickListener?) {
        clickListener = listener
    }

    private fun postOf(entry: NewsEntry): Post? = when (entry) {
        is Post -> entry
        is PromoPost -> entry.post
        else -> null
    }

    private fun dateOf(entry: NewsEntry): Int? = when (entry) {
        is Photos -> entry.date
        is Videos -> entry.date
        else -> postOf(entry)?.date
    }

    override fun bind(item: NewsEntry) {
        val owner = (item as? WithOwner)?.owner
        titleView.text = owner?.name
        photoView.load(owner?.photo)
        val date = dateOf(item)
        subtitleView.text = if (date != null) TimeUtils.formatTimeAgo(date, itemView.resources) else null
    }

    override fun onClick(v: View) {
        val listener = clickListener
        if (listener != null) {
            listener.onEntryClick(v, item)
            return
        }
        val ownerId = postOf(item)?.ownerId ?: (item as? WithOwner)?.owner?.uid ?: return
        ProfileActivities.ProfileBuilder(ownerId).setReferrer(sourceTag).open(v.context)
    }
}
