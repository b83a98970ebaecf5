package com.vk.pushes

/**
 * What the push code asks of the app: its account, its engine and the device's token of the push service
 */
interface PushBridge {

    fun trackPushOpened(type: String, stat: String, error: String?, toId: String)

    fun isAuthorized(): Boolean

    fun isCurrentUser(userId: Int): Boolean

    fun getAccessToken(): String

    fun getSecret(): String

    fun getUserId(): Int

    fun isImEngineActive(): Boolean

    /**
     * The push service's token of this device; empty while it has none
     */
    fun getFcmToken(): String

    fun deleteFcmToken()
}
