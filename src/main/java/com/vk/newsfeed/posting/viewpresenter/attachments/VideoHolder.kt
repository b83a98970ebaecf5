package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import android.widget.TextView
import com.vk.core.extensions.setPlayIcon
import com.vk.core.util.Screen
import com.vk.dto.common.Attachment
import com.renrero.next.R
import com.renrero.next.attachments.VideoAttachment

class VideoHolder(context: Context, container: AttachmentsContainer) : TextAttachmentHolder(context, 2, container) {
    private val titleView: TextView = TextAttachmentHolder.createTextView(itemView.context)

    /**
     * The play icon is set once here; each bind replaces only the text.
     */
    init {
        titleView.compoundDrawablePadding = Screen.dp(2)
        titleView.setPlayIcon(R.drawable.ic_play_16dp)
        getInfoContainer().addView(titleView)
    }

    override fun bind(attachment: Attachment?) {
        super.bind(attachment)
        if (attachment is VideoAttachment) {
            titleView.text = VideoAttachment.getDescription(titleView.context, attachment.video)
            // The larger preview is preferred over the small one as the picture given to setUrl;
            // when both are null, setUrl is not called.
            val url = attachment.video.imageUrl ?: attachment.video.thumbUrl
            if (url != null) {
                setUrl(url)
            }
        }
    }
}
