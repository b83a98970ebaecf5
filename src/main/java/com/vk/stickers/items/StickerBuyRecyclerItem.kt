/*
 * Wraps a sticker pack as the purchase-header list entry of type 2. Both equality and hashing
 * depend only on the pack.
 */
package com.vk.stickers.items

import com.vk.dto.stickers.StickerStockItem

class StickerBuyRecyclerItem(val pack: StickerStockItem?) : RecyclerItem() {

    companion object {
        const val TYPE = 2
    }

    override val type: Int
        get() = TYPE

    /**
     * Throws when the pack is null.
     */
    override val id: Int
        get() = pack!!.id

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is StickerBuyRecyclerItem)
            return false

        if (pack != other.pack)
            return false

        return true
    }

    override fun hashCode(): Int {
        // A null pack hashes to 0, which is consistent with equals treating two null packs as
        // equal.
        return pack?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "StickerBuyRecyclerItem(pack=$pack)"
    }

}
