package com.vk.webapp.helpers

import com.vk.im.api.exceptions.VKApiExecutionException
import org.json.JSONObject

/**
 * The errors a web app is told of.
 */
object VkAppsErrors {
    /**
     * A failure as the page reads it: an API error with its code and message, or an unknown error of the app
     */
    @JvmStatic
    fun fromThrowable(t: Throwable): JSONObject = if (t is VKApiExecutionException) {
        JSONObject().put("error_type", "api_error").put("error_data", JSONObject().put("error_code", t.code).put("error_msg", t.message))
    } else {
        Client.UNKNOWN_ERROR.toJson()
    }

    /** Errors on the app's side, by the type a web app reads. */
    enum class Client(val code: String) {
        UNKNOWN_ERROR("unknown_error"),
        MISSING_PARAMS("missing_params"),
        INVALID_PARAMS("invalid_params"),
        USER_DENIED("user_denied");

        fun toJson(): JSONObject = JSONObject().put("error_type", "client_error").put("error_data", JSONObject().put("error_reason", code))
    }
}
