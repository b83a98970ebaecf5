package com.vk.stickers.items

/**
 * One row of the sticker lists: its view type, and the id of the sticker or pack it shows.
 */
abstract class RecyclerItem {
    abstract val type: Int

    open val id: Int
        get() = 0
}
