/*
 * Loads a sticker's Lottie animation from the sticker's current URL. If that load fails, it
 * fetches the sticker's stock item to get a fresh animation URL and loads from that instead. The
 * fresh item is saved into StickerStore, and its URL is passed to the callback so the caller can
 * keep it. The caller still sees a single Observable. Work runs on the IM database scheduler, and
 * results are delivered on the main thread.
 */
package com.vk.im.ui.stickers

import android.content.res.Resources
import com.airbnb.lottie.LottieComposition
import com.vk.core.util.RxErrors
import com.vk.dto.stickers.StickerStockItem
import com.vk.im.api.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.internal.stickers.EngineCallback
import com.vk.im.engine.models.Sticker
import com.vk.stickers.StickerStore
import com.vk.stickers.views.animation.VKAnimationLoader
import com.renrero.next.api.store.StoreGetStickerStockItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer

object StickerAnimationLoader : EngineCallback {
    /**
     * Emits a copy of the sticker carrying the stock item's animation URL. The store update and cb
     * run in doOnNext, before the mapper checks the URL, so cb can receive an empty URL that then
     * fails the stream.
     */
    private fun requestStockItem(sticker: Sticker, cb: (String?) -> Unit): Observable<out Any> {
        return StoreGetStickerStockItem(sticker.id)
                .observe()
                .cast(StickerStockItem::class.java)
                .doOnNext(StockItemConsumer(cb))
                .map(StockItemMapper(sticker))
    }

    /**
     * Any error from the first load switches to the re-request, not only a missing file. Errors
     * from the re-request or from the second load reach the subscriber.
     */
    override fun loadAnimation(sticker: Sticker, resources: Resources, cb: (String?) -> Unit): Observable<LottieComposition> {
        return VKAnimationLoader
                .load(sticker.url, sticker.id.toString())
                .onErrorResumeNext(StickerAnimationSubscribe(sticker, cb, resources))
                .subscribeOn(ImExecutors.imDbScheduler)
                .observeOn(AndroidSchedulers.mainThread())
    }

    private class StockItemConsumer(val cb: (String?) -> Unit) : Consumer<StickerStockItem> {
        override fun accept(t: StickerStockItem) {
            StickerStore.getInstance().updateStockItem(t)
            t.animationUrl(t.animationVariant())?.let {
                cb(it)
            }
        }
    }

    private class StockItemMapper(val sticker: Sticker) : Function<StickerStockItem, Any> {
        override fun apply(item: StickerStockItem): Any {
            val url = item.animationUrl(item.animationVariant())
            if (url == null || url.isEmpty()) {
                // A null or empty URL ends the stream with this error instead of trying to load
                // nothing.
                throw VKApiIllegalResponseException("Unexpected item - $url")
            }
            return sticker.copy(url = url)
        }
    }

    // Re-requests the stock item and loads the animation of the updated sticker.
    private class StickerAnimationSubscribe(val sticker: Sticker,
                                            val cb: (String?) -> Unit,
                                            val resources: Resources) : ObservableSource<LottieComposition> {
        override fun subscribe(emitter: Observer<in LottieComposition>) {
            requestStockItem(sticker, cb)
                    .subscribe(Consumer<Any> { t ->
                        val updated = t as Sticker
                        // The second load's items, errors and completion go straight to the
                        // downstream observer.
                        VKAnimationLoader.load(updated.url, updated.id.toString()).subscribe(emitter)
                    }, Consumer<Throwable> { e -> emitter.onError(e) })
        }
    }
}
