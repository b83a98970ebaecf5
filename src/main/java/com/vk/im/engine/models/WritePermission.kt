package com.vk.im.engine.models

/**
 * Whether the own account may write to a dialog
 */
enum class WritePermission {
    ENABLED,
    DISABLED
}
