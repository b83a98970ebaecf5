/*
 * Adapts a notifications data set to a RecyclerView and picks a row type for each response item: a
 * notification, a friend-request block, or a flag-only placeholder that shows the empty-list view.
 * Two header delegates split notifications into a "new" section and a "viewed" section. They
 * compare each notification's date with a shared lower bound that setHeaderCounts supplies, and
 * the new header also shows the upper bound as its count. Removing and adding notifications goes
 * straight to the data set, while addPlaceholder appends the placeholder when the friend-request
 * block is the only item.
 */
package com.vk.notifications

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.common.view.StubViewHolder
import com.vk.common.widget.BaseItemAdapter
import com.vk.common.widget.HeaderHolder
import com.vk.dto.notifications.NotificationItem
import com.vk.dto.notifications.NotificationsGetResponse
import com.vk.lists.DataListAdapter
import com.vk.lists.DefaultEmptyView
import com.renrero.next.R

/**
 * Items come from the NotificationsDataSet passed in, and removeNotification and addNotification
 * cast the base adapter's items back to that type.
 */
class NotificationsAdapter2(private val activity: Activity, dataSet: NotificationsDataSet) : BaseItemAdapter<NotificationsGetResponse.NotificationsResponseItem>(dataSet), NotificationsAdapterActions
{
    companion object
    {
        const val NOTIFICATION_VIEW_TYPE        = 0
        const val FRIEND_REQUEST_VIEW_TYPE      = 1
        // Both header delegates report this view type.
        const val VIEW_TYPE_NEW_NOTIFICATIONS   = 2
    }

    private val newSection = NewHeaderItem()
    private val viewedSection = ViewedHeaderItem()

    init
    {
        // Both header delegates are handed to the base adapter's removeMatching during
        // construction, before any bounds are set.
        removeMatching(newSection)
        removeMatching(viewedSection)
    }

    // View type -2 is what getItemViewType2 returns for a flag-only placeholder item; every other
    // unlisted type, including -1, gets a stub holder.
    override fun onCreateViewHolder2(group: ViewGroup, viewType2: Int): RecyclerView.ViewHolder = when (viewType2)
    {
        NOTIFICATION_VIEW_TYPE -> NotificationViewHolder(this, group.context)
        FRIEND_REQUEST_VIEW_TYPE -> FriendRequestViewHolder(group as RecyclerView)
        // empty list placeholder
        -2 -> DefaultEmptyView.createViewHolder(group.context, R.drawable.placeholder_notifications_160, R.string.not_empty_desc)
        else -> StubViewHolder.createHolder(group.context)
    }

    override fun onBindViewHolder2(holder: RecyclerView.ViewHolder, position: Int)
    {
        when (holder)
        {
            is NotificationViewHolder ->
            {
                // The non-null assertion holds because this holder type is only created for items
                // that getItemViewType2 classed as isNotificationItemOnly.
                holder.bind(getItemAt(position).notificationItem!!)
            }
            is FriendRequestViewHolder ->
            {
                holder.bind(getItemAt(position).friendRequestsItem!!)
            }
        }
    }

    // An item that is neither a lone notification, a lone friend-request block nor flag-only falls
    // through to -1.
    override fun getItemViewType2(position: Int): Int = getItemAt(position).run {
        when {
            isNotificationItemOnly -> NOTIFICATION_VIEW_TYPE
            isFriendRequestItemOnly -> FRIEND_REQUEST_VIEW_TYPE
            isFlagOnly -> -2
            else -> -1
        }
    }

    override fun getViewTypeCount(): Int = 2

    override fun removeNotification(item: NotificationItem)
    {
        val dataSet = items as NotificationsDataSet
        dataSet.removeNotification(item)
    }

    override fun addNotification(item: NotificationItem)
    {
        val dataSet = items as NotificationsDataSet
        dataSet.addNotification(item)
    }

    override fun addPlaceholder()
    {
        // Example: when the list holds just one friend-request block, size is 1, so a flag-only
        // item (null, null, true) is appended; getItemViewType2 maps it to -2, which puts the
        // empty view under the block.
        if (size() == 1 && getItemAt(0).isFriendRequestItemOnly)
        {
            add(NotificationsGetResponse.NotificationsResponseItem(null, null, true))
        }
    }

