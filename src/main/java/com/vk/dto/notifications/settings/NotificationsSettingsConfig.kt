/*
 * One selectable option within a settings category, parsed from JSON or sent through the
 * Serializer stream. enabled is its only mutable field and is flipped through setEnabled, which
 * the category's selectConfig calls for every config. The stream stores enabled as an int and
 * disabledPushes as a nullable serializable, and CREATOR reads them back in write order.
 */
package com.vk.dto.notifications.settings

import com.vk.core.serialize.Serializer
import org.json.JSONObject

class NotificationsSettingsConfig(
    val id: String,
    val label: String?,
    val description: String?,
    private var enabled: Boolean,
    val disabledPushes: Boolean?
) : Serializer.StreamParcelableAdapter() {
    companion object {
        /**
         * optBoolean gives false for missing keys, so parsed configs get disabledPushes false,
         * never null; null can only arrive through the stream.
         */
        val parser: (JSONObject) -> NotificationsSettingsConfig = {
            NotificationsSettingsConfig(
                id = it.optString("id"),
                label = it.optString("label"),
                description = it.optString("description"),
                enabled = it.optBoolean("is_enabled"),
                disabledPushes = it.optBoolean("disabled_pushes"),
            )
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationsSettingsConfig> {
            override fun createFromSerializer(serializer: Serializer): NotificationsSettingsConfig {
                return NotificationsSettingsConfig(
                    id = serializer.readString()!!,
                    label = serializer.readString(),
                    description = serializer.readString(),
                    enabled = serializer.readInt() == 1,
                    disabledPushes = serializer.readSerializable() as Boolean?,
                )
            }

            override fun newArray(i: Int): Array<NotificationsSettingsConfig?> {
                return arrayOfNulls(i)
            }
        }
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(id)
        serializer.writeString(label)
        serializer.writeString(description)
        // Encodes as 1 or 0 to match the == 1 check in CREATOR.
        serializer.writeInt(if (enabled) 1 else 0)
        serializer.writeSerializable(disabledPushes)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled() = enabled

    /**
     * Equality includes the mutable enabled flag, so selectConfig changes a config's equals and
     * hashCode. Such configs should not stay as keys in hash-based collections across a selection.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as NotificationsSettingsConfig
        if (id != other.id) return false
        if (label != other.label) return false
        if (description != other.description) return false
        if (enabled != other.enabled) return false
        if (disabledPushes != other.disabledPushes) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + enabled.hashCode()
        result = 31 * result + (disabledPushes?.hashCode() ?: 0)
        return result
    }
}
