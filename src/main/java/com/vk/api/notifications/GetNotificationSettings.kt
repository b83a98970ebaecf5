package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.dto.notifications.settings.NotificationSettingsSection
import com.vk.dto.notifications.settings.NotificationSettingsSectionParser
import org.json.JSONObject

class GetNotificationSettings(deviceId: String, categoryId: String) :
    ApiRequest<NotificationSettingsCategory>("notifications.getSettings") {
    init {
        putParam("device_id", deviceId)
        putParam("category_id", categoryId)
    }

    /**
     * A missing or non-object "response" field throws a NullPointerException through !! instead of
     * returning null.
     */
    override fun parseResponse(response: JSONObject) =
        response.optJSONObject("response")?.let { NotificationSettingsCategory.parser(it) }!!

    /** The whole settings page: its sections, each with its categories. */
    class SubscriptionsResponse(val sections: List<NotificationSettingsSection>)

    /** notifications.getSettings without a category: every section of the settings page. */
    class All(deviceId: String) : ApiRequest<SubscriptionsResponse>("notifications.getSettings") {
        init {
            putParam("device_id", deviceId)
        }

        override fun parseResponse(response: JSONObject): SubscriptionsResponse {
            val array = response.getJSONObject("response").optJSONArray("sections")
            return SubscriptionsResponse((0 until (array?.length() ?: 0)).map { NotificationSettingsSectionParser(array!!.getJSONObject(it)) })
        }
    }

    companion object {
        /** The settings screen asks for the whole page by the device alone. */
        operator fun invoke(deviceId: String) = All(deviceId)
    }
}
