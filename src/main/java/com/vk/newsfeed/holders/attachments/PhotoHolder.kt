package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.holders.NewsEntryHolder
import com.renrero.next.PhotoViewer
import com.renrero.next.R
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.data.PostInteract
import com.renrero.next.utils.BundleUtils

/**
 * One photo of a post, as wide as the feed and as high as its aspect gives. A tap on it opens it in
 * the photo viewer.
 */
open class PhotoHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_photo, parent), View.OnClickListener {

    private val image = itemView.findViewById<VKImageView>(R.id.image)

    init {
        image.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val photo = attachment as? PhotoAttachment ?: return
        val width = NewsEntryHolder.contentWidth(itemView.context)
        image.resize(width, if (photo.scale > 0f) (width / photo.scale).toInt() else width)
        image.load(photo.photo.getImageByWidth(width)?.url)
    }

    override fun onClick(v: View) {
        val photo = attachment as? PhotoAttachment ?: return
        postInteract?.trackAction(PostInteract.Type.open_photo)
        PhotoViewer(BundleUtils.getActivity(v.context), listOf(photo.photo), 0, PhotoViewer.PhotoViewerBase()).show()
    }
}
