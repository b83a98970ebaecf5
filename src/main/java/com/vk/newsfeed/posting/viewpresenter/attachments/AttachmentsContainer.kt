package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment

/**
 * What the rows of a post's attachments tell the editor: a tap on an attachment and a tap on its
 * remove button.
 */
interface AttachmentsContainer {
    fun onAttachmentClick(attachment: Attachment?)

    fun onAttachmentRemoveRequested(attachment: Attachment?)
}
