/*
 * Inline comment row that shows a second, larger picture next to the parent's thumbnail, but only
 * when the comment has exactly two non-album photos. getViewAt maps a photo index to the view
 * showing it. Taps on the big picture open the photo viewer at index 1.
 */
package com.vk.newsfeed.holders.inline

import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewNoClick
import com.vk.extensions.isClickLocked
import com.vk.imageloader.view.VKImageView
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.R

class BigPhotoCommentHolder(parent: ViewGroup) : ThumbInlineCommentHolder(R.layout.newsfeed_inline_comment_big_photo, parent) {
    private val pictureView = itemView.findViewNoClick<VKImageView>(R.id.picture_2)

    init {
        pictureView.setPlaceholderImage(R.color.placeholder_background)
        pictureView.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        pictureView.setOnClickListener(this)
    }

    /**
     * While a download is in progress, this returns the last tapped view, falling back to the
     * thumbnail. Otherwise index 0 maps to the thumbnail and every other index to the big picture.
     */
    override fun getViewAt(index: Int): View? {
        return if (isDownloading) {
            clickedView ?: thumbView
        } else if (index == 0) {
            thumbView
        } else {
            pictureView
        }
    }

    override fun bindPost(post: Post) {
        super.bindPost(post)
        // Albums are dropped from the photo list. For example, a photo, an album and a photo count
        // as two photos, and the second photo goes into the big picture.
        val attachment = post.activity?.comments?.getOrNull(commentIndex)?.attachments?.filter {
            it is PhotoAttachment && it !is AlbumAttachment
        } ?: return
        // The big picture is shown only for exactly two photos
        if (attachment.size == 2) {
            bindPreview(pictureView, attachment.last())
            pictureView.visibility = View.VISIBLE
        } else {
            pictureView.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // Download state is reset on every tap, whichever view was tapped, before this holder or
        // the parent handles it.
        resetDownloading(recycling = false)
        when (v) {
            pictureView -> {
                if (isClickLocked()) return
                clickedView = pictureView

                // Uses the last of the filtered photo list, which is the photo shown in the big picture.
                val attach = item.activity?.comments?.getOrNull(commentIndex)?.attachments?.lastOrNull {
                    it is PhotoAttachment && it !is AlbumAttachment
                }
                        ?: return
                when (attach) {
                    is PhotoAttachment -> showPhotoViewer(1)
                    is VideoAttachment -> openVideo(attach)
                    is DocumentAttachment -> {
                        if (!attach.hasPreview()) return
                        openDocument(attach)
                    }
                }
            }
            else -> super.onClick(v)
        }
    }
}
