/*
 * Renders a news-feed comment preview row with the author's avatar, name, relative time and text
 * of one comment from a post, photo or video entry, plus a caption with the entry's comment count.
 * bindItem pulls the comment out of the entry into the commentPreview field before delegating to
 * super.bindItem, and both bind and onClick read that field instead of the entry. Tapping the
 * avatar opens the commenter's profile; tapping elsewhere opens the entry's topic, product or post
 * view.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.CommentPreview
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.Videos
import com.vk.emoji.EmojiManager
import com.vk.extensions.find
import com.vk.imageloader.view.VKCircleImageView
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.TimeUtils
import com.renrero.next.attachments.MarketAttachment
import com.renrero.next.fragments.PostViewFragment
import com.renrero.next.fragments.market.GoodFragment
import com.renrero.next.ui.entries.AttachmentState
import com.renrero.next.utils.LinkOpener

class CommentPreviewHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.ncomment, parent), View.OnClickListener {

    private val commentText = itemView.find(R.id.ncomm_ntext) as TextView
    private val avatar = itemView.find(R.id.ncomm_photo) as VKCircleImageView
    private val userName = itemView.find(R.id.ncomm_user) as TextView
    private val commentBody = itemView.find(R.id.ncomm_comment) as TextView
    private val timeText = itemView.find(R.id.ncomm_time) as TextView
    private var commentPreview: CommentPreview? = null

    init {
        avatar.setOnClickListener(this)
        itemView.setOnClickListener(this)
    }

    override fun bindItem(state: AttachmentState) {
        // Only Post, Photos and Videos carry a comment; any other entry stores null, and bind then
        // leaves the author, time and text views as they were.
        commentPreview = when (state.entry) {
            is Post -> (state.entry as Post).comment
            is Photos -> (state.entry as Photos).comment
            is Videos -> (state.entry as Videos).comment
            else -> null
        }
        super.bindItem(state)
    }

    override fun bind(entry: NewsEntry?) {
        val e = entry as NewsEntry
        val preview = commentPreview
        if (preview != null) {
            commentBody.text = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(preview.getText()))
            // A comment with empty text hides the body view rather than showing a blank line.
            commentBody.visibility = if (preview.getText().isEmpty()) View.GONE else View.VISIBLE
            val owner = preview.getOwner()
            userName.text = owner?.name
            timeText.text = TimeUtils.formatTimeAgo(preview.getTime(), resources)
            avatar.load(owner?.photo)
        }

        // Entries that do not implement CommentCountable count as zero.
        val commentsCount = if (e is CommentCountable) {
            e.commentsCount
        } else {
            0
        }
        // Counts above one use the plural caption, so a count of 5 gives the plural form for 5; a
        // count of 0 or 1 falls to the single-comment string.
        commentText.text = if (commentsCount > 1) {
            getQuantityString(R.plurals.ncomments_last, commentsCount, commentsCount)
        } else {
            getString(R.string.comments_one_comment)
        }
    }

    override fun onClick(v: View?) {
        val e = item as NewsEntry
        // Both the avatar and the row share this listener, so reference equality tells an avatar
        // tap from a tap on the rest of the row.
        if (v === avatar) {
            val owner = commentPreview?.getOwner()
            if (owner != null) {
                ProfileActivities.ProfileBuilder(owner.uid).open(parent.context)
            }
        } else {
            if (e is Post) {
                val post = e
                when (post.type) {
                    "topic" -> {
                        val context = parent.context
                        // abs makes the id positive, so an ownerId of -42 gives groupId 42.
                        val groupId = Math.abs(post.ownerId)
                        val topicId = post.postId
                        LinkOpener.open(context, groupId, topicId, 0, null)
                    }
                    "market" -> GoodFragment.Builder(
                            MarketAttachment.getSource(),
                            post.ownerId,
                            post.postId
                    ).open(parent.context)
                    else -> PostViewFragment.PostViewBuilder(e).scrollToComments().open(parent.context)
                }
            } else {
                // Photos, Videos and other non-Post entries open the generic post view scrolled to
                // its comments.
                PostViewFragment.PostViewBuilder(e).scrollToComments().open(parent.context)
            }
        }
    }
}
