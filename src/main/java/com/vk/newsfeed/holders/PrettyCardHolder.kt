/*
 * Shows one card of a carousel as a bare 160dp square image view that the constructor builds, with
 * no layout file.
 */
package com.vk.newsfeed.holders

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.renrero.next.attachments.PrettyCardAttachment
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * One card of a post's card carousel (PrettyCardAdapter): its picture.
 */
class PrettyCardHolder(parent: ViewGroup) : BaseViewHolder<PrettyCardAttachment.Card>(VKImageView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(Screen.dp(160), Screen.dp(160))
}) {

    // Asks the card's image for the size closest to the 160dp cell, so the download fits the view.
    // When no size is found, null is loaded.
    override fun bind(item: PrettyCardAttachment.Card) {
        (itemView as VKImageView).load(item.image.getClosestSize(Screen.dp(160))?.url)
    }
}
