/*
 * Shows a photo in a text-style attachment cell, covering photos still being uploaded and photos
 * already posted. An upload is drawn from its local file uri and stored dimensions. A posted photo
 * uses its single chosen size when present; otherwise all of the photo's sizes are passed on to
 * choose from.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import com.vk.dto.common.Attachment
import com.vk.dto.common.ImageSize
import com.renrero.next.attachments.PendingPhotoAttachment
import com.renrero.next.attachments.PhotoAttachment

open class PhotoHolder : TextAttachmentHolder {
    constructor(context: Context, container: AttachmentsContainer, type: Int) : super(context, type, container)
    constructor(context: Context, container: AttachmentsContainer, title: Int, type: Int) : this(context, container, type)

    override fun bind(attachment: Attachment?) {
        super.bind(attachment)
        // Checked first and returns early, so a pending upload is handled by this branch alone.
        if (attachment is PendingPhotoAttachment) {
            setImageSize(ImageSize(attachment.fileUri, attachment.width, attachment.height), true)
            return
        }
        if (attachment !is PhotoAttachment) {
            return
        }
        val sz = attachment.imageSize
        if (sz != null) {
            setImageSize(sz, true)
        } else {
            val sizes = attachment.photo.image
            setImageSizes(sizes.getSizes(), true)
        }
    }
}
