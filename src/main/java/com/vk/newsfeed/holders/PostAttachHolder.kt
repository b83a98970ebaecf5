/*
 * Shows a post as a compact attachment row with a fixed icon and subtitle and the post text as its
 * title. A tap opens that post.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrero.next.utils.LinkOpener
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R

class PostAttachHolder(parent: ViewGroup) : NewsEntryHolder<Post>(R.layout.post_attach_common, parent), View.OnClickListener {

    private val icon: VKImageView
    private val titleView: TextView
    private val subtitleView: TextView

    init {
        icon = itemView.findViewNoClick<VKImageView>(R.id.attach_icon)
        titleView = itemView.findViewNoClick<TextView>(R.id.attach_title)
        subtitleView = itemView.findViewNoClick<TextView>(R.id.attach_subtitle)
        // Set once here because they do not change between posts; bind only updates the title.
        icon.setImageResource(R.drawable.ic_attachment_post)
        subtitleView.text = getString(R.string.topic_in_post_list)
        itemView.setOnClickListener(this)
    }

    override fun bind(item: Post) {
        val post = item
        titleView.text = post.text
    }

    override fun onClick(v: View) {
        val post = item
        // The owner id goes through Math.abs, so an owner of -42 is opened as 42. The last two
        // arguments are fixed.
        LinkOpener.open(parent.context, Math.abs(post.ownerId), post.postId, 0, null)
    }

}
