/*
 * Fills a text-style attachment cell for a document. bind first picks the preview picture, either
 * the thumbnail wrapped as one sized image or, without a thumbnail, the document url. It then
 * writes an extra line kept in the info container. For a gif with the gif cache enabled, that line
 * shows a play icon and the extension; otherwise it shows the extension and the formatted size.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.TextView
import com.vk.core.extensions.setPlayIcon
import com.vk.core.extensions.setStartDrawable
import com.vk.core.util.Screen
import com.vk.dto.common.Attachment
import com.vk.dto.common.ImageSize
import com.renrero.next.R
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.cache.GifCache
import com.renrero.next.ui.holder.documents.DocumentHolder

class DocumentInfoHolder(context: Context, container: AttachmentsContainer) : TextAttachmentHolder(context, 3, container) {
    /**
     * Made and appended to the info container once in init, so each bind only rewrites its text
     * and icon.
     */
    private val sizeView: TextView = TextAttachmentHolder.createTextView(itemView.context)

    init {
        sizeView.compoundDrawablePadding = Screen.dp(2)
        getInfoContainer().addView(sizeView)
    }

    override fun bind(attachment: Attachment?) {
        super.bind(attachment)
        if (attachment !is DocumentAttachment) {
            return
        }
        val sizes = attachment.thumbUrl?.let { listOf(ImageSize(it, attachment.width, attachment.height)) }
        if (sizes != null && !sizes.isEmpty()) {
            setImageSizes(sizes, false)
        } else {
            val url = attachment.url
            if (url != null) {
                setUrl(url)
            }
        }

        if ("gif" == attachment.extension && GifCache.isEnabled()) {
            sizeView.setPlayIcon(R.drawable.ic_play_16dp)
            sizeView.text = attachment.extension.uppercase()
        } else {
            // Clears the play icon that a reused holder may still carry from an earlier gif.
            sizeView.setStartDrawable(null as Drawable?)
            var info = DocumentHolder.formatSize(attachment.size.toLong(), itemView.context.resources)
            if (!TextUtils.isEmpty(attachment.extension)) {
                // For extension pdf the line reads PDF, a middle dot, then the formatted size; an
                // empty extension leaves the size alone.
                info = attachment.extension.uppercase() + " \u00b7 " + info
            }
            sizeView.text = info
        }
    }
}
