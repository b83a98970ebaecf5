package com.vk.notifications

import com.vk.dto.notifications.NotificationItem
import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem
import com.vk.lists.ListUtils
import com.vk.lists.ObservableList

/**
 * The rows of the notifications list, kept by the presenter and shown by NotificationsAdapter2:
 * the friend requests' row, the notifications, and the empty list's placeholder row.
 */
class NotificationsDataSet : ObservableList<NotificationsResponseItem>() {

    val size: Int
        get() = size()

    fun findMatching(predicate: ListUtils.Predicate<NotificationsResponseItem>): NotificationsResponseItem? = findItem(predicate)

    fun removeNotification(item: NotificationItem) = removeItem(sameNotification(item))

    fun addNotification(item: NotificationItem) = add(NotificationsResponseItem.fromNotificationItem(item))

    /** Shows the notification again, as it is now. */
    fun updateItem(item: NotificationItem) = replaceItem(sameNotification(item), NotificationsResponseItem.fromNotificationItem(item))

    fun prependAll(list: List<NotificationsResponseItem>?) = list?.let { addAllFirst(it) }

    fun appendAll(list: List<NotificationsResponseItem>?) = list?.let { addAll(it) }

    fun removeMatching(predicate: ListUtils.Predicate2<NotificationsResponseItem>) {
        while (findItem(predicate) != null) removeItem(predicate)
    }

    /** Puts the newest page over the list: the notifications it holds again leave their old places. */
    fun replaceAll(list: List<NotificationsResponseItem>) {
        for (fresh in list) fresh.notificationItem?.let { removeNotification(it) }
        addAllFirst(list)
    }

    private fun sameNotification(item: NotificationItem) =
            ListUtils.Predicate2<NotificationsResponseItem> { it?.notificationItem?.isSameItem(item) == true }

    /** The rows a fresh page brings anew: the friend requests' row and the placeholder. */
    object ClearPredicate : ListUtils.Predicate<NotificationsResponseItem> {
        override fun test(item: NotificationsResponseItem?) = item != null && !item.isNotificationItemOnly
    }
}
