package com.vk.im.engine.reporters

/**
 * Why the sending of messages was stopped
 */
enum class CancelReason {
    ATTACH_CANCEL
}
