/*
 * Binds a LatestNewsItem to a title, a caption and a small thumbnail with a tinted placeholder
 * icon. A tap opens the item's url through Links. The item is marked as clicked only when the link
 * callback reports success.
 */
package com.vk.discover.holders

import android.graphics.drawable.InsetDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.links.LinkCallback
import com.vk.common.links.Links
import com.vk.core.checkbox.TintedDrawable
import com.vk.dto.newsfeed.entries.LatestNewsItem
import com.vk.extensions.find
import com.vk.extensions.isClickLocked
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.c.ViewHelper

class ArticleHolder(group: ViewGroup) : BaseViewHolder<LatestNewsItem>(R.layout.discover_article_holder, group), View.OnClickListener {

    private val titleView: TextView = itemView.find(R.id.text)
    private val captionView: TextView = itemView.find(R.id.caption)
    private val imageView: VKImageView = itemView.find(R.id.image)

    init {
        itemView.setOnClickListener(this)
        // The placeholder icon is tinted and inset equally on all four sides by ViewHelper.dp(18f).
        imageView.setPlaceholderImage(InsetDrawable(TintedDrawable(getDrawable(R.drawable.ic_article_36), ContextCompat.getColor(context, R.color.placeholder_foreground)), ViewHelper.dp(18f), ViewHelper.dp(18f), ViewHelper.dp(18f), ViewHelper.dp(18f)))
    }

    override fun bind(item: LatestNewsItem) {
        titleView.text = item.title
        captionView.text = item.caption
        // Picks the image size closest to 64dp wide. A missing image or an empty url clears the
        // view, so a recycled holder does not keep the previous picture.
        val imageUrl = item.image?.getClosestSizeByWidth(ViewHelper.dp(64f))?.url
        if (imageUrl.isNullOrEmpty()) {
            imageView.clear()
        } else {
            imageView.load(imageUrl)
        }
    }

    override fun onClick(v: View) {
        // The tap is ignored whenever isClickLocked() reports true.
        if (isClickLocked()) return
        // This captures the item bound at tap time. The callback then marks that item even if the
        // holder is rebound before the link finishes.
        val item = item
        Links.open(context, item.url, ArticleLinkCallback(item))
    }

    /**
     * onStart and onError do nothing, so failed or pending opens leave the item unmarked.
     */
    class ArticleLinkCallback(private val item: LatestNewsItem) : LinkCallback {
        override fun onStart() {
        }

        override fun onError(e: Throwable) {
        }

        override fun onSuccess() {
            LatestNewsItem.markClicked(item)
        }
    }
}
