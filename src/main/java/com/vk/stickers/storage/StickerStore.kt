package com.vk.stickers.storage

import com.vk.dto.stickers.StickerItem
import io.reactivex.Observable

/**
 * A list of stickers kept on the device and on the server: the favorite or the recent ones.
 */
interface StickerStore {
    fun add(item: StickerItem)

    fun remove(item: StickerItem)

    /** Loads the list kept on the device. */
    fun restore()

    /** Loads the list from the server; [completion] runs once it is in. */
    fun refresh(completion: () -> Unit)

    fun getItems(): List<StickerItem>

    fun observe(): Observable<List<StickerItem>>

    fun dispose()
}
