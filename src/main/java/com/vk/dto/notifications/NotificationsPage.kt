package com.vk.dto.notifications

/** A page of the notifications alone (the friend requests' row left out), with the cursor of the next page. */
class NotificationsPage(response: NotificationsGetResponse) {
    val items: ArrayList<NotificationItem> = response.items.mapNotNullTo(ArrayList()) { it.notificationItem }
    val nextFrom: String? = response.nextFrom
}
