/*
 * Reads the register-device answer: true only when response is the integer 1, false for any other
 * number, and VKApiIllegalResponseException when no integer response can be read.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.push

import com.vk.im.api.ApiResponseParser
import com.vk.im.api.exceptions.VKApiIllegalResponseException
import org.json.JSONException
import org.json.JSONObject

/**
 * Whether the server registered the device
 */
object RegisterDeviceResponseParser : ApiResponseParser<Boolean> {
    override fun parseResponse(response: String): Boolean = try {
        JSONObject(response).getInt("response") == 1
    } catch (e: JSONException) {
        throw VKApiIllegalResponseException(e)
    }
}
