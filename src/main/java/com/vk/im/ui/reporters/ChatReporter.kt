/*
 * Logs one analytics event through VkTracker each time a chat is opened, carrying the peer id and
 * entry point as given.
 */
package com.vk.im.ui.reporters

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker

/**
 * Reports what is done on the chat screen
 */
object ChatReporter {
    fun trackOpen(peerId: Int, entryPoint: String) {
        // Each call logs a new event; repeated openings are not merged.
        VkTracker.logEvent(Event.Builder()
                .setName("im_open_chat")
                .addParam("peer_id", peerId)
                .addParam("entry_point", entryPoint)
                .build())
    }
}
