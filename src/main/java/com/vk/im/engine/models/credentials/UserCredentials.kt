package com.vk.im.engine.models.credentials

/**
 * The signed-in user the engine works for: the user's id, access token and device token
 */
data class UserCredentials(
    val userId: Int,
    val accessToken: String,
    val deviceToken: String
) {
    val isValid: Boolean get() = userId != 0 && accessToken.isNotEmpty()

    /** The signed-in user as a peer */
    val peerId: Long get() = userId.toLong()
}
