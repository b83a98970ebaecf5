package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.renrero.next.R

/** A check-in attached to a post (geo type 2): the place's row with the check-in label under it. */
class GeoCheckinHolder(parent: ViewGroup) : GeoPlaceHolder(parent) {

    override fun bind(item: NewsEntry?) {
        super.bind(item)
        if (subtitle.text.isNullOrEmpty()) subtitle.setText(R.string.attach_checkin)
    }
}
