/*
 * Stores the user id as a Long in event storage, then calls each listener's onRegistration.
 */
package com.vk.analytics.eventtracking

internal class HandleRegistrationAction(private val userId: Int) : () -> Unit {

    override fun invoke() {
        VkTracker.eventsStorage.setUserId(userId.toLong())

        for (listener in VkTracker.listeners) {
            listener.onRegistration(userId)
        }
    }

}
