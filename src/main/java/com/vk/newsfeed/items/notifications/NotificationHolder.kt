package com.vk.newsfeed.items.notifications

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.renrero.next.R
import com.renrero.next.data.UserNotification
import com.vk.common.view.UserNotificationView

/**
 * A banner the server puts above the feed (a user notification): its picture, title and text;
 * its close icon hides it on the server.
 */
class NotificationHolder(parent: ViewGroup) : RecyclerView.ViewHolder(UserNotificationView(parent.context)) {

    fun bind(notification: UserNotification?) {
        (itemView as UserNotificationView).notification = notification
    }

    companion object Factory {
        /** Every banner has the same row; its layout's id keeps its type apart from the feed's other rows. */
        fun getViewType(notification: UserNotification?): Int = R.layout.view_user_notification

        fun create(parent: ViewGroup, viewType: Int): NotificationHolder = NotificationHolder(parent)
    }
}
