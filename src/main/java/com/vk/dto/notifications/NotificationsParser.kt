package com.vk.dto.notifications

import android.util.SparseArray
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import com.vk.dto.common.NotificationImage
import com.vk.dto.common.VideoFile
import com.vk.dto.photo.Photo
import org.json.JSONObject

/**
 * Parses the owners a page of notifications names once ("profiles" and "groups" beside its items)
 * and resolves each item's {"type", "object_id"} against them (a photo, video or picture comes whole); finish() drops them.
 */
class NotificationsParser(json: JSONObject) {
    private val profiles = SparseArray<UserProfile>()
    private val groups = SparseArray<Group>()

    init {
        json.optJSONArray("profiles")?.let {
            for (i in 0 until it.length()) it.optJSONObject(i)?.let { p -> UserProfile(p).let { u -> profiles.put(u.uid, u) } }
        }
        json.optJSONArray("groups")?.let {
            for (i in 0 until it.length()) it.optJSONObject(i)?.let { g -> Group(g).let { group -> groups.put(group.id, group) } }
        }
    }

    /** A "user" or "group" entity whose owner the page names, else null. */
    fun entity(json: JSONObject?): NotificationEntity? {
        json ?: return null
        val id = json.optInt("object_id")
        return when (json.optString("type")) {
            "user" -> profiles.get(id)?.let { NotificationEntity(it, null) }
            "group" -> groups.get(Math.abs(id))?.let { NotificationEntity(null, it) }
            "photo" -> json.optJSONObject("object")?.let { NotificationEntity(null, null, photo = Photo(it)) }
            "video" -> json.optJSONObject("object")?.let { NotificationEntity(null, null, video = VideoFile(it)) }
            "image" -> json.optJSONArray("image_object")?.let { NotificationEntity(null, null, image = NotificationImage.parse(it)) }
            else -> null
        }
    }

    fun finish() {
        profiles.clear()
        groups.clear()
    }
}
