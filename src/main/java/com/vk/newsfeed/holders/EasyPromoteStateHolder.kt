/*
 * Shows a post's promotion status as a tinted icon and label chosen from post.easyPromote.type,
 * and opens a follow-up page on tap. bind maps each known type to a drawable, a string and a
 * colour. onClick sends type 6, the one bound to the rejected icon and string, to the ads office
 * link. Every other type, including a missing promotion, goes to the same easy-promote web page
 * that the button holder opens.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.common.links.LinkHandler
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.find
import com.vk.webapp.WebAppFragment
import com.renrero.next.R
import com.renrero.next.utils.AdClickHandler

class EasyPromoteStateHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.post_easy_promote_state, parent), View.OnClickListener {

    private val icon = itemView.find(R.id.icon) as ImageView
    private val label = itemView.find(R.id.text) as TextView
    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(entry: NewsEntry?) {
        val post = entry as Post
        val promote = post.easyPromote
        // Unknown or null types yield three zero resource ids, which the lines below treat as
        // nothing to show.
        val (drawableRes, labelRes, colorRes) = when(promote?.type) {
            4 -> Triple(R.drawable.ic_ads_started_24, R.string.ads_easy_promote_started, R.color.blue)
            3 -> Triple(R.drawable.ic_ads_error_24, R.string.ads_easy_promote_stopped, R.color.orange)
            5 -> Triple(R.drawable.ic_ads_verification_24, R.string.ads_easy_promote_verifying, R.color.light_gray)
            6 -> Triple(R.drawable.ic_ads_rejected_24, R.string.ads_easy_promote_rejected, R.color.red)
            7 -> Triple(R.drawable.ic_ads_completed_24, R.string.ads_easy_promote_finished, R.color.green)
            else -> Triple(0, 0, 0)
        }
        icon.setImageResource(drawableRes)
        // A zero colour clears the tint with null, so a recycled view does not keep the colour
        // from its previous binding.
        ImageViewCompat.setImageTintList(icon, if (colorRes != 0) ContextCompat.getColorStateList(parent.context, colorRes) else null)
        // Without a label resource the text is set to null, leaving the label empty.
        label.text = if (labelRes != 0) parent.context.getString(labelRes) else null
    }

    override fun onClick(v: View?) {
        val post = item as Post
        val postId = post.id
        val promote = post.easyPromote
        when(promote?.type) {
            // Rejected promotion: open the ads office instead of the promote page
            6 -> {
                // Without a union id the link is built with 0.
                val unionId = post.easyPromote?.unionId ?: 0
                val url = "https://vk.com/ads?act=office&union_id=$unionId"
                LinkHandler.open(parent.context, url)
            }
            else -> {
                val url = AdClickHandler.buildEasyPromoteUrl(postId)
                WebAppFragment.Builder(url).open(parent.context)
            }
        }
    }
}
