package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment

/**
 * An attachment's view while it uploads: its progress, its failure (and whether it may be tried
 * again), and the attachment it shows once uploaded.
 */
interface TrackActionsModel {
    fun setProgressVisible(visible: Boolean)

    fun setProgress(done: Int, total: Int)

    fun setErrorVisible(visible: Boolean, retry: Boolean)

    fun bind(attachment: Attachment?)
}
