/*
 * Acts as a shared countdown: every call decrements the counter, and only the call that reaches
 * zero marks the tracker INITIALIZED, flushes, then runs onComplete. For example, a counter of 3
 * triggers on the third call. Further calls go negative and never trigger again.
 */
package com.vk.analytics.eventtracking

import java.util.concurrent.atomic.AtomicInteger

internal class OnCompleteAllAction(private val counter: AtomicInteger, private val onComplete: () -> Unit) : () -> Unit {

    override fun invoke() {
        if (counter.decrementAndGet() == 0) {
            VkTracker.setState(VkTracker.State.INITIALIZED)
            VkTracker.flush()
            onComplete.invoke()
        }
    }
}
