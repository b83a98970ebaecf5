package com.vk.dto.notifications

import android.os.Bundle
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import com.vk.core.serialize.Serializer

/**
 * What a notification shows beside its text: a user or a community, resolved by the
 * NotificationsParser from the response's profiles and groups.
 */
class NotificationEntity(val profile: UserProfile?, val group: Group?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeBundle(Bundle().apply { putParcelable("profile", profile) })
        s.writeStreamParcelable(group)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationEntity> {
            override fun createFromSerializer(s: Serializer): NotificationEntity {
                val profile = s.readBundle(UserProfile::class.java.classLoader)?.getParcelable<UserProfile>("profile")
                return NotificationEntity(profile, s.readStreamParcelable(Group::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<NotificationEntity?> = arrayOfNulls(size)
        }
    }
}
