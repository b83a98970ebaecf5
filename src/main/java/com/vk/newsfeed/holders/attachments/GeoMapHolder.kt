/*
 * Shows a location attachment as a map image with a title and an address line, inflated from
 * attach_map. bind fills the three views from a GeoAttachment, and a tap anywhere on the row
 * passes that same attachment to GeoAttachment.open.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKSnippetImageView
import com.renrero.next.R
import com.renrero.next.attachments.GeoAttachment

internal class GeoMapHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_map, parent), View.OnClickListener {
    private val mapView = itemView.findViewNoClick<VKSnippetImageView>(R.id.map)
    private val titleView = itemView.findViewNoClick<TextView>(R.id.attach_title)
    private val subtitleView = itemView.findViewNoClick<TextView>(R.id.attach_subtitle)

    init {
        // Set once in init rather than in bind, since it does not depend on the attachment.
        mapView.setPlaceholderImage(R.drawable.attach_fb_placeholder_gray)
        itemView.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val attachment = attachment
        // Any other attachment type leaves the views showing whatever the previous bind put there.
        if (attachment is GeoAttachment) {
            titleView.text = attachment.title
            subtitleView.text = attachment.address
            mapView.load(attachment.imageUrl)
        }
    }

    override fun onClick(v: View) {
        val item = attachment
        if (item is GeoAttachment) {
            GeoAttachment.open(parent.context, item)
        }
    }
}
