package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment

/**
 * Told by the attachments presenter when an attachment leaves the post and when uploads end or
 * fail.
 */
interface AttachmentsCallback {

    fun onAttachmentRemoved(attachment: Attachment)

    fun onUploadFailed()

    fun onUploadsFinished()
}
