/*
 * Logs any error from a stream and does nothing else, so the subscription just ends.
 */
package com.vk.friends.recommendations

import com.renrero.next.utils.L
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {

    override fun accept(ex: Throwable) {
        L.d(ex)
    }
}
