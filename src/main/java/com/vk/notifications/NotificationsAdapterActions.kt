package com.vk.notifications

import com.vk.dto.notifications.NotificationItem
import com.vk.lists.BaseListAdapter

/**
 * What a notification's row may do to the list that shows it: drop the notification, show it
 * changed, add one, or show the empty list's picture under the friend requests.
 */
interface NotificationsAdapterActions {
    fun removeItem(item: NotificationItem) {}

    fun updateItem(item: NotificationItem) {}

    fun removeNotification(item: NotificationItem) = removeItem(item)

    fun addNotification(item: NotificationItem) {}

    fun addPlaceholder() {}
}

/** The list's actions under the name the notification's view gives them. */
typealias TrackActionsModel = NotificationsAdapterActions

/** The notifications lists' name for an adapter's item at a position (null past the end). */
internal fun <T> BaseListAdapter<T, *>.getItemAt(position: Int): T = getItem(position)
