/*
 * Wraps a section title as a list entry of type 0, with its id taken from stickerId. Equality and
 * hashing both use the title and stickerId.
 */
package com.vk.stickers.items

class StickerHeaderRecyclerItem(val title: String?, val stickerId: Int) : RecyclerItem() {

    companion object {
        const val TYPE = 0
    }

    override val type: Int
        get() = TYPE

    override val id: Int
        get() = stickerId

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is StickerHeaderRecyclerItem)
            return false

        if (title != other.title)
            return false
        if (stickerId != other.stickerId)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        // Combines the two fields with multiplier 31; for example, a null title with stickerId 5
        // gives 31*0+5 = 5.
        result = 31 * result + stickerId
        return result
    }

    override fun toString(): String {
        return "StickerHeaderRecyclerItem(title=$title, stickerId=$stickerId)"
    }

}
