/*
 * Shows the first comment from a post's activity as a row with the commenter's name, photo and a
 * flattened one-line text. A click anywhere on the content opens the full post view with that
 * comment's id and this holder's sourceTag as referrer. Both bind and onClick find the comment the
 * same way, so they always refer to the same comment.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.EmojiManager
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKCircleImageView
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.fragments.PostViewFragment

class PostCommentHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.post_activity_comment, parent), View.OnClickListener {

    private val contentLayout: LinearLayout = findViewNoClick(itemView, R.id.content) as LinearLayout
    private val userPhoto: VKCircleImageView = findViewNoClick(itemView, R.id.user_photo) as VKCircleImageView
    private val titleView: TextView = findViewNoClick(itemView, R.id.title) as TextView
    private val textView: TextView = findViewNoClick(itemView, R.id.text) as TextView

    init {
        contentLayout.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val post = item as Post
        // If the post has no activity or no comments, bind returns without touching any view.
        val activity = post.activity ?: return
        val comment = activity.comments?.firstOrNull() ?: return
        // The owner is looked up by the comment's fromId; a missing owner leaves the title empty
        // and clears the photo.
        val owner = activity.owners?.get(comment.fromId)

        titleView.text = owner?.name ?: ""
        // Newlines become spaces and the ends are trimmed, so "hi\nthere " becomes "hi there".
        val text = comment.text
            ?.replace('\n', ' ')
            ?.trim()
            ?.toString()
            ?: ""
        textView.text = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(text))

        if (owner != null && owner.photo?.isNotEmpty() == true)
            // The photo is loaded only when its URL is non-empty; otherwise clear removes any
            // image left from an earlier bind.
            userPhoto.load(owner.photo)
        else
            userPhoto.clear()
    }

    override fun onClick(v: View?) {
        val post = item as Post
        val activity = post.activity ?: return
        val comment = activity.comments?.firstOrNull() ?: return
        PostViewFragment.PostViewBuilder(post).setReferrer(sourceTag).setCommentId(comment.commentId).open(parent.context)
    }
}
