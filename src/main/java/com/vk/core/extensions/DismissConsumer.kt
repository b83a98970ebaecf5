/*
 * On a stream error, clears queued work on the handler, including a pending delayed show, and
 * posts the dismiss.
 */
package com.vk.core.extensions

import android.os.Handler
import io.reactivex.functions.Consumer

internal class DismissConsumer<T>(val handler: Handler, val holder: ProgressDialogHolder) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        handler.removeCallbacksAndMessages(null)
        handler.post(DismissRunnable(this))
    }
}
