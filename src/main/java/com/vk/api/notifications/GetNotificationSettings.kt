package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import com.vk.dto.notifications.settings.NotificationSettingsCategory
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
}
