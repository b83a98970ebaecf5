package com.vk.dto.notifications

import android.content.Context
import com.vk.core.serialize.Serializer
import org.json.JSONArray
import org.json.JSONObject

/**
 * One notification: its icon (a type or an address), its header, text and footer (each may hold
 * "{date}"), the user or community it is about (mainItem) with what it concerns
 * (additionalItem), the pictures it shows, its action, buttons and menu. Once acted on (a transfer
 * accepted or declined), its completed action (status) shows in place of the buttons.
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
    val additionalItem: NotificationEntity?,
    val attachments: ArrayList<NotificationEntity>? = null,
    val action: NotificationAction? = null,
    val buttons: ArrayList<NotificationButton>? = null,
    val settingsButton: NotificationButton? = null,
    val menuButtons: ArrayList<NotificationButton>? = null
) : Serializer.StreamParcelableAdapter() {

    /** The status that replaces the buttons once the notification was acted on. */
    var completedAction: Status? = null

    /** The formatted texts, made once (NotificationView). */
    var cachedTitle: CharSequence? = null
    var cachedBody: CharSequence? = null
    var cachedFormattedBody: CharSequence? = null

    /** Whether the text shows with its formatting: set once the user tapped the text's first link. */
    var isFormatted: Boolean = false
        private set

    val isIconUrl: Boolean
        get() = !iconUrl.isNullOrEmpty()

    /** A money transfer's notification: its action carries the transfer. */
    val isPayment: Boolean
        get() = action?.type == "money_transfer"

    fun isSameItem(other: NotificationItem?): Boolean = other != null && id == other.id

    fun markClicked(clicked: Boolean) {
        isFormatted = clicked
    }

    fun setExpanded(expanded: Boolean) = markClicked(expanded)

    fun setStatus(status: Status) {
        completedAction = status
    }

    /** What became of a notification's action: an icon and a line of text. */
    class Status(val icon: Int?, private val textRes: Int) {
        fun getText(context: Context): CharSequence = context.getString(textRes)
    }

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
        s.writeString(action?.json?.toString())
        s.writeString(buttons?.let { JSONArray(it.map { b -> b.json }).toString() })
    }

    override fun toString(): String = "NotificationItem(id=$id, title=$title)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationItem> {
            override fun createFromSerializer(s: Serializer): NotificationItem {
                val loader = NotificationEntity::class.java.classLoader
                return NotificationItem(s.readString(), s.readInt(), s.readString(), s.readString(), s.readString(), s.readString(),
                        s.readString(), s.readStreamParcelable(loader), s.readStreamParcelable(loader), null,
                        s.readString()?.let { NotificationAction(JSONObject(it)) },
                        s.readString()?.let { NotificationButton.parseList(JSONObject().put("b", JSONArray(it)), "b") })
            }

            override fun newArray(size: Int): Array<NotificationItem?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun parse(json: JSONObject, parser: NotificationsParser): NotificationItem {
            val attachments = json.optJSONArray("attachments")?.let { a ->
                (0 until a.length()).mapNotNullTo(ArrayList()) { parser.entity(a.optJSONObject(it)) }
            }
            return NotificationItem(json.optString("id", null), json.optInt("date"), json.optString("icon_type", null),
                    json.optString("icon_url", null), json.optString("header", null), json.optString("text", null),
                    json.optString("footer", null), parser.entity(json.optJSONObject("main_item")),
                    parser.entity(json.optJSONObject("additional_item")), attachments,
                    json.optJSONObject("action")?.let(::NotificationAction), NotificationButton.parseList(json, "buttons"),
                    json.optJSONObject("settings_button")?.let(::NotificationButton), NotificationButton.parseList(json, "menu_buttons"))
        }
    }
}
