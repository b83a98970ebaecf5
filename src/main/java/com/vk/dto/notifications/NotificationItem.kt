package com.vk.dto.notifications

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * One notification: its icon (a type or an address), its header, text and footer (each may hold
 * "{date}"), and the user or community it is about (mainItem) with what it concerns
 * (additionalItem).
 */
class NotificationItem(
    val id: String?,
    val date: Int,
    val iconType: String?,
    val iconUrl: String?,
    val title: String?,
    val text: String?,
    val footer: String?,
    val mainItem: NotificationEntity?,
    val additionalItem: NotificationEntity?
) : Serializer.StreamParcelableAdapter() {

    val isIconUrl: Boolean
        get() = !iconUrl.isNullOrEmpty()

    override fun serializeTo(s: Serializer) {
        s.writeString(id)
        s.writeInt(date)
        s.writeString(iconType)
        s.writeString(iconUrl)
        s.writeString(title)
        s.writeString(text)
        s.writeString(footer)
        s.writeStreamParcelable(mainItem)
        s.writeStreamParcelable(additionalItem)
    }

    override fun toString(): String = "NotificationItem(id=$id, title=$title)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationItem> {
            override fun createFromSerializer(s: Serializer): NotificationItem {
                val loader = NotificationEntity::class.java.classLoader
                return NotificationItem(s.readString(), s.readInt(), s.readString(), s.readString(), s.readString(), s.readString(),
                        s.readString(), s.readStreamParcelable(loader), s.readStreamParcelable(loader))
            }

            override fun newArray(size: Int): Array<NotificationItem?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun parse(json: JSONObject, parser: NotificationsParser): NotificationItem {
            return NotificationItem(json.optString("id", null), json.optInt("date"), json.optString("icon_type", null),
                    json.optString("icon_url", null), json.optString("header", null), json.optString("text", null),
                    json.optString("footer", null), parser.entity(json.optJSONObject("main_item")),
                    parser.entity(json.optJSONObject("additional_item")))
        }
    }
}
