/*
 * Binds a photo attachment to one FrescoImageView set up for center crop, with taps on it handled
 * by this holder. Attachments of other types leave the view as it was.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import com.vk.dto.common.Attachment
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.extensions.find
import com.vk.im.ui.views.ScaleType
import com.vk.im.ui.views.FrescoImageView
import com.renrero.next.R
import com.renrero.next.attachments.PhotoAttachment

open class PhotoHolder constructor(view: View, type: Int) : AttachmentClickHolder(view, type), View.OnClickListener {
    /**
     * Uses type 0; subclasses pass their own type, for example 2 in AlbumHolder.
     */
    constructor(view: View) : this(view, 0)

    protected val imageView = itemView.find<FrescoImageView>(R.id.image)

    init {
        imageView.scaleType = ScaleType.CENTER_CROP
        imageView.setPlaceholder(R.drawable.photo_placeholder)
        imageView.setOnClickListener(this)
    }

    override fun bindAttachment(attachment: Attachment?) {
        if (attachment is PhotoAttachment) {
            // Clears any earlier local image before the remote sizes are set.
            imageView.setLocalImage(null as ImageSize?)
            val image: Image = attachment.photo.image
            imageView.setRemoteImage(image.sizes)
        }
    }

    companion object
}
