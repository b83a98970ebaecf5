/*
 * Shows a discussion board topic as a row in a profile info list. The subtitle joins the topic's
 * last update time and its post count. The item keeps the viewer's ExtendedUserProfile and a group
 * id beside the topic. On click the holder opens BoardTopicFragment for the topic, with admin and
 * closed flags taken from the profile and the topic.
 */
package com.vk.profile.adapter.items

import android.view.ViewGroup
import android.widget.TextView
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.TimeUtils
import com.renrero.next.api.BoardTopic
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.fragments.board.BoardTopicFragment
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.views.UsableRecyclerView

class TopicItem(private val profile: ExtendedUserProfile, private val groupId: Int, private var topic: BoardTopic) : BaseInfoItem() {

    override fun createHolder(group: ViewGroup): BaseViewHolder<*> {
        return TopicViewHolder(group)
    }

    override fun getSectionTitle(index: Int): String? = null

    override fun getLayoutType(): Int = -21

    override fun getSpanSize(): Int = 0

    fun getProfile() = profile

    fun getGroupId() = groupId

    fun getTopic() = topic

    /**
     * As an inner class, the holder reads the group id and profile from the item that created it.
     * The topic comes from the bound item.
     */
    inner class TopicViewHolder(group: ViewGroup) : BaseViewHolder<Any>(R.layout.profile_content_topic, group), UsableRecyclerView.Clickable {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val subtitle: TextView = itemView.findViewById(R.id.subtitle)

        override fun bind(item: Any?) {
            val item = item as TopicItem

            title.text = item.getTopic().title
            // numComments both picks the plural form and fills in the number. With 5 comments the
            // subtitle reads "<formatted time> · 5" followed by the plural word from topic_posts.
            subtitle.text = "${TimeUtils.formatDateTime(item.getTopic().updated, true)} \u00b7 ${resources.getQuantityString(
                    R.plurals.topic_posts,
                    item.getTopic().numComments,
                    item.getTopic().numComments
                )}"
        }

        override fun onClick() {
            val item = item as TopicItem
            // The group id is passed negated, so groupId 42 becomes -42.
            val builder = BoardTopicFragment.Builder(item.getTopic().id, -getGroupId(), item.getTopic().title)

            // Any positive admin level marks the viewer as admin.
            if (getProfile().adminLevel > 0) {
                builder.setAdmin(true)
            }

            // Only bit 0x1 of the flags (a closed topic) is checked; other bits are ignored.
            if ((item.getTopic().flags and 0x1) > 0) {
                builder.setClosed(true)
            }

            // The fragment is started with the title view's context.
            builder.start(title.context)
        }

    }
}
