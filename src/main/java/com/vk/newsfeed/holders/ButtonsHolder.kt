/*
 * Renders an action row with add and decline buttons under a post, plus a divider. bind only
 * decides whether the divider is visible. Clicks read the post that is bound at click time: add
 * opens posting for a suggested post in the owning group, and decline asks for confirmation before
 * deleting the post.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewNoClick
import com.vk.newsfeed.controllers.NewsEntryActions
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.renrero.next.R
import com.renrero.next.TooltipDialog
import com.renrero.next.attachments.FileAttachment
import com.renrero.next.attachments.SnippetAttachment
import com.renrero.next.data.Groups

class ButtonsHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.card_buttons, parent), View.OnClickListener {
    private val divider: View = findViewNoClick(itemView, R.id.post_divider)
    private val addButton: TextView = findViewNoClick(itemView, R.id.friend_req_btn_add) as TextView
    private val declineButton: TextView = findViewNoClick(itemView, R.id.friend_req_btn_decline) as TextView

    init {
        addButton.setOnClickListener(this)
        declineButton.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val post = item as Post
        val last = post.attachments.lastOrNull()
        // INVISIBLE hides the divider but keeps its space. It is hidden only when the last
        // attachment is a file or a snippet; a post with no attachments gives null here, so the
        // divider stays visible.
        divider.visibility = if (last !is FileAttachment && last !is SnippetAttachment) View.VISIBLE else View.INVISIBLE
    }

    override fun onClick(view: View?) {
        when (view) {
            addButton -> {
                // The owner id is negated before the group lookup, so ownerId -42 looks up group
                // 42. If no group is found, the click does nothing.
                val group = Groups.getById(-getPost().ownerId)
                group?.let {
                    PostingFragmentBuilder.create()
                        .forSuggestedPost(getPost(), it)
                        .start(parent.context)
                }
            }
            declineButton -> {
                // Deletion runs only from the positive button; the negative button has no
                // listener.
                TooltipDialog.TooltipBuilder(parent.context)
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.delete_confirm)
                    .setPositiveButton(R.string.yes, DeleteClickListener())
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
        }
    }

    private inner class DeleteClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            NewsEntryActions.deletePost(getPost(), parent.context)
        }
    }

    private fun getPost() = item as Post
}
