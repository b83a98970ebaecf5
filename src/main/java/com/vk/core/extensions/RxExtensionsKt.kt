/*
 * Wraps an Observable so a progress dialog appears if the stream is still running after a delay,
 * and goes away when it completes, errors, terminates or is disposed. On subscribe, cancelling the
 * dialog is tied to disposing the subscription, and the show is scheduled on a main-thread
 * handler. Each end signal clears that handler's queue and then posts the dismiss. The file also
 * has blocking and Disposable helpers.
 */
@file:JvmName("RxExtensionsKt")

package com.vk.core.extensions

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renrero.next.R
import com.vk.core.util.ContextUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

fun <T> Observable<T>.subscribeAndTrack(onNext: (T) -> Unit): Disposable {
    // The empty error handler consumes errors, so a failure does not surface as
    // OnErrorNotImplementedException.
    return this.subscribe(onNext, { })
}

fun <T> Observable<T>.withLoadingDialog(context: Context?, delay: Long = 300L, messageRes: Int = R.string.rx_loading, cancelable: Boolean = true, canceledOnTouchOutside: Boolean = false): Observable<T> {
    // Without a context or an Activity found from it, the stream is returned unchanged and no
    // dialog is used.
    context ?: return this
    val activity = ContextUtils.findActivity(context) ?: return this
    // A new handler for each call, so clearing its queue only affects this chain's show and
    // dismiss posts.
    val handler = Handler(Looper.getMainLooper())
    val holder = ProgressDialogHolder(activity, messageRes, cancelable, canceledOnTouchOutside)
    return this.doOnSubscribe(ShowDialogConsumer<T>(holder, handler, delay))
            .doOnTerminate(object : Action {
                override fun run() {
                    // Clearing first cancels a show still waiting on its delay. With the default
                    // 300 ms, a stream that ends after 100 ms never shows the dialog.
                    handler.removeCallbacksAndMessages(null)
                    handler.post(object : Runnable {
                        override fun run() {
                            holder.dismiss()
                        }
                    })
                }
            }).doOnError(DismissConsumer<T>(handler, holder))
            .doOnComplete(object : Action {
                override fun run() {
                    handler.removeCallbacksAndMessages(null)
                    handler.post(object : Runnable {
                        override fun run() {
                            holder.dismiss()
                        }
                    })
                }
            }).doOnDispose(object : Action {
                override fun run() {
                    handler.removeCallbacksAndMessages(null)
                    handler.post(object : Runnable {
                        override fun run() {
                            holder.dismiss()
                        }
                    })
                }
            })
}

fun <T> Observable<T>.withLoadingDelay(context: Context?, delay: Long): Observable<T> = withLoadingDialog(context, delay)

fun <T> Observable<T>.withLoading(context: Context?): Observable<T> = withLoadingDialog(context)

fun <T> Observable<T>.withLoadingDialogDefaults(context: Context?): Observable<T> = withLoadingDialog(context)

fun <T> Observable<T>.wrapProgress(context: Context?): Observable<T> = withLoadingDialog(context)

/**
 * Blocks until the first item. Any failure, including an empty stream raising
 * NoSuchElementException, gives null.
 */
fun <T> Observable<T>.blockingFirstOrNull(): T? {
    return try {
        blockingFirst()
    } catch (ex: Throwable) {
        null
    }
}

fun Disposable?.isActive(): Boolean = this != null && !this.isDisposed

/**
 * Unlike isActive, this does not check isDisposed before calling dispose.
 */
fun Disposable?.disposeIfActive() {
    if (this != null)
        this.dispose()
}
