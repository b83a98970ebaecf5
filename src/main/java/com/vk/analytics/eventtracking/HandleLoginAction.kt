/*
 * Stores the user id as a Long in event storage, then calls each listener's onLogin.
 */
package com.vk.analytics.eventtracking

internal class HandleLoginAction(private val userId: Int) : () -> Unit {

    override fun invoke() {
        VkTracker.eventsStorage.setUserId(userId.toLong())

        for (listener in VkTracker.listeners) {
            listener.onLogin(userId)
        }
    }
}
