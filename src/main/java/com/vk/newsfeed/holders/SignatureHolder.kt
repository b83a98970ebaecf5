/*
 * Shows a post's signer as a clickable line and opens that signer's profile on click. When the
 * signer is missing or has an empty name, a fixed link string is shown instead, and the click does
 * nothing if there is no signer.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewNoClick
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.R

class SignatureHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.post_attach_signature, parent), View.OnClickListener {
    private val titleView: TextView = findViewNoClick(itemView, R.id.attach_title) as TextView

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val post = item as Post
        val author = post.signer
        titleView.text = when {
            author?.name.isNullOrEmpty() -> getString(R.string.attach_link)
            else -> author?.name
        }
    }

    override fun onClick(view: View?) {
        val owner = (item as Post).signer ?: return
        ProfileActivities.ProfileBuilder(owner.id).open(parent.context)
    }
}
