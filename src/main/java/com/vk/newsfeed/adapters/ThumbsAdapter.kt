/*
 * Maps each attachment in items to one of four cell types, then builds and binds the matching grid
 * holder. The numbers that getItemViewType returns must match the branches of createViewHolder, or
 * a cell gets the wrong holder.
 */
package com.vk.newsfeed.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.vk.im.ui.views.image_zhukov.GridItemHolder
import com.vk.im.ui.views.image_zhukov.ZhukovLayout
import com.vk.newsfeed.holders.zhukov.AlbumHolder
import com.vk.newsfeed.holders.zhukov.AttachmentClickHolder
import com.vk.newsfeed.holders.zhukov.MarketAlbumHolder
import com.vk.newsfeed.holders.zhukov.PhotoHolder
import com.vk.newsfeed.holders.zhukov.VideoHolder
import com.renrero.next.R
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.MarketAlbumAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.ui.holder.video.VideoAttachmentHolder

/**
 * The cells of a post's thumbs grid (ThumbsHolder): a photo (0), a video (1), a photo album (2)
 * or a market album (3); a tap on a cell goes to the click listener with its attachment.
 */
class ThumbsAdapter(private val context: Context) : ZhukovLayout.Adapter() {

    /**
     * A null list counts as zero cells.
     */
    var items: List<Attachment>? = null
    private var clickListener: AttachmentClickHolder.OnAttachmentClickListener? = null

    /**
     * Each bind hands the holder the listener set at that moment, so a new listener reaches only
     * the cells bound after it is set.
     */
    fun setClickListener(listener: AttachmentClickHolder.OnAttachmentClickListener?) {
        clickListener = listener
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * A null item, or an attachment that is not an album, a video or a market album, falls back to
     * the photo type 0.
     */
    override fun getItemViewType(position: Int): Int = when (items?.get(position)) {
        is AlbumAttachment -> 2
        is VideoAttachment -> 1
        is MarketAlbumAttachment -> 3
        else -> 0
    }

    override fun createViewHolder(parent: ViewGroup, type: Int): GridItemHolder {
        val inflater = LayoutInflater.from(context)
        return when (type) {
            // The video cell wraps the view of the post's video holder rather than inflating a
            // layout of its own.
            1 -> VideoHolder(VideoAttachmentHolder(parent))
            2 -> AlbumHolder(inflater.inflate(R.layout.attach_thumb_album, parent, false))
            // Market albums use the same layout as photo albums; only the holder class differs.
            3 -> MarketAlbumHolder(inflater.inflate(R.layout.attach_thumb_album, parent, false))
            else -> PhotoHolder(inflater.inflate(R.layout.attach_thumb_photo, parent, false))
        }
    }

    /**
     * The cast requires that every holder createViewHolder builds implements
     * AttachmentClickHolder.
     */
    override fun bindViewHolder(holder: GridItemHolder, position: Int) {
        (holder as AttachmentClickHolder).bind(items?.get(position), clickListener)
    }
}
