package com.vk.newsfeed.holders.inline

import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.Activity
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.setVisible
import com.vk.newsfeed.holders.NewsEntryHolder
import com.renrero.next.R
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.fragments.PostViewFragment
import com.renrero.next.ui.entries.AttachmentState

/**
 * One of the latest comments shown under a post in the feed: its author's name and its text. The
 * row's index picks the comment of the post's activity.
 */
abstract class InlineCommentHolder(@LayoutRes layout: Int, parent: ViewGroup) : NewsEntryHolder<Post>(layout, parent), View.OnClickListener {

    var commentIndex = 0
        private set
    val nameView: TextView? = itemView.findViewById(R.id.title)
    val textView: TextView? = itemView.findViewById(R.id.text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bindItem(state: AttachmentState) {
        commentIndex = state.index
        super.bindItem(state)
    }

    override fun bind(item: Post) {
        bindPost(item)
    }

    open fun bindPost(post: Post) {
        val comment = post.activity?.comments?.getOrNull(commentIndex) ?: return
        nameView?.text = post.activity?.owners?.get(comment.fromId)?.name
        textView?.text = comment.text
        textView?.setVisible(!comment.text.isNullOrEmpty())
    }

    /** A tap opens the post at this comment. */
    override fun onClick(v: View) {
        val comment = item.activity?.comments?.getOrNull(commentIndex) ?: return
        PostViewFragment.PostViewBuilder(item).setReferrer(sourceTag).setCommentId(comment.commentId).open(parent.context)
    }

    companion object {
        /**
         * The row type of a comment: text only (59), one photo (60), several photos (61), an audio
         * among other attachments (62) or alone (63), any other attachment (64).
         */
        @JvmStatic
        fun getItemType(comment: Activity.Comment): Int {
            val attachments = comment.attachments
            if (attachments.isNullOrEmpty()) return 59
            val photos = attachments.count { it is PhotoAttachment && it !is AlbumAttachment }
            return when {
                photos == attachments.size -> if (photos == 1) 60 else 61
                attachments[0] is AudioAttachment -> if (attachments.size == 1) 63 else 62
                else -> 64
            }
        }
    }
}
