package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import com.vk.dto.common.Attachment
import com.renrero.next.R
import com.renrero.next.attachments.MarketAlbumAttachment

class MarketAlbumHolder(context: Context, container: AttachmentsContainer) : MultiTextAttachmentHolder(context, container, 5) {
    override fun bind(attachment: Attachment?) {
        super.bind(attachment)
        if (attachment !is MarketAlbumAttachment) {
            return
        }
        val album = attachment.album
        setImageSizes(album.photo.image.copySizes(), false)
        titleView.text = album.title
        // count both picks the plural form and fills in the number, so counts of 1 and 5 can
        // use different wording.
        countView.text = itemView.resources.getQuantityString(R.plurals.photos, album.count, album.count)
    }
}
