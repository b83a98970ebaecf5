package com.vk.music.headset.notification

import com.renrero.next.data.Analytics

/**
 * Counts what the user does with the headset notification, as events of the statistics client.
 */
internal object NotificationAnalytics {

    fun track(action: String) {
        Analytics.create("audio_headset_notification").put("action", action).send()
    }
}
