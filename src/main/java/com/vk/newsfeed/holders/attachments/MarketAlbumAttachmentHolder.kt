/*
 * Shows a MarketAlbumAttachment as a cover image from the album's photo, the album title and its
 * goods count, and opens the market screen for that album on tap. It builds and sizes its image
 * the same way as the photo album holder. It differs in using one aspect ratio taken from
 * MarketAlbumAttachment for every album, and it has no info row to resize.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.extensions.DimenExtensions
import com.vk.extensions.findView
import com.vk.im.ui.views.ScaleType
import com.vk.im.ui.views.FrescoImageView
import com.vk.newsfeed.holders.NewsEntryHolder
import com.renrero.next.R
import com.renrero.next.attachments.MarketAlbumAttachment
import com.renrero.next.fragments.market.MarketFragment
import com.renrero.next.utils.ImageSizeUtils

class MarketAlbumAttachmentHolder(group: ViewGroup) : AttachmentHolder(R.layout.attach_album, group), View.OnClickListener {

    private val container: ViewGroup = itemView.findView(R.id.attach)
    private val titleView: TextView = itemView.findView(R.id.attach_title)
    private val subtitleView: TextView = itemView.findView(R.id.attach_subtitle)
    private val durationView: TextView = itemView.findView(R.id.attach_duration)
    /**
     * Built in code, this view is inserted by init as the container's first child, full width and
     * centred.
     */
    private val imageView: FrescoImageView = FrescoImageView(group.context)

    init {
        val imageLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        )
        imageView.scaleType = ScaleType.CENTER_CROP
        imageView.setPlaceholder(ColorDrawable(0xFFF2F2F2.toInt()))
        container.setPadding(0, DimenExtensions.dpToPx(resources, 6f), 0, 0)
        container.addView(imageView, 0, imageLayoutParams)
        durationView.visibility = View.GONE
    }

    override fun bind(item: NewsEntry?) {
        // Any attachment other than a MarketAlbumAttachment leaves the views unchanged.
        when (val attachment = attachment) {
            is MarketAlbumAttachment -> {
                container.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                val photo = attachment.album.photo
                val contentWidth = NewsEntryHolder.contentWidth(parent.context)
                // Sizes of a type in ImageSize.SIZES are preferred, with every size used as the
                // fallback when none match.
                val allowedSizes = photo.image.sizes
                        .filter { it.getType() in ImageSize.SIZES }
                val mutableAllowedSizes = allowedSizes.ifEmpty { photo.image.sizes }
                val size = ImageSizeUtils.findClosestSize(mutableAllowedSizes, contentWidth)
                val layoutParams = imageView.layoutParams
                val aspectRatio: Float
                val imageWidth: Int
                val imageHeight: Int
                if (size != null) {
                    // The ratio comes from the class rather than the album, so every album gets
                    // the same shape. For example, a 1000 px width over a ratio of 2 gives a
                    // height of 500 px.
                    aspectRatio = MarketAlbumAttachment.getAspectRatio()
                    imageWidth = kotlin.math.min(contentWidth, DimenExtensions.dpToPx(resources, size.getWidth().toFloat()))
                    imageHeight = Math.rint((imageWidth / aspectRatio).toDouble()).toInt()
                } else {
                    // Without a matching size, a fixed 432×249 dp box is used. Unlike the branch
                    // above, this width is not capped at the content width.
                    imageWidth = DimenExtensions.dpToPx(resources, 432f)
                    imageHeight = DimenExtensions.dpToPx(resources, 249f)
                }
                layoutParams?.width = imageWidth
                layoutParams?.height = imageHeight


                // A ShitAttachment item gets no image click. The listener is reassigned on each
                // bind, so a reused holder does not keep the previous setting.
                if (item is ShitAttachment) {
                    imageView.setOnClickListener(null)
                } else {
                    imageView.setOnClickListener(this)
                }

                titleView.text = attachment.album.title
                // album.count both picks the plural form and fills the number into the string.
                subtitleView.text = itemView.resources.getQuantityString(R.plurals.goods_count, attachment.album.count, attachment.album.count)
                imageView.setLocalImage(null)
                imageView.setRemoteImage(mutableAllowedSizes)
            }
        }
    }

    override fun onClick(v: View?) {
        (attachment as? MarketAlbumAttachment)?.let { albumAttachment ->
            MarketFragment.AlbumFragmentBuilder(albumAttachment.album.ownerId).setAlbumId(albumAttachment.album.id)
                .open(parent.context)
        }
    }

}
