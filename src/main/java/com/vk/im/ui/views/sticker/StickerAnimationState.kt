package com.vk.im.ui.views.sticker

/**
 * Whether the message list's animated stickers play
 */
enum class StickerAnimationState {
    PLAY,
    PAUSE
}
