package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Chooses one of a notification category's options (notifications.setSettings) for this device. */
class SetNotificationSettingsRequest(deviceId: String, categoryId: String, settingId: String) :
    ApiRequest<Boolean>("notifications.setSettings") {
    init {
        putParam("device_id", deviceId)
        putParam("category_id", categoryId)
        putParam("setting_id", settingId)
    }

    override fun parseResponse(response: JSONObject) = response.optInt("response") == 1
}
