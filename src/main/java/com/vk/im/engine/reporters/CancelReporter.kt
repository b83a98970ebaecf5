/*
 * Logs one tracker event per stopped send, with the reason name lower-cased (ATTACH_CANCEL becomes
 * attach_cancel) and the number of messages.
 */
package com.vk.im.engine.reporters

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.engine.models.messages.Msg

/**
 * Statistics of messages whose sending was stopped, and why
 */
object CancelReporter {

    @JvmStatic
    fun report(msgs: List<Msg>, reason: CancelReason) {
        // An empty list still logs an event, with count 0.
        VkTracker.logEvent(Event.Builder()
                .setName("im_send_cancel")
                .addParam("reason", reason.name.lowercase())
                .addParam("count", msgs.size)
                .build())
    }
}
