/*
 * Makes one row for each attachment outside the grid and keeps it as a Row, in a map keyed by the
 * attachment that createView got. An upload can then be matched to its row by upload id, and a row
 * can be dropped by its attachment. A Row fills its holder by attachment type and shows upload
 * progress and failure on the info line. It also decides, at each tap, whether to retry, open the
 * poll editor or open the attachment.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.renrero.next.R
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.GeoAttachment
import com.renrero.next.attachments.LinkAttachment
import com.renrero.next.attachments.PollAttachment
import com.renrero.next.attachments.UploadableAttachment

/**
 * The rows of the post's attachments outside the media grid (documents, music, a place, a link, a
 * poll), each kept with its attachment, so that an upload's progress and failure show on its row.
 * A tap on the poll's row opens its editor; a tap on a failed upload tries it again.
 */
class AttachmentViewFactory(
        private val container: AttachmentsContainer,
        private val actions: AttachmentActions,
        private val dragListener: AttachmentDragListener
) {
    private val rows = LinkedHashMap<Attachment, Row>()

    fun createView(attachment: Attachment, parent: ViewGroup): View {
        // Only a DocumentAttachment gets DocumentAttachmentHolder; every other type gets the plain
        // row with type 0.
        val holder = if (attachment is DocumentAttachment) DocumentAttachmentHolder(parent, container) else AttachmentHolder(parent, 0, container)
        val row = Row(holder, attachment)
        row.bind(attachment)
        rows[attachment] = row
        return holder.itemView
    }

    /**
     * Matches on the row's current attachment, which bind may have swapped, not on the map key. A
     * row whose attachment isn't uploadable never matches, and no match gives null.
     */
    fun findUploadView(uploadId: Int): TrackActionsModel? =
            rows.values.firstOrNull { (it.attachment as? UploadableAttachment<*>)?.getUploadId() == uploadId }

    fun releaseView(attachment: Attachment) {
        // Clearing the long-click listener takes the drag listener off the dropped row.
        rows.remove(attachment)?.holder?.itemView?.setOnLongClickListener(null)
    }

    inner class Row(val holder: AttachmentHolder, var attachment: Attachment) : TrackActionsModel {

        override fun bind(attachment: Attachment?) {
            // A null attachment leaves the row as it was.
            if (attachment == null) return
            this.attachment = attachment
            holder.bind(attachment)
            when (attachment) {
                is AudioAttachment -> describe(R.drawable.ic_music_24, attachment.track.title, attachment.track.artist)
                is GeoAttachment -> describe(R.drawable.ic_place_24, attachment.title, attachment.address)
                is LinkAttachment -> describe(R.drawable.ic_link_24, attachment.title, attachment.url)
                is PollAttachment -> describe(R.drawable.ic_attachment_post, attachment.poll.question, null)
            }
            // Hides any failure and restores the normal tap action, so every rebound row starts
            // without an error.
            setErrorVisible(false, false)
            holder.itemView.setOnLongClickListener(dragListener)
        }

        private fun describe(icon: Int, title: String?, info: String?) {
            holder.setIconRes(icon)
            holder.setTitle(title)
            holder.setInfo(info)
        }

        override fun setProgressVisible(visible: Boolean) {
            // Hiding progress rebinds the current attachment, which puts back the info line that
            // setProgress overwrote; showing progress does nothing.
            if (!visible) bind(attachment)
        }

        override fun setProgress(done: Int, total: Int) {
            // Integer percent: 3 of 4 gives 75, and a zero total gives 0 instead of dividing by
            // zero.
            holder.setInfo(holder.itemView.context.getString(R.string.posting_attachment_uploading, if (total > 0) done * 100 / total else 0))
        }

        override fun setErrorVisible(visible: Boolean, retry: Boolean) {
            if (visible) holder.setInfo(holder.itemView.context.getString(R.string.posting_attachment_upload_failed))
            holder.itemView.setOnClickListener {
                // Taken at tap time, so a bind after this listener was set changes what the tap
                // acts on.
                val shown = attachment
                when {
                    visible && retry -> actions.onAttachmentRetry(shown)
                    shown is PollAttachment -> actions.openPollEditor()
                    else -> container.onAttachmentClick(shown)
                }
            }
        }
    }
}
