package com.vk.core.utils

import com.vk.dto.stickers.StickerStockItem
import com.vk.stickers.bridge.StickerFeatures

object StockItemsUtils {
    /**
     * Hands the packs a store page loaded to the billing, as the sticker store does with its own,
     * to match them with the purchases of the billing service.
     */
    @JvmStatic
    fun process(items: List<StickerStockItem>) {
        StickerFeatures.get().billing().handleProducts(items)
    }
}
