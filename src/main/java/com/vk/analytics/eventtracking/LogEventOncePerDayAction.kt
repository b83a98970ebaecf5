/*
 * Storage callback for ONCE_PER_DAY events that dispatches the wrapping action's event.
 */
package com.vk.analytics.eventtracking

internal class LogEventOncePerDayAction(private val outer: LogEventAction) : () -> Unit {

    override fun invoke() {
        VkTracker.dispatchEvent(outer.event)
    }
}
