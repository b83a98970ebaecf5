package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.renrero.next.R
import com.renrero.next.attachments.GeoAttachment

/**
 * A place attached to a post (geo type 1): its title and address on the common row; a tap shows
 * it in the map app. The check-in (2) and location (3) rows are the same with their own icon.
 */
open class GeoPlaceHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

    override fun bind(item: NewsEntry?) {
        val geo = attachment as? GeoAttachment ?: return
        icon.setImageResource(R.drawable.ic_place_24)
        title.text = geo.title ?: geo.address
        subtitle.text = if (geo.title != null) geo.address else null
    }

    override fun onClick(v: View) {
        val geo = attachment as? GeoAttachment ?: return
        GeoAttachment.open(v.context, geo)
    }
}
