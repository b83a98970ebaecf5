/*
 * Shows the comment attached to a post as one row: the author's circle photo, name and single-line
 * text. A tap opens the post's screen. bind reads the comment each time a post is bound, and
 * onClick uses the holder's current item with sourceTag as the referrer.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.EmojiManager
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKCircleImageView
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.fragments.PostViewFragment

/**
 * The row that FeedItemBuilder puts under a post that carries a comment preview (type 8): the
 * comment's author and text. A tap opens the post.
 */
class LocationHolder(parent: ViewGroup) : NewsEntryHolder<Post>(R.layout.post_activity_comment, parent), View.OnClickListener {

    private val userPhoto = itemView.findViewNoClick<VKCircleImageView>(R.id.user_photo)
    private val titleView = itemView.findViewNoClick<TextView>(R.id.title)
    private val textView = itemView.findViewNoClick<TextView>(R.id.text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(item: Post) {
        val comment = item.comment
        val owner = comment?.getOwner()
        // A missing comment or owner shows an empty name instead of keeping the name from the
        // previous post.
        titleView.text = owner?.name ?: ""
        // Newlines become spaces before formatting, so a multi-line comment reads as one line.
        // Emoji replacement runs on the formatted text.
        textView.text = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(comment?.getText()?.replace('\n', ' ') ?: ""))
        // A null or empty photo clears the image, so a recycled row does not keep the previous
        // author's picture.
        if (owner?.photo.isNullOrEmpty()) userPhoto.clear() else userPhoto.load(owner?.photo)
    }

    override fun onClick(v: View) {
        PostViewFragment.PostViewBuilder(item).setReferrer(sourceTag).open(parent.context)
    }
}
