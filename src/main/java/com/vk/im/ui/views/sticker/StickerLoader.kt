/*
 * Loads a sticker's Lottie composition through the engine callback on an io thread and delivers
 * the result on the main thread to a StickerLoadListener. load records the sticker and listener,
 * calls onStart, and disposes of the previous subscription. A success calls onLoaded once and
 * drops both listener and subscription. A failure keeps the listener, so retry can restart the
 * same sticker and report to it again.
 */
package com.vk.im.ui.views.sticker

import com.airbnb.lottie.LottieComposition
import com.vk.im.engine.internal.stickers.EngineCallback
import com.vk.im.engine.models.Sticker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class StickerLoader(private val context: StickerAnimationView) {

    private var listener: StickerLoadListener? = null

    private var disposable: Disposable? = null

    private var sticker: Sticker = Sticker()

    /**
     * Must be set before load, or load and retry call onStart and then subscribe to nothing.
     */
    var engineCallback: EngineCallback? = null

    fun load(sticker: Sticker, listener: StickerLoadListener) {
        this.sticker = sticker
        this.listener = listener

        listener.onStart()

        // Disposing of the previous subscription stops a superseded load from reaching the new
        // listener.
        disposable?.dispose()
        engineCallback?.let {
            // cast turns an emission that is not a LottieComposition into an error, which goes to
            // RetryConsumer.
            disposable = it.loadAnimation(sticker, context.resources) { }
                    .cast(LottieComposition::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CompositionConsumer(), RetryConsumer())
        }
    }

    /**
     * Reuses the stored sticker and listener. After a success the listener is null, so no onStart
     * or result reaches any caller.
     */
    fun retry() {
        listener?.onStart()
        engineCallback?.let {
            disposable = it.loadAnimation(sticker, context.resources) { }
                    .cast(LottieComposition::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CompositionConsumer(), RetryConsumer())
        }
    }

    fun getSticker(): Sticker {
        return this.sticker
    }

    /**
     * Clearing listener limits each load to one onLoaded call.
     */
    inner class CompositionConsumer : Consumer<LottieComposition> {
        override fun accept(composition: LottieComposition) {
            listener?.onLoaded(composition)
            listener = null;
            disposable = null;
        }
    }

    private inner class ErrorHandler : (String) -> Unit {
        override fun invoke(errorMessage: String) {
            listener?.onError(errorMessage)
        }
    }

    inner class RetryConsumer : Consumer<Any> {
        override fun accept(any: Any?) {
            // Uses the Throwable's message. If there is no message, or the value is not a
            // Throwable, it uses the value's toString.
            ErrorHandler().invoke((any as? Throwable)?.message ?: any.toString())
        }
    }
}
