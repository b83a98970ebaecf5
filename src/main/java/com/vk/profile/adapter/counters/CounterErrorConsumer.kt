package com.vk.profile.adapter.counters

import com.renrero.next.utils.L
import io.reactivex.functions.Consumer

/**
 * A section's counter failed to load: its stub stays, the error is logged.
 */
object CounterErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        L.d(error)
    }
}
