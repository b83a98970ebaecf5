/*
 * Wraps one sticker together with its pack and ref as a list entry of type 1. Equality compares
 * all four fields, and the hash mixes the same fields in declaration order.
 */
package com.vk.stickers.items

import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem

class StickerRecyclerItem(
        val sticker: StickerItem?,
        val stockItemId: Int,
        val pack: StickerStockItem?,
        val ref: String?) : RecyclerItem() {

    companion object {
        const val TYPE = 1
    }

    override val type: Int
        get() = TYPE

    /**
     * The id comes from stockItemId, not from the sticker itself, so every item sharing a
     * stockItemId reports the same id.
     */
    override val id: Int
        get() = stockItemId

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is StickerRecyclerItem)
            return false

        if (sticker != other.sticker)
            return false
        if (stockItemId != other.stockItemId)
            return false
        if (pack != other.pack)
            return false
        if (ref != other.ref)
            return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 before adding the next field, and null fields count as 0; for
        // example, a null sticker, stockItemId 3 and null pack and ref give ((0*31+3)*31+0)*31+0 =
        // 2883.
        var result = sticker?.hashCode() ?: 0
        result = 31 * result + stockItemId
        result = 31 * result + (pack?.hashCode() ?: 0)
        result = 31 * result + (ref?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StickerRecyclerItem(sticker=$sticker, stockItemId=$stockItemId, pack=$pack, ref=$ref)"
    }

}
