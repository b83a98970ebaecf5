/*
 * Shows an album attachment as an image tile with a title, a pluralized photo count and a short
 * count label, choosing the visible label block from the image's measured width. Binding fills the
 * texts, queues a one-shot pre-draw width check, then passes the attachment to PhotoHolder's bind.
 */
package com.vk.newsfeed.holders.zhukov

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.common.Attachment
import com.vk.extensions.dpToPx
import com.vk.extensions.find
import com.vk.extensions.onPreDrawOnce
import com.renrero.next.R
import com.renrero.next.attachments.AlbumAttachment

class AlbumHolder(view: View) : PhotoHolder(view, 2), View.OnClickListener {
    private val albumInfo = itemView.find<LinearLayout>(R.id.attach_album_info)
    private val titleView = itemView.find<TextView>(R.id.attach_title)
    private val subtitleView = itemView.find<TextView>(R.id.attach_subtitle)
    private val durationView = itemView.find<TextView>(R.id.attach_duration)


    init {
        // Runs after PhotoHolder's init, so this color placeholder replaces the drawable
        // placeholder set there.
        imageView.setPlaceholder(ColorDrawable(-855310))
    }


    override fun bindAttachment(attachment: Attachment?) {
        imageView.onPreDrawOnce {
            // On narrow items only the count is shown instead of the album info block
            val width = imageView.width
            // The width is read after layout, just before drawing: a 120dp-wide image is under
            // 140dp, so only the count label shows. INVISIBLE keeps each hidden view's space in
            // the layout.
            if (width < imageView.resources.dpToPx(140.0f)) {
                albumInfo.visibility = View.INVISIBLE
                durationView.visibility = View.VISIBLE
            } else {
                albumInfo.visibility = View.VISIBLE
                durationView.visibility = View.INVISIBLE
            }
        }
        if (attachment is AlbumAttachment) {
            titleView.text = attachment.title
            subtitleView.text = itemView.resources.getQuantityString(R.plurals.photos, attachment.photoCount, attachment.photoCount)
            // %,d adds the default locale's grouping separators, so a count of 1234 may read as
            // 1,234.
            durationView.text = String.format("%,d", attachment.photoCount)
        }
        super.bindAttachment(attachment)
    }

    companion object
}
