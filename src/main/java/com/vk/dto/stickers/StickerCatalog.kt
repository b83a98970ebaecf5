package com.vk.dto.stickers

/**
 * The user's sticker packs by id, and the lists the keyboard and the store show: the active packs
 * in their order, the purchased packs switched off, and the promoted packs not yet purchased.
 */
class StickerCatalog {
    val byId = HashMap<Int, StickerStockItem>()
    val active = ArrayList<StickerStockItem>()
    val inactive = ArrayList<StickerStockItem>()
    val promoted = ArrayList<StickerStockItem>()
    val featured = HashMap<Int, StickerStockItem>()
    var updates = 0

    fun add(item: StickerStockItem) {
        byId[item.id] = item
        when {
            item.isPurchased && item.isActive -> active.add(item)
            item.isPurchased -> inactive.add(item)
            item.isPromoted -> promoted.add(item)
            else -> featured[item.id] = item
        }
    }

    /**
     * Puts the new state of a pack in place of the old one in whichever list holds it.
     */
    fun update(item: StickerStockItem) {
        for (list in listOf(active, inactive, promoted)) {
            val i = list.indexOf(item)
            if (i >= 0) list[i] = item
        }
        if (featured.containsKey(item.id)) featured[item.id] = item
        if (byId.containsKey(item.id)) byId[item.id] = item
    }

    fun clear() {
        byId.clear()
        active.clear()
        inactive.clear()
        promoted.clear()
        featured.clear()
    }
}
