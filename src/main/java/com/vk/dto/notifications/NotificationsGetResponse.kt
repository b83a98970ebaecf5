/*
 * Holds a notifications response and moves it through the app's Serializer stream. serializeTo
 * writes the four nullable counters and times as serializables and then the items list, and
 * CREATOR reads them back in the same order, so the two must change together. Each item wraps an
 * optional notification, friend-requests item and flag, which are also written and read in a fixed
 * order. The is…Only properties tell whether exactly one of the three is set.
 */
package com.vk.dto.notifications

import com.vk.core.serialize.Serializer

class NotificationsGetResponse(
    val totalCount: Int?,
    val unviewedCount: Int?,
    val serverTime: Int?,
    val lastViewed: Int?,
    val items: ArrayList<NotificationsResponseItem>,
    val nextFrom: String?
) : Serializer.StreamParcelableAdapter() {
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationsGetResponse> {
            // Reads fields strictly in the order serializeTo writes them. The items list is forced
            // non-null with !!, so a stream holding a null list throws here.
            override fun createFromSerializer(serializer: Serializer): NotificationsGetResponse {
                return NotificationsGetResponse(
                    totalCount = serializer.readSerializable() as Int?,
                    unviewedCount = serializer.readSerializable() as Int?,
                    serverTime = serializer.readSerializable() as Int?,
                    lastViewed = serializer.readSerializable() as Int?,
                    items = serializer.readArrayList(NotificationsResponseItem.CREATOR)!!,
                    nextFrom = null
                )
            }

            override fun newArray(i: Int): Array<NotificationsGetResponse?> {
                return arrayOfNulls(i)
            }
        }
    }

    // nextFrom is not written; it is null after deserialization.
    override fun serializeTo(serializer: Serializer) {
        serializer.writeSerializable(totalCount)
        serializer.writeSerializable(unviewedCount)
        serializer.writeSerializable(serverTime)
        serializer.writeSerializable(lastViewed)
        // The list goes last because CREATOR reads it after the four serializables.
        serializer.writeList(items)
    }

    override fun toString(): String {
        return "NotificationsGetResponse(serverTime=$serverTime, lastViewed=$lastViewed, items=$items)"
    }

    /**
     * Holds a notification, a friend-requests item or a flag.
     */
    class NotificationsResponseItem(
        val notificationItem: NotificationItem?,
        val friendRequestsItem: FriendRequestsItem?,
        private val flag: Boolean?
    ) : Serializer.StreamParcelableAdapter() {
        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<NotificationsResponseItem> {
                // Reads the notification, then the friend-requests item, then the flag, mirroring
                // serializeTo; each nested read gets its own class's loader.
                override fun createFromSerializer(serializer: Serializer): NotificationsResponseItem {
                    return NotificationsResponseItem(
                        notificationItem = serializer.readStreamParcelable(NotificationItem::class.java.classLoader),
                        friendRequestsItem = serializer.readStreamParcelable(FriendRequestsItem::class.java.classLoader),
                        flag = serializer.readSerializable() as Boolean?
                    )
                }

                override fun newArray(i: Int): Array<NotificationsResponseItem?> {
                    return arrayOfNulls(i)
                }
            }

            /**
             * Builds an item with only the notification set, so isNotificationItemOnly is true for
             * it.
             */
            fun fromNotificationItem(item: NotificationItem): NotificationsResponseItem {
                return NotificationsResponseItem(item, null, null)
            }
        }

        override fun serializeTo(serializer: Serializer) {
            serializer.writeStreamParcelable(notificationItem)
            serializer.writeStreamParcelable(friendRequestsItem)
            serializer.writeSerializable(flag)
        }

        /**
         * Each …Only property needs the other two fields to be null; an item with two or three
         * fields set, or with none, returns false from all three.
         */
        val isNotificationItemOnly: Boolean get() {
            return notificationItem != null && friendRequestsItem == null && flag == null
        }

        val isFriendRequestItemOnly: Boolean get() {
            return notificationItem == null && friendRequestsItem != null && flag == null
        }

        val isFlagOnly: Boolean get() {
            return notificationItem == null && friendRequestsItem == null && flag != null
        }

        /**
         * Compares all three fields, including flag, by their own equals; two separately built
         * items with equal contents are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as NotificationsResponseItem
            if (notificationItem != other.notificationItem) return false
            if (friendRequestsItem != other.friendRequestsItem) return false
            if (flag != other.flag) return false
            return true
        }

        /**
         * Combines the three hashes with multiplier 31, mapping null to 0, so items that are equal
         * hash alike.
         */
        override fun hashCode(): Int {
            var result = notificationItem?.hashCode() ?: 0
            result = 31 * result + (friendRequestsItem?.hashCode() ?: 0)
            result = 31 * result + (flag?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "NotificationsResponseItem(notificationItem=$notificationItem, friendRequestsItem=$friendRequestsItem)"
        }
    }
}
