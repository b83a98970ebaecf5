/*
 * Binds a document attachment into the shared attachment cell: the document icon is set once at
 * construction, and each bind sets the title and an info line that joins a fixed label with the
 * formatted size. The label is read once for the class and shared by every holder.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.Attachment
import com.renrero.next.R
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.ui.holder.documents.DocumentHolder

class DocumentAttachmentHolder(group: ViewGroup, container: AttachmentsContainer) : AttachmentHolder(group, 4, container) {
    init {
        setIconRes(R.drawable.ic_attachment_document_40)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(attachment: Attachment?) {
        super.bind(attachment)
        if (attachment is DocumentAttachment) {
            setTitle(attachment.title)
            setInfo(DocumentAttachmentHolder.documentLabel + " " + DocumentHolder.formatSize(attachment.size.toLong(), itemView.context.resources))
        }
    }

    companion object {

        /**
         * A val on the companion, so the string is resolved from the application context one time
         * and not again on later binds.
         */
        private val documentLabel = AppContextHolder.context.getString(R.string.doc)!!
    }
}
