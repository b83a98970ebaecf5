package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.renrero.next.R

/** A location attached to a post (geo type 3): the place's row with the location label under it. */
class GeoLocationHolder(parent: ViewGroup) : GeoPlaceHolder(parent) {

    override fun bind(item: NewsEntry?) {
        super.bind(item)
        if (subtitle.text.isNullOrEmpty()) subtitle.setText(R.string.attach_location)
    }
}
