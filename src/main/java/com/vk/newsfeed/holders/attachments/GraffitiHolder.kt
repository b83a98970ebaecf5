/*
 * Shows a graffiti attachment as an image sized from its own dimensions within
 * GraffitiAttachment.maxWidth, and prefers a local file when GraffitiAttachment.getFileUri returns
 * one. Taps on the item do nothing because its click listener is cleared.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.net.Uri
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.extensions.DimenExtensions
import com.vk.imageloader.ImageSize
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.attachments.GraffitiAttachment

class GraffitiHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_graffiti, parent) {

    private val image = itemView.findViewById<VKImageView>(R.id.image)

    init {
        image.setPlaceholderImage(R.drawable.sticker_placeholder)
        image.setActualScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        image.setMaxWidth(GraffitiAttachment.maxWidth)
        var maxSize = GraffitiAttachment.maxWidth
        maxSize += DimenExtensions.dpToPx(resources,8f)
        // The max height is the max width plus 8dp, which matches the 8dp that bind adds to the
        // height.
        image.setMaxHeight(maxSize)
        itemView.setOnClickListener(null)
    }

    override fun bind(item: NewsEntry?) {
        val graffitiAttachment = attachment as? GraffitiAttachment ?: return

        var width = graffitiAttachment.width
        var height = graffitiAttachment.height
        val maxSize = GraffitiAttachment.maxWidth

        // Small graffiti are scaled up by at most 1.7, keeping the aspect ratio
        var finalSize = maxSize
        // Example with maxWidth 300 and a 100x50 graffiti: scale = min(1.7, 3) = 1.7, finalSize = 170,
        // then 170x85 below.
        if (width < maxSize && height < maxSize) {
            val scale = Math.min(1.7f, maxSize / Math.max(width, height).toFloat())
            finalSize = (Math.max(width, height) * scale).toInt()
        }
        // A missing dimension makes the image square: with maxWidth 300 and a 0x50 graffiti, scale
        // = min(1.7, 6) = 1.7, so both sides become 85.
        if(width==0 || height==0){
            width = finalSize
            height = finalSize
        }

        // The longer side takes finalSize and the shorter side keeps the ratio, so 400x200 with
        // maxWidth 300 becomes 300x150.
        if (width > height) {
            height = (finalSize * height / width.toFloat()).toInt()
            width = finalSize
        } else {
            width = (finalSize * width / height.toFloat()).toInt()
            height = finalSize
        }

        image.resize(width, height + DimenExtensions.dpToPx(resources,8f))
        val uri = GraffitiAttachment.getFileUri(graffitiAttachment.ownerId, graffitiAttachment.graffitiId)
        if (uri == null) {
            image.load(graffitiAttachment.url, ImageSize.MID)
            return
        }

        // The local file is loaded first, with the remote URL as the fallback; when there is no
        // local file, only the URL is loaded.
        image.loadWithFallback(Uri.parse(uri), ImageSize.MID, Uri.parse(graffitiAttachment.url), ImageSize.MID)
    }
 }
