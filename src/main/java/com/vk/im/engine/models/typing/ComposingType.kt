package com.vk.im.engine.models.typing

/**
 * What a member is composing: a text or a voice message
 */
enum class ComposingType {
    TEXT,
    AUDIO
}
