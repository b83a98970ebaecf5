/*
 * Shows the counts of any entry that is CommentCountable, with zeros otherwise, and routes each
 * tap by the view that was hit. A like sends a LikesRequest; on success the entry takes the
 * server's counts and the row rebinds.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewNoClick
import com.renrero.next.R
import com.renrero.next.api.wall.LikesRequest
import com.renrero.next.fragments.PostViewFragment
import com.renrero.next.utils.BundleUtils
import com.vk.sharing.SharingBuilder2
import com.vk.sharing.action.SharingAction
import com.vk.sharing.attachment.AttachmentFactory

/**
 * An entry's counts row under its content: likes, comments and reposts. A tap on the likes likes
 * the entry or takes the like back, on the comments opens the entry at its comments, on the reposts
 * shares the post as the post screen's Share does.
 */
class FeedSourcesHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.news_item_buttons, parent), View.OnClickListener {

    private val likesView = itemView.findViewNoClick<TextView>(R.id.likes)
    private val commentsView = itemView.findViewNoClick<TextView>(R.id.comments)
    private val repostsView = itemView.findViewNoClick<TextView>(R.id.reposts)

    init {
        likesView.setOnClickListener(this)
        commentsView.setOnClickListener(this)
        repostsView.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry) {
        val counts = item as? CommentCountable
        likesView.text = (counts?.likes ?: 0).toString()
        likesView.isSelected = counts?.isLiked ?: false
        commentsView.text = (counts?.commentsCount ?: 0).toString()
        repostsView.text = (counts?.reposts ?: 0).toString()
    }

    override fun onClick(v: View) {
        // Taps are told apart by view identity; any other tap is on the likes view.
        if (v === commentsView) {
            PostViewFragment.PostViewBuilder(item).scrollToComments().setReferrer(sourceTag).open(v.context)
            return
        }
        if (v === repostsView) {
            // Only posts can be shared; a tap on the reposts of any other entry does nothing.
            val post = item as? Post ?: return
            SharingBuilder2.from(BundleUtils.getActivity(v.context)).withAttachment(AttachmentFactory.fromPost(post))
                    .withActions(SharingAction.forPost(post)).show()
            return
        }
        val counts = item as? CommentCountable ?: return
        // Flips the current state: when isLiked is false the request likes the entry, and when it
        // is true the request takes the like back.
        val like = !counts.isLiked
        // When no request is built, nothing is sent.
        val request = LikesRequest.create(counts, like) ?: return
        request.toObservable().subscribe({ response ->
            counts.isLiked = like
            counts.likes = response.likesCount
            // A negative reposts count in the response keeps the entry's current count.
            if (response.repostsCount >= 0) counts.reposts = response.repostsCount
            rebind()
        }, {})
    }
}
