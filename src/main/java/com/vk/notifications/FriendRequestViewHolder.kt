/*
 * Draws one list row that sums up pending friend requests. The row shows the first requester's
 * avatar, a name line and an unread counter. Every tap on the row or on any of its child views
 * opens FriendRequestsFragment, whatever item was bound. bind must be called for each item,
 * because holders are reused and every field is overwritten, including the empty-profile case.
 */
package com.vk.notifications

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.vk.dto.notifications.FriendRequestsItem
import com.vk.extensions.findViewNoClick
import com.vk.friends.FriendRequestsFragment
import com.vk.imageloader.view.VKImageView
import com.vk.navigation.NavigationBuilder
import com.vk.stories.util.StoryUtils
import com.renrero.next.R

class FriendRequestViewHolder(parent: RecyclerView) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_friend_requests, parent, false)), View.OnClickListener {
    private val context: Context = parent.context
    private val avatar: VKImageView = itemView.findViewNoClick(R.id.iv_avatar)
    private val titleView: TextView = itemView.findViewNoClick(R.id.tv_title)
    private val subtitleView: TextView = itemView.findViewNoClick(R.id.tv_subtitle)
    private val counterView: TextView = itemView.findViewNoClick(R.id.tv_counter)

    init {
        // All five views share this one listener, so a tap anywhere in the row leads to the same
        // screen.
        itemView.setOnClickListener(this)
        avatar.setOnClickListener(this)
        titleView.setOnClickListener(this)
        subtitleView.setOnClickListener(this)
        counterView.setOnClickListener(this)
    }


    fun bind(item: FriendRequestsItem) {
        if (item.profile != null) {
            val user = item.profile!!
            avatar.load(user.photo)
            // A totalCount of 0 or 1 shows only the profile's full name.
            if (item.totalCount <= 1) {
                subtitleView.text = user.fullName
            } else {
                // For example, totalCount 4 passes 3 both as the plural quantity and as the number
                // in the text, next to the first name.
                subtitleView.text = context.resources.getQuantityString(R.plurals.not_name_and_n_more_people, item.totalCount - 1, user.firstName, item.totalCount - 1)
            }
        } else {
            // Clearing here keeps a reused holder from showing the previous item's avatar and
            // name.
            avatar.clear()
            subtitleView.text = ""
        }

        // Viewed items hide the counter. Otherwise it shows item.count as formatted by StoryUtils.
        if (item.isViewed) {
            counterView.visibility = View.GONE
        } else {
            counterView.visibility = View.VISIBLE
            counterView.text = StoryUtils.formatCounter(item.count)
        }
    }

    override fun onClick(v: View) {
        NavigationBuilder(FriendRequestsFragment::class.java)
                .start(context)
    }
}
