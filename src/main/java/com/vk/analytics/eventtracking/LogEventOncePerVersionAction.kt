/*
 * Storage callback for ONCE_PER_VERSION events that dispatches the wrapping action's event.
 */
package com.vk.analytics.eventtracking

internal class LogEventOncePerVersionAction(private val outer: LogEventAction) : () -> Unit {

    override fun invoke() {
        VkTracker.dispatchEvent(outer.event)
    }
}
