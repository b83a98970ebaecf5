/*
 * Resets the stored user id to zero, then calls each listener's onLogout.
 */
package com.vk.analytics.eventtracking

internal class HandleLogoutAction : () -> Unit {

    override fun invoke() {
        VkTracker.eventsStorage.setUserId(0)
        for (listener in VkTracker.listeners) {
            listener.onLogout()
        }
    }
}
