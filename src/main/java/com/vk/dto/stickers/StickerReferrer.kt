package com.vk.dto.stickers

/**
 * Where a pack was opened from (a suggestion's word, the keyboard ...), sent on with its purchase.
 */
class StickerReferrer private constructor(val value: String) {

    override fun toString() = value

    companion object {
        @JvmStatic
        fun of(value: String) = StickerReferrer(value)
    }
}
