/*
 * Holds the single subject a notification shows and carries it through the Serializer stream.
 * serializeTo writes the profile inside a Bundle, because UserProfile goes through putParcelable,
 * and then writes the group, photo, video, image and app as stream parcelables. CREATOR reads them
 * back in exactly that order, so the writer and the reader must change together. isUser and
 * isGroup tell the two owner kinds apart only by which field is set.
 */
package com.vk.dto.notifications

import android.os.Bundle
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import com.renrero.next.data.ApiApplication
import com.vk.core.serialize.Serializer
import com.vk.dto.common.NotificationImage
import com.vk.dto.common.VideoFile
import com.vk.dto.photo.Photo

/**
 * What a notification shows beside its text: a user or a community, resolved by the
 * NotificationsParser from the response's profiles and groups, or a photo, a video, a picture or an
 * app that the notification names itself.
 */
class NotificationEntity(
    val profile: UserProfile?,
    val group: Group?,
    val photo: Photo? = null,
    val video: VideoFile? = null,
    val image: NotificationImage? = null,
    val app: ApiApplication? = null
) : Serializer.StreamParcelableAdapter() {

    val isUser: Boolean
        get() = profile != null

    val isGroup: Boolean
        get() = group != null

    override fun serializeTo(s: Serializer) {
        s.writeBundle(Bundle().apply { putParcelable("profile", profile) })
        s.writeStreamParcelable(group)
        s.writeStreamParcelable(photo)
        s.writeStreamParcelable(video)
        s.writeStreamParcelable(image)
        s.writeStreamParcelable(app)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationEntity> {
            override fun createFromSerializer(s: Serializer): NotificationEntity {
                // When the Bundle is missing, or holds no "profile" because a null profile was
                // written, the profile comes back as null.
                val profile = s.readBundle(UserProfile::class.java.classLoader)?.getParcelable<UserProfile>("profile")
                // The other five values follow in the order serializeTo writes them, and each can
                // come back null.
                return NotificationEntity(profile, s.readStreamParcelable(Group::class.java.classLoader),
                        s.readStreamParcelable(Photo::class.java.classLoader), s.readStreamParcelable(VideoFile::class.java.classLoader),
                        s.readStreamParcelable(NotificationImage::class.java.classLoader), s.readStreamParcelable(ApiApplication::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<NotificationEntity?> = arrayOfNulls(size)
        }
    }
}
