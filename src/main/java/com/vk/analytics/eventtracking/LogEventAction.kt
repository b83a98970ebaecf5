/*
 * Routes an event by its log type when tracking is enabled. DEFAULT events are dispatched at once.
 * Each once-style type hands the event to event storage along with a callback wrapping this
 * action, and the storage decides whether to run it.
 */
package com.vk.analytics.eventtracking

import com.vk.analytics.eventtracking.Event.LogType

internal class LogEventAction(val event: Event) : () -> Unit {

    override fun invoke() {
        if (VkTracker.isEnabled) {
            when (event.logType) {
                LogType.DEFAULT -> VkTracker.dispatchEvent(event)

                LogType.ONCE -> VkTracker.eventsStorage.trackOnce(event, LogEventOnceAction(this))

                LogType.ONCE_PER_SESSION -> VkTracker.eventsStorage.trackOncePerSession(
                    event,
                    LogEventOncePerSessionAction(this)
                )

                LogType.ONCE_PER_VERSION -> VkTracker.eventsStorage.trackOncePerVersion(
                    event,
                    LogEventOncePerVersionAction(this)
                )

                LogType.ONCE_PER_DAY -> VkTracker.eventsStorage.trackOncePerDay(event, LogEventOncePerDayAction(this))

                else -> Unit
            }
        }
    }
}
