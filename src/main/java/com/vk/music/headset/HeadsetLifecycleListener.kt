package com.vk.music.headset

import com.vk.common.CurrentActivityHolder
import com.vk.music.headset.notification.HeadsetNotificationModel

/**
 * A headset plugged in while the app was in front is only recorded (HeadsetReceiver); when the app
 * leaves the front shortly after, the music offer is shown then, as for a plug in the background.
 */
internal class HeadsetLifecycleListener(private val model: HeadsetNotificationModel) : CurrentActivityHolder.AppLifecycleListener {

    override fun onAppOpened(currentTimeMillis: Long) {
    }

    override fun onAppClosed(currentTimeMillis: Long) {
        if (model.wasRecentlyInserted() && !HeadsetNotificationModel.isAudioActive) {
            model.clearInserted()
            HeadsetManager.showNotification()
        }
    }
}
