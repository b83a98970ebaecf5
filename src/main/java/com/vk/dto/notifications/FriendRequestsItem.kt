package com.vk.dto.notifications

import android.os.Bundle
import com.renrero.next.UserProfile
import com.vk.core.serialize.Serializer

/** The friend requests' row at the top of the notifications: the latest sender and how many wait (and are unread). */
class FriendRequestsItem(val profile: UserProfile?, val count: Int, val countUnread: Int) : Serializer.StreamParcelableAdapter() {

    /** All the requests that wait, the latest sender's among them. */
    val totalCount: Int
        get() = count

    /** No request is unread. */
    val isViewed: Boolean
        get() = countUnread == 0

    override fun serializeTo(s: Serializer) {
        s.writeBundle(Bundle().apply { putParcelable("profile", profile) })
        s.writeInt(count)
        s.writeInt(countUnread)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<FriendRequestsItem> {
            override fun createFromSerializer(s: Serializer): FriendRequestsItem {
                val profile = s.readBundle(UserProfile::class.java.classLoader)?.getParcelable<UserProfile>("profile")
                return FriendRequestsItem(profile, s.readInt(), s.readInt())
            }

            override fun newArray(size: Int): Array<FriendRequestsItem?> = arrayOfNulls(size)
        }
    }
}
