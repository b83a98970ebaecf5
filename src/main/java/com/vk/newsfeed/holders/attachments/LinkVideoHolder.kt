package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.renrero.next.R
import com.renrero.next.attachments.GeoAttachment

/**
 * A place of a post shown as one line (FeedItemBuilder's types 35 and 36): its title and address.
 * A tap opens the place.
 */
class LinkVideoHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

    override fun bind(item: NewsEntry?) {
        val geo = attachment as? GeoAttachment ?: return
        icon.setImageResource(R.drawable.ic_link_circle_24)
        title.text = geo.title
        subtitle.text = geo.address
    }

    override fun onClick(v: View) {
        val geo = attachment as? GeoAttachment ?: return
        GeoAttachment.open(parent.context, geo)
    }
}
