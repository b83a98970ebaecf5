/*
 * Keeps recently used stickers as a most-recent-first list of at most 32, flowing through subject
 * into items and into the cache in the same way as the favorites store. Unlike that store, add and
 * remove only change the local list and cache and send no request.
 */
package com.vk.stickers.storage

import com.vk.common.cache.CacheStorage
import com.vk.core.util.RxErrors
import com.vk.dto.stickers.StickerItem
import com.renrero.next.api.store2.GetRecentStickers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class RecentStickerStore() : StickerStore {
    private val maxSize: Int
    private val subject = PublishSubject.create<List<StickerItem>>()
    private var items: List<StickerItem> = arrayListOf()
    private val disposables = CompositeDisposable()

    init {
        this.maxSize = 32
        this.disposables.add(
            subject.subscribe(Consumer { items = it })
        )
    }

    override fun add(item: StickerItem) {
        updateRecent(item, isRemove = false)
    }

    override fun remove(item: StickerItem) {
        updateRecent(item, isRemove = true)
    }

    /**
     * The item is removed before branching, so re-adding moves it to the front. For example, with
     * 32 items, re-adding the one at index 10 removes it and inserts it at 0, leaving 32, so the
     * loop drops nothing.
     */
    private fun updateRecent(item: StickerItem, isRemove: Boolean) {
        val stickers = arrayListOf<StickerItem>()
        stickers.addAll(items)
        stickers.remove(item)
        if (!isRemove) {
            stickers.add(0, item)
            while (stickers.size > maxSize) {
                stickers.remove(stickers.last())
            }
        }
        subject.onNext(stickers)
        persistRecent(stickers)
    }

    override fun restore() {
        CacheStorage.load<StickerItem>("stickers_recent_list_v1").subscribe(
            Consumer { subject.onNext(it) }
        )
    }

    private fun persistRecent(list: List<StickerItem>) {
        CacheStorage.save("stickers_recent_list_v1", list)
    }

    /**
     * Whatever the server returns replaces the local list and is cached, and completion runs only
     * on success.
     */
    override fun refresh(completion: () -> Unit) {
        val store = GetRecentStickers()
        disposables.add(
            store.observe().subscribe(Consumer {
                subject.onNext(it)
                persistRecent(it)
                completion()
            }, RxErrors.logError())
        )
    }

    override fun getItems(): List<StickerItem> {
        return items
    }

    override fun observe(): Observable<List<StickerItem>> {
        return subject
    }

    override fun dispose() {
        disposables.dispose()
    }
}
