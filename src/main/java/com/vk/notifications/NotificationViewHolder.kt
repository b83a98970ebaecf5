/*
 * Wraps a NotificationView as a RecyclerView row.
 */
package com.vk.notifications

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.dto.notifications.NotificationItem

/** A notifications list's row: one NotificationView, acting on the list through actions. */
class NotificationViewHolder(actions: NotificationsAdapterActions, context: Context) :
        RecyclerView.ViewHolder(NotificationView(actions, context).apply {
            /**
             * The row is as wide as the list, and its height follows the view's content.
             */
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {

    // The cast holds because itemView is always the NotificationView made in the constructor.
    fun bind(item: NotificationItem) {
        (itemView as NotificationView).item = item
    }
}
