/*
 * Storage callback for ONCE events that dispatches the wrapping action's event.
 */
package com.vk.analytics.eventtracking

internal class LogEventOnceAction(private val outer: LogEventAction) : () -> Unit {

    override fun invoke() {
        VkTracker.dispatchEvent(outer.event)
    }
}
