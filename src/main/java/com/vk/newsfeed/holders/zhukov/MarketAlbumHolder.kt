package com.vk.newsfeed.holders.zhukov

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.common.Attachment
import com.vk.dto.common.ImageSize
import com.vk.extensions.dpToPx
import com.vk.extensions.find
import com.vk.im.ui.views.ScaleType
import com.vk.im.ui.views.FrescoImageView
import com.renrero.next.R
import com.renrero.next.attachments.MarketAlbumAttachment

/**
 * The pre-draw listener is registered in init and again on every bind, so each rebind re-runs
 * the width check below.
 */
class MarketAlbumHolder(view: View) : AttachmentClickHolder(view, 3) {
    private val albumInfo = itemView.find<LinearLayout>(R.id.attach_album_info)
    private val titleView = itemView.find<TextView>(R.id.attach_title)
    private val subtitleView = itemView.find<TextView>(R.id.attach_subtitle)
    private val durationView = itemView.find<TextView>(R.id.attach_duration)
    private val imageView = itemView.find<FrescoImageView>(R.id.image)
    private val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself on its first call after each registration, so the
                // narrow/wide choice uses the width from the next layout after each bind.
                itemView.viewTreeObserver.removeOnPreDrawListener(this)

                // On narrow items only the count is shown instead of the album info block
                val width = itemView.width
                if (width < itemView.resources.dpToPx(140.0f)) {
                    albumInfo.visibility = View.INVISIBLE
                    durationView.visibility = View.VISIBLE
                } else {
                    albumInfo.visibility = View.VISIBLE
                    durationView.visibility = View.INVISIBLE
                }
                // Returning true lets this frame draw with the visibility just chosen.
                return true
            }
        }

    init {
        imageView.setOnClickListener(this)
        imageView.scaleType = ScaleType.CENTER_CROP
        imageView.setPlaceholder(ColorDrawable(0xFFF2F2F2.toInt()))
        itemView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun bindAttachment(attachment: Attachment?) {
        if (attachment is MarketAlbumAttachment) {
            titleView.text = attachment.album.title
            subtitleView.text = itemView.resources.getQuantityString(R.plurals.goods_count, attachment.album.count, attachment.album.count)
            // Set on every bind, so on narrow items the visible count view shows the count.
            durationView.text = attachment.album.count.toString()
            itemView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            itemView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
            // The cast picks the ImageSize overload of setLocalImage for the null argument.
            imageView.setLocalImage(null as ImageSize?)
            // A null photo, or null sizes, passes null as the remote image.
            imageView.setRemoteImage(if (attachment.album.photo == null) null else attachment.album.photo!!.image?.sizes)
        }
    }

    companion object

}
