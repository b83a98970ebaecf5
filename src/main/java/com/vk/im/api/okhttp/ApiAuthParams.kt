package com.vk.im.api.okhttp

/**
 * How a call is signed: over https only, and with the secret of the session if it has one
 */
data class ApiAuthParams(
    val forceHttps: Boolean = false,
    val secret: String? = null
)
