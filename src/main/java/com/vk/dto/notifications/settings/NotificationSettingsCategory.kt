/*
 * Describes one notification-settings category, built from server JSON through parser or from the
 * Serializer stream through CREATOR. serializeTo writes the eight fields in the same order CREATOR
 * reads them. Mutable state is description, pushValue and the enabled flag of each config in
 * settings. selectConfig enables configs whose id matches the chosen one, and enabledSetting
 * reports the first enabled config. The isPush helpers read pushKey and pushValue as strings such
 * as "on" and "off".
 */
package com.vk.dto.notifications.settings

import com.vk.core.extensions.hashList
import com.vk.core.extensions.listsEqual
import com.vk.core.serialize.Serializer
import org.json.JSONObject

class NotificationSettingsCategory(
    val id: String,
    val label: String?,
    var description: String?,
    val iconType: String?,
    val iconUrl: String?,
    val pushKey: String?,
    private var pushValue: String?,
    val settings: ArrayList<NotificationsSettingsConfig>?,
) : Serializer.StreamParcelableAdapter() {
    companion object {
        /**
         * optString returns an empty string for missing keys, so every string field comes out
         * non-null from JSON. settings is null only when the "settings" array is absent.
         */
        val parser: (JSONObject) -> NotificationSettingsCategory = {
            NotificationSettingsCategory(
                id = it.optString("id"),
                label = it.optString("label"),
                description = it.optString("description"),
                iconType = it.optString("icon_type"),
                iconUrl = it.optString("icon_url"),
                pushKey = it.optString("push_key"),
                pushValue = it.optString("push_value"),
                settings = it.optJSONArray("settings")?.let { array ->
                    ArrayList<NotificationsSettingsConfig>(array.length()).apply {
                        for (i in 0 until array.length()) {
                            val item = array.optJSONObject(i)
                            // Entries that are not objects are skipped, so the list can be shorter
                            // than the JSON array.
                            if (item != null) {
                                add(NotificationsSettingsConfig.parser(item))
                            }
                        }
                    }
                }
            )
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationSettingsCategory> {
            // id is forced non-null with !!, so a stream with a null id throws; the remaining
            // fields may be null.
            override fun createFromSerializer(serializer: Serializer): NotificationSettingsCategory {
                return NotificationSettingsCategory(
                    id = serializer.readString()!!,
                    label = serializer.readString(),
                    description = serializer.readString(),
                    iconType = serializer.readString(),
                    iconUrl = serializer.readString(),
                    pushKey = serializer.readString(),
                    pushValue = serializer.readString(),
                    settings = serializer.readArrayList(NotificationsSettingsConfig.CREATOR),
                )
            }

            override fun newArray(i: Int): Array<NotificationSettingsCategory?> {
                return arrayOfNulls(i)
            }
        }
    }

    /**
     * Shallow copy: the new category shares the same settings list and config objects, so
     * selectConfig on either one changes both. pushValue and description can still be changed
     * independently.
     */
    fun copy(): NotificationSettingsCategory = NotificationSettingsCategory(
    id = id,
    label = label,
    description = description,
    iconType = iconType,
    iconUrl = iconUrl,
    pushKey = pushKey,
    pushValue = pushValue,
    settings = settings
)

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(id)
        serializer.writeString(label)
        serializer.writeString(description)
        serializer.writeString(iconType)
        serializer.writeString(iconUrl)
        serializer.writeString(pushKey)
        serializer.writeString(pushValue)
        serializer.writeList(settings)
    }

    /**
     * Enables every config whose id equals config.id and disables the rest. For example, with
     * configs a, b and c, selecting b leaves only b enabled. A null settings list is left
     * untouched, and duplicate ids are all enabled.
     */
    fun selectConfig(config: NotificationsSettingsConfig) {
        settings?.let {
            for (i in it.indices) {
                it[i].setEnabled(it[i].id == config.id)
            }
        }
    }

    /**
     * First enabled config in list order; null if none is enabled or settings is null.
     */
    val enabledSetting get() = settings?.find { it.isEnabled() }

    fun setPushValue(pushValue: String?) {
        this.pushValue = pushValue
    }

    /**
     * True for a non-empty iconUrl, or for the icon type "custom" even without a URL.
     */
    fun isIconReplaceable() = !iconUrl.isNullOrEmpty() || iconType == "custom"

    // True when both the push key and the push value are set.
    fun isPushEmpty(): Boolean {
        return !pushKey.isNullOrBlank() && !pushValue.isNullOrBlank()
    }

    /**
     * Only the exact value "off" counts; a null pushValue gives false.
     */
    fun isPushOff() = pushValue?.let { it == "off" } ?: false

    /**
     * True whenever isPushEmpty holds, whatever pushValue says; otherwise true only for the exact
     * value "on".
     */
    fun isPushOn() = isPushEmpty() || pushValue == "on"

    /**
     * False for both a null and an empty settings list.
     */
    fun hasSettings() = (settings?.size ?: 0) > 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as NotificationSettingsCategory
        if (id != other.id) return false
        if (label != other.label) return false
        if (description != other.description) return false
        if (iconType != other.iconType) return false
        if (iconUrl != other.iconUrl) return false
        if (pushKey != other.pushKey) return false
        if (pushValue != other.pushValue) return false
        // Settings are compared with listsEqual, and hashCode uses hashList, so equal categories
        // hash alike.
        if (!listsEqual(settings, other.settings)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (iconType?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (pushKey?.hashCode() ?: 0)
        result = 31 * result + (pushValue?.hashCode() ?: 0)
        result = 31 * result + hashList(settings)
        return result
    }
}
