/*
 * Shows a sticker attachment as a still preview image. The constructor sets a placeholder image
 * once.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.attachments.StickerAttachment

/**
 * A sticker that can't play its animation here: its picture.
 */
class StickerHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_sticker, parent) {

    private val image = itemView.findViewById<VKImageView>(R.id.image)

    init {
        image.setPlaceholderImage(R.drawable.sticker_placeholder)
    }

    override fun bind(item: NewsEntry?) {
        // An attachment that is not a sticker returns before loading, leaving the image as it was.
        val sticker = attachment as? StickerAttachment ?: return
        image.load(sticker.previewUrl)
    }
}
