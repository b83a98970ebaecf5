/*
 * Turns a JSON section into a NotificationSettingsSection, parsing each entry of "items" in order
 * with the category parser. categories stays null when that array is absent.
 */
package com.vk.dto.notifications.settings

import org.json.JSONObject

internal object NotificationSettingsSectionParser : (JSONObject) -> NotificationSettingsSection {
    override fun invoke(jo: JSONObject): NotificationSettingsSection {
        return NotificationSettingsSection(
            id = jo.optString("id"),
            sectionTitle = jo.optString("section_title"),
            categories = jo.optJSONArray("items")?.let { array ->
                Array(array.length()) {
                    NotificationSettingsCategory.parser(array.optJSONObject(it))
                }
            }
        )
    }
}
