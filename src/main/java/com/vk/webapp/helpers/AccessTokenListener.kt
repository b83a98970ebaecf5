package com.vk.webapp.helpers

/**
 * Told how an OAuth page ended: with the token, or with the error that its redirect or its load gave.
 */
interface AccessTokenListener {
    fun onAccessToken(token: String)

    fun onError(errorDescription: String?, error: String? = null, reason: String? = null)
}
