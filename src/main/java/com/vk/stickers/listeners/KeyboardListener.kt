package com.vk.stickers.listeners

import com.vk.dto.stickers.StickerStockItem

/**
 * What the stickers keyboard's rows report: a sticker tapped (with its pack, where the row has
 * one, and where it was picked from) and a pack's buy button.
 */
interface KeyboardListener {
    fun onStickerClick(stickerId: Int, pack: StickerStockItem?, ref: String?)

    fun onPackButtonClick(pack: StickerStockItem?)
}
