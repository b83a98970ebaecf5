package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment

/**
 * What an attachment's row asks of the editor beyond a tap and a remove: to upload a failed one
 * again, and to edit or drop the post's poll.
 */
interface AttachmentActions {
    fun onAttachmentRetry(attachment: Attachment)

    fun openPollEditor()

    fun removePoll()
}
