/*
 * Keeps the user's favorite stickers as a most-recent-first list capped at maxSize, changed
 * locally at once and also sent to the server. Every new list is pushed into subject, and the
 * subscription made in init copies it into items, so getItems and observers see the same latest
 * list. Lists come from local add and remove, from the cache on restore, or from the server on
 * refresh. Add, remove and refresh also write the list to the cache; restore only reads it.
 */
package com.vk.stickers.storage

import com.vk.common.cache.CacheStorage
import com.vk.core.util.RxErrors
import com.vk.dto.stickers.StickerItem
import com.renrero.next.api.store2.AddStickersToFavorite
import com.renrero.next.api.store2.GetFavoriteStickers
import com.renrero.next.api.store2.RemoveStickersFromFavorite
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class FavoriteStickerStore() : StickerStore {
    private val maxSize: Int
    /**
     * A PublishSubject replays nothing, so a new observer gets no list until the next emission;
     * getItems supplies the current one.
     */
    private val subject = PublishSubject.create<List<StickerItem>>()
    private var items: List<StickerItem> = arrayListOf()
    private val disposables = CompositeDisposable()

    init {
        this.maxSize = 20
        this.disposables.add(
            this.subject.subscribe(Consumer { items = it })
        )
    }

    /**
     * The local list changes before the request is sent, so a failed request is only logged and
     * the list keeps the change.
     */
    override fun add(item: StickerItem) {
        updateFavorites(item, isRemove = false)
        disposables.add(
            AddStickersToFavorite(item.id).setCallMethod(null).observe()
                .subscribe(Consumer<Any?> { }, RxErrors.logError())
        )
    }

    override fun remove(item: StickerItem) {
        updateFavorites(item, isRemove = true)
        disposables.add(
            RemoveStickersFromFavorite(item.id).setCallMethod(null).observe()
                .subscribe(Consumer<Any?> { }, RxErrors.logError())
        )
    }

    /**
     * Builds a fresh list instead of mutating items, so the list already emitted is not changed
     * afterwards. For example, with 20 items, adding a new sticker puts it at index 0 and the loop
     * drops the last item, keeping 20; adding one already present moves it to the front without
     * growing the list.
     */
    private fun updateFavorites(item: StickerItem, isRemove: Boolean) {
        val stickers = arrayListOf<StickerItem>()
        stickers.addAll(items)
        if (isRemove) {
            stickers.remove(item)
        } else {
            stickers.remove(item)
            stickers.add(0, item)
            while (stickers.size > maxSize) {
                stickers.remove(stickers.last())
            }
        }
        subject.onNext(stickers)
        persistFavorites(stickers)
    }

    override fun restore() {
        CacheStorage.load<StickerItem>("stickers_favorites_list_v1").subscribe(
            Consumer { subject.onNext(it) }
        )
    }

    private fun persistFavorites(list: List<StickerItem>) {
        CacheStorage.save("stickers_favorites_list_v1", list)
    }

    /**
     * The server list replaces the local one as it is, with no maxSize trim, and completion runs
     * only after a successful response.
     */
    override fun refresh(completion: () -> Unit) {
        val store = GetFavoriteStickers()
        disposables.add(
            store.observe().subscribe(Consumer {
                subject.onNext(it)
                persistFavorites(it)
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
