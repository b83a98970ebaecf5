package com.vk.pushes

/**
 * The app's [PushBridge], set once at start
 */
object PushBridgeHolder {
    @Volatile
    private var bridge: PushBridge? = null

    @JvmStatic
    fun set(bridge: PushBridge) {
        this.bridge = bridge
    }

    @JvmStatic
    fun get(): PushBridge = bridge ?: throw IllegalStateException("PushBridge is not set")
}
