package com.vk.im.ui.reporters

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker

/**
 * Reports what is done with messages outside the chat screen
 */
object ReportersImpl {
    @JvmStatic
    fun onSharingMsg(type: ShareType) {
        VkTracker.logEvent(Event.Builder()
                .setName("im_share_msg")
                .addParam("type", type.name.lowercase())
                .build())
    }
}
