package com.vk.im.engine.models

/**
 * State of the engine's link to the server, as the dialog list header shows it
 */
enum class SyncState {
    DISCONNECTED,
    CONNECTING,
    REFRESHING,
    CONNECTED
}