    // Friend-request rows always span the full width, in addition to whatever the base adapter
    // already treats as full span.
    override fun isFullSpan(position: Int): Boolean = super.isFullSpan(position) || getItemViewType(position) == FRIEND_REQUEST_VIEW_TYPE

    // Both headers receive the same bounds, then refreshAll redraws so the section boundaries are
    // recomputed.
    fun setHeaderCounts(lowerBound: Int?, upperBound: Int?)
    {
        newSection.lowerBound = lowerBound
        viewedSection.lowerBound = lowerBound
        newSection.upperBound = upperBound
        viewedSection.upperBound = upperBound
        refreshAll()
    }

    private abstract class HeaderItem(var lowerBound: Int?, var upperBound: Int?) : DataListAdapter.ItemDelegate
    {
        override fun getViewType(): Int = VIEW_TYPE_NEW_NOTIFICATIONS

        override fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder = HeaderHolder(group, R.plurals.not_n_new_notifications)

        // Falls back to Int.MAX_VALUE when lowerBound is null, but every matcher checks lowerBound
        // != null first, so the fallback never decides a match.
        val threshold: Int
            get() = lowerBound ?: Int.MAX_VALUE

        override fun matchesItem(item: Any): Boolean = false
    }

    private class NewHeaderItem : HeaderItem(null, null)
    {
        /**
         * Matches a notification strictly newer than the bound: with lowerBound 1000, date 1001
         * matches here, while date 1000 belongs to the viewed section.
         */
        override fun matchesItem2(item: Any?): Boolean
        {
            val it = item as NotificationsGetResponse.NotificationsResponseItem?
            return lowerBound != null
                    && it?.notificationItem != null
                    && it.notificationItem!!.date > threshold
        }

        /**
         * Matches the step from a friend-request-only item to a notification newer than the bound,
         * so the new header sits right after the friend-request block.
         */
        override fun matchesChange(oldItem: Any?, newItem: Any?, index: Int, oldItemsCount: Int): Boolean
        {
            val old = oldItem as NotificationsGetResponse.NotificationsResponseItem?
            val new = newItem as NotificationsGetResponse.NotificationsResponseItem?

            return lowerBound != null
                    && (old?.isFriendRequestItemOnly ?: false)
                    && new?.notificationItem != null
                    && new.notificationItem!!.date > threshold
        }

        /**
         * The upper bound is passed to the header as its count.
         */
        override fun bindViewHolder(holder: RecyclerView.ViewHolder)
        {
            (holder as HeaderHolder).bind(upperBound)
        }
    }

    private class ViewedHeaderItem : HeaderItem(null, null)
    {
        /**
         * Mirrors NewHeaderItem with a non-strict comparison, so once lowerBound is set each dated
         * notification falls into exactly one section.
         */
        override fun matchesItem2(item: Any?): Boolean
        {
            val it = item as NotificationsGetResponse.NotificationsResponseItem?
            return lowerBound != null
                    && it?.notificationItem != null
                    && it.notificationItem!!.date <= threshold
        }

        override fun matchesChange(oldItem: Any?, newItem: Any?, index: Int, oldItemsCount: Int): Boolean
        {
            val old = oldItem as NotificationsGetResponse.NotificationsResponseItem?
            val new = newItem as NotificationsGetResponse.NotificationsResponseItem?

            val fromFRToNotifications = lowerBound != null
                    && (old?.isFriendRequestItemOnly ?: false)
                    && new?.notificationItem != null
                    && new.notificationItem!!.date <= threshold
            // The second case is the boundary between sections: old date 1005 and new date 990
            // with lowerBound 1000 yield true, so the viewed header goes between them.
            val wasNotificationsWithoutDate = lowerBound != null
                    && old?.notificationItem != null
                    && old.notificationItem!!.date > threshold
                    && new?.notificationItem != null
                    && new.notificationItem!!.date <= threshold

            return fromFRToNotifications || wasNotificationsWithoutDate
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder)
        {
            (holder as HeaderHolder).setTitle(R.string.not_viewed)
        }
    }
}
