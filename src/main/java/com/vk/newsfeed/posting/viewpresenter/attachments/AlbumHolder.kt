package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import com.vk.dto.common.Attachment
import com.vk.extensions.setVisible
import com.renrero.next.R
import com.renrero.next.attachments.AlbumAttachment

class AlbumHolder(context: Context, container: AttachmentsContainer) : MultiTextAttachmentHolder(context, container, 5) {
    override fun bind(attachment: Attachment?) {
        super.bind(attachment)
        if (attachment !is AlbumAttachment) {
            return
        }
        // A cell wider than threshold() shows the title and the plural count; a narrower one only
        // the subtitle with the bare number.
        val isLarge = itemCount > threshold()
        titleView.setVisible(isLarge)
        countView.setVisible(isLarge)
        subtitleView.setVisible(!isLarge)
        titleView.text = attachment.title
        countView.text = itemView.resources.getQuantityString(R.plurals.photos, attachment.photoCount, attachment.photoCount)
        // "%,d" groups digits with the default locale's separator, so 12345 becomes "12,345" in
        // English locales.
        subtitleView.text = String.format("%,d", attachment.photoCount)
    }
}
