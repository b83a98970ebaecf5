package com.vk.im.engine.models

/**
 * Tells where a sticker was sent from
 */
interface ReferrerProvider {
    fun referrer(): String

    /**
     * Sent from the chat's own sticker keyboard
     */
    object Default : ReferrerProvider {
        override fun referrer() = "keyboard"
    }
}
