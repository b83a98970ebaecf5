/*
 * Passes the throwable to each registered listener's logException, in list order.
 */
package com.vk.analytics.eventtracking

internal class LogExceptionAction(private val th: Throwable) : () -> Unit {

    override fun invoke() {
        for (listener in VkTracker.listeners) {
            listener.logException(th)
        }
    }
}
