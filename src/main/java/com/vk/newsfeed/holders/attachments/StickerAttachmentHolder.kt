/*
 * Shows a StickerAttachment as an animation in a square sized by StickerConfig.stickerSize, loaded
 * from the attachment's animationUrl and stickerId.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.DimenExtensions
import com.vk.extensions.findView
import com.vk.stickers.StickerConfig
import com.vk.stickers.views.animation.VKAnimationView
import com.renrero.next.R
import com.renrero.next.attachments.StickerAttachment

class StickerAttachmentHolder(group: ViewGroup) : BaseAttachmentHolder(R.layout.attach_sticker_animated,
        group), View.OnClickListener {

    val animationView: VKAnimationView = itemView.findView(R.id.image)

    init {
        animationView.setMaxWidth(StickerConfig.stickerSize)
        // The maximum height allows 8 dp more than the maximum width, while bind sets both layout
        // sides to stickerSize.
        animationView.setMaxHeight(StickerConfig.stickerSize + DimenExtensions.dpToPx(resources, 8f))
    }

    override fun bind(item: NewsEntry?) {
        // Only a StickerAttachment loads anything, and other attachments leave the view as it was.
        when (val attachment = attachment) {
            is StickerAttachment -> {
                animationView.layoutParams?.width = StickerConfig.stickerSize
                animationView.layoutParams?.height = StickerConfig.stickerSize

                attachment.run {
                    animationView.loadAnimation(animationUrl, false, stickerId)
                }
            }
        }
    }


}
