/*
 * Runs on subscribe: ties dialog cancellation to disposing this subscription, then schedules the
 * dialog to show after the delay.
 */
package com.vk.core.extensions

import android.os.Handler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class ShowDialogConsumer<T>(val holder: ProgressDialogHolder, val handler: Handler, val delay: Long) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        holder.bindCancelListener(handler, disposable)
        handler.postDelayed(ShowDialogRunnable(this), delay)
    }
}
