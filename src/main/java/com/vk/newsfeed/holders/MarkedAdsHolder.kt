/*
 * Shows a label above a feed entry. An ad post gets a marker icon and a sponsored caption, and a
 * promo post gets its disclaimer text.
 */
package com.vk.newsfeed.holders

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.extensions.DimenExtensions
import com.renrero.next.R

class MarkedAdsHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.marked_as_ads, parent) {

    override fun bind(item: NewsEntry) {
        val post = item
        // Every value starts cleared, so an entry that matches neither case wipes the icon, text
        // and minimum height that a recycled view may still hold.
        var ads: Drawable? = null
        var text: String? = null
        var top = 0
        if (post is Post) {
            if (post.isAds) {
                ads = ContextCompat.getDrawable(parent.context, R.drawable.marked_as_ads)
                text = getString(R.string.sponsored_post_in_group)
                top = DimenExtensions.dpToPx(resources, 32f)
            }
        } else if (post is PromoPost) {
            if (post.disclaimer.isNotEmpty()) {
                text = post.disclaimer
                top = DimenExtensions.dpToPx(resources, 36f)
            }
        }
        val itemView = itemView
        // Only a TextView root gets these values. When the base class wraps the layout in the
        // overlay frame, the root is that frame, and nothing is set.
        if (itemView is TextView) {
            itemView.setCompoundDrawablesWithIntrinsicBounds(ads, null, null, null)
            itemView.minHeight = top
            itemView.text = text
        }
    }
}
