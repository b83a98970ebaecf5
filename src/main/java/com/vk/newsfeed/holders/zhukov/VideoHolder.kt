/*
 * Wraps a VideoAttachmentHolder as a type 1 holder that shares its item view. On bind, a video
 * attachment gets disableRatio(false) and is then bound by the wrapped holder; other attachments
 * are ignored.
 */
package com.vk.newsfeed.holders.zhukov

import com.vk.dto.common.Attachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.ui.holder.video.VideoAttachmentHolder

class VideoHolder(private val holder: VideoAttachmentHolder) : AttachmentClickHolder(holder.itemView, 1) {

    override fun bindAttachment(attachment: Attachment?) {
        if (attachment is VideoAttachment) {
            holder.disableRatio(false)
            holder.setAttachmentAndBind(attachment)
        }
    }

    companion object
}
