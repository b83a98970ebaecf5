package com.vk.webapp.helpers

/**
 * The errors a web app is told of.
 */
object VkAppsErrors {
    /** Errors on the app's side, by the type a web app reads. */
    enum class Client(val code: String) {
        UNKNOWN_ERROR("unknown_error"),
        MISSING_PARAMS("missing_params"),
        INVALID_PARAMS("invalid_params"),
        USER_DENIED("user_denied")
    }
}
