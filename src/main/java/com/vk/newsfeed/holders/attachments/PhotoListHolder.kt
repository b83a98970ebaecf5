/*
 * Lays out an entry's photo attachments as one horizontal row of equal squares. bindItem picks the
 * photos out of the bound state, and bind rebuilds the row's image views from that list.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.holders.NewsEntryHolder
import com.vk.newsfeed.items.AttachmentListItem
import com.renrero.next.R
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.ui.entries.AttachmentState

/**
 * The photos of a feed entry, side by side in one row.
 */
class PhotoListHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.attach_photo_list, parent) {

    private val photosView = itemView.findViewById<LinearLayout>(R.id.photos)
    private var photos: List<PhotoAttachment> = emptyList()

    override fun bindItem(state: AttachmentState) {
        if (state is AttachmentListItem) {
            // Only an AttachmentListItem state replaces the list, and any attachments that are not
            // photos are dropped. Any other state keeps the photos from the previous bind.
            photos = state.attachments.filterIsInstance<PhotoAttachment>()
        }
        super.bindItem(state)
    }

    override fun bind(item: NewsEntry?) {
        // Old views are removed first, so a recycled row never keeps the previous entry's images.
        // With no photos, the row stays empty.
        photosView.removeAllViews()
        if (photos.isEmpty()) return
        // The square side is the content width minus the 2dp gaps between photos, split evenly.
        // For example, with a width of 1000 px, 3 photos and 2dp = 4 px: (1000 - 8) / 3 = 330.
        val size = (NewsEntryHolder.contentWidth(itemView.context) - Screen.dp(2) * (photos.size - 1)) / photos.size
        for ((index, photo) in photos.withIndex()) {
            val image = VKImageView(itemView.context)
            val lp = LinearLayout.LayoutParams(size, size)
            // Only photos after the first get the left gap, which matches the count of gaps
            // subtracted in the size.
            if (index > 0) lp.leftMargin = Screen.dp(2)
            photosView.addView(image, lp)
            image.load(photo.photo.getImageByWidth(size)?.url)
        }
    }
}
