package com.vk.attachpicker

import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.PendingPhotoAttachment
import com.renrero.next.attachments.PendingVideoAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.VideoAttachment

/**
 * Opens an attachment that was tapped in a picker or a post being written, each kind its own way.
 */
interface AttachmentClickListener {
    fun openPhoto(attachment: PhotoAttachment?)

    fun openPendingPhoto(attachment: PendingPhotoAttachment?)

    fun openVideo(attachment: VideoAttachment?)

    fun openPendingVideo(attachment: PendingVideoAttachment?)

    fun openDocument(documentAttachment: DocumentAttachment)
}
