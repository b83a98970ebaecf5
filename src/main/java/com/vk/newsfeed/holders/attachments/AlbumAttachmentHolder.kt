/*
 * Lays out an AlbumAttachment as a cover image, a title and a photo count, and opens the album's
 * photo screen on tap. The constructor builds the image view in code and makes it the container's
 * first child. bind sizes that view from the photo's image sizes and the content width, and
 * onClick copies the attachment's fields into a PhotoAlbum for PhotoAlbumFragment.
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
import com.vk.dto.photo.PhotoAlbum
import com.vk.extensions.DimenExtensions
import com.vk.extensions.findView
import com.vk.im.ui.views.ScaleType
import com.vk.im.ui.views.FrescoImageView
import com.vk.newsfeed.holders.NewsEntryHolder
import com.renrero.next.R
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.fragments.photos.PhotoAlbumFragment
import com.renrero.next.utils.ImageSizeUtils

class AlbumAttachmentHolder(group: ViewGroup) : AttachmentHolder(R.layout.attach_album, group), View.OnClickListener {

    private val container: ViewGroup = itemView.findView(R.id.attach)
    private val titleView: TextView = itemView.findView(R.id.attach_title)
    private val subtitleView: TextView = itemView.findView(R.id.attach_subtitle)
    private val durationView: TextView = itemView.findView(R.id.attach_duration)
    private val imageView: FrescoImageView = FrescoImageView(group.context)
    private val albumInfoView: View = itemView.findView(R.id.attach_album_info)

    init {
        val imageLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        )
        imageView.scaleType = ScaleType.CENTER_CROP
        imageView.setPlaceholder(ColorDrawable(0xFFF2F2F2.toInt()))
        container.setPadding(0, DimenExtensions.dpToPx(resources, 6f), 0, 0)
        // Index 0 makes the image the container's first child, ahead of the views that come from
        // the layout.
        container.addView(imageView, 0, imageLayoutParams)
        durationView.visibility = View.GONE
    }

    override fun bind(item: NewsEntry?) {
        // Only an AlbumAttachment is bound, and any other attachment leaves the views as they
        // were.
        when (val attachment = attachment) {
            is AlbumAttachment -> {
                container.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                val contentWidth = NewsEntryHolder.contentWidth(parent.context)
                // Sizes whose type is in ImageSize.SIZES are preferred. If none match, all sizes
                // are used, so the list is empty only when the photo has no sizes at all.
                val allowedSizes = attachment.photo.image.sizes
                        .filter { it.getType() in ImageSize.SIZES }
                val mutableAllowedSizes = allowedSizes.ifEmpty { attachment.photo.image.sizes }
                val size = ImageSizeUtils.findClosestSize(mutableAllowedSizes, contentWidth)
                val imageWidth: Int
                val imageHeight: Int
                val albumInfoWidth: Int
                val aspectRatio: Float
                val layoutParams = imageView.layoutParams
                if (size != null) {
                    aspectRatio = attachment.getAspectRatio()
                    // The width is the size's width converted from dp to px, capped at the content
                    // width. For example, 600 dp at density 2 is 1200 px, so a 1000 px content
                    // width wins, and an aspect ratio of 1.5 then gives rint(666.67) = 667 px of
                    // height.
                    imageWidth = kotlin.math.min(contentWidth, DimenExtensions.dpToPx(resources, size.getWidth().toFloat()))
                    imageHeight = Math.rint((imageWidth / aspectRatio).toDouble()).toInt()
                    albumInfoWidth = imageWidth
                } else {
                    // With no size found, a fixed 135×100 dp box is used. The info row keeps the
                    // same 135 dp width as the image, just as it matches the image width in the
                    // branch above.
                    imageWidth = DimenExtensions.dpToPx(resources, 135f)
                    imageHeight = DimenExtensions.dpToPx(resources, 100f)
                    albumInfoWidth = DimenExtensions.dpToPx(resources, 135f)
                }
                layoutParams?.width = imageWidth
                layoutParams?.height = imageHeight
                albumInfoView.layoutParams?.width = albumInfoWidth


                // This is set again on each bind, so a holder showing another entry keeps no old
                // listener. A ShitAttachment item gets no image click, and any other item gets
                // this holder's onClick.
                if (item is ShitAttachment) {
                    imageView.setOnClickListener(null)
                } else {
                    imageView.setOnClickListener(this)
                }

                titleView.text = attachment.title
                subtitleView.text = getQuantityString(R.plurals.photos, attachment.photoCount, attachment.photoCount)
                imageView.setLocalImage(null)
                imageView.setRemoteImage(mutableAllowedSizes)
            }
        }
    }

    override fun onClick(v: View?) {
        (attachment as? AlbumAttachment)?.let { albumAttach ->
            val album = PhotoAlbum()
            album.title = albumAttach.title
            album.ownerId = albumAttach.ownerId
            album.id = albumAttach.id
            // The thumbnail comes from the image picked for a width of 130.
            album.thumbUrl = albumAttach.photo.getImageByWidth(130).getUrl()
            album.size = albumAttach.photoCount
            PhotoAlbumFragment.PhotoAlbumFragmentBuilder(album).open(parent.context)
        }
    }

}
