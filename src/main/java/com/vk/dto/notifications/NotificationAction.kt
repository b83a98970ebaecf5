package com.vk.dto.notifications

import org.json.JSONObject

/**
 * What a notification or one of its buttons does when tapped: its type ("open_url", "hide",
 * "money_transfer_accept", ...), the address it opens and the data it acts on (such as the transfer).
 */
class NotificationAction(val json: JSONObject) {
    val type: String? = json.optString("type", null)
    val url: String? = json.optString("url", null)
    val payload: JSONObject? = json.optJSONObject("payload")
}

/** A button of a notification (or of its menu): its label, whether it is the main one, and its action. */
class NotificationButton(val json: JSONObject) {
    val text: String? = json.optString("label", null)
    val isPrimary: Boolean = json.optString("style") == "primary"
    val action: NotificationAction? = json.optJSONObject("action")?.let(::NotificationAction)

    companion object {
        fun parseList(json: JSONObject, key: String): ArrayList<NotificationButton>? =
            json.optJSONArray(key)?.let { a -> (0 until a.length()).mapNotNullTo(ArrayList()) { a.optJSONObject(it)?.let(::NotificationButton) } }
    }
}
