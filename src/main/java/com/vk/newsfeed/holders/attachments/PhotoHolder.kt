package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.holders.NewsEntryHolder
import com.renrero.next.R
import com.renrero.next.attachments.PhotoAttachment

/**
 * One photo of a post, as wide as the feed and as high as its aspect gives.
 */
open class PhotoHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_photo, parent) {

    private val image = itemView.findViewById<VKImageView>(R.id.image)

    override fun bind(item: NewsEntry?) {
        val photo = attachment as? PhotoAttachment ?: return
        val width = NewsEntryHolder.contentWidth(itemView.context)
        image.resize(width, if (photo.scale > 0f) (width / photo.scale).toInt() else width)
        image.load(photo.photo.getImageByWidth(width)?.url)
    }
}
