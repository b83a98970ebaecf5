/*
 * Holds the grid's attachments in one list and calls notifyDataChanged after each change that
 * alters it. Each attachment's class picks a view type, the type picks a holder, and every holder
 * is bound as a TextAttachmentHolder with the attachment at its position.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.vk.im.ui.views.image_zhukov.GridItemHolder
import com.vk.im.ui.views.image_zhukov.ZhukovLayout
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.AttachmentUtils
import com.renrero.next.attachments.MarketAlbumAttachment
import com.renrero.next.attachments.PendingPhotoAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.VideoAttachment

/**
 * The post's media in its grid, in the attachments' order: a photo, a video, a picture document, an
 * album or a market album each in the cell its holder draws.
 */
class AttachmentsAdapter(private val context: Context, private val container: AttachmentsContainer) : ZhukovLayout.Adapter() {
    private val attachments = ArrayList<Attachment>()

    /**
     * Returns the live list, not a copy, so callers see later changes.
     */
    fun getAttachments(): List<Attachment> = attachments

    fun addAttachment(attachment: Attachment) {
        // AttachmentUtils.getInsertPosition picks the index from the new attachment and the
        // current list.
        attachments.add(AttachmentUtils.getInsertPosition(attachment, attachments), attachment)
        notifyDataChanged()
    }

    fun removeAttachment(attachment: Attachment) {
        // An attachment not in the list changes nothing and sends no notification.
        if (attachments.remove(attachment)) notifyDataChanged()
    }

    fun replaceAttachment(old: Attachment, new: Attachment) {
        val index = attachments.indexOf(old)
        // The new attachment takes the old one's position; an absent old one is ignored.
        if (index < 0) return
        attachments[index] = new
        notifyDataChanged()
    }

    override fun getItemCount() = attachments.size

    /** The holders' own types: 1 photo, 2 video, 3 document, 5 album; a market album is 6 here. */
    override fun getItemViewType(position: Int) = when (attachments[position]) {
        is AlbumAttachment -> 5
        is MarketAlbumAttachment -> 6
        is PhotoAttachment, is PendingPhotoAttachment -> 1
        is VideoAttachment -> 2
        else -> 3
    }

    /**
     * Type 3 and any other unlisted type get DocumentInfoHolder. For example, a
     * PendingPhotoAttachment is type 1 and gets a PhotoHolder made with that type.
     */
    override fun createViewHolder(parent: ViewGroup, type: Int): GridItemHolder = when (type) {
        1 -> PhotoHolder(context, container, 1)
        2 -> VideoHolder(context, container)
        5 -> AlbumHolder(context, container)
        6 -> MarketAlbumHolder(context, container)
        else -> DocumentInfoHolder(context, container)
    }

    /**
     * The cast holds only while each holder from createViewHolder is a TextAttachmentHolder.
     */
    override fun bindViewHolder(holder: GridItemHolder, position: Int) {
        (holder as TextAttachmentHolder).bind(attachments[position])
    }
}
