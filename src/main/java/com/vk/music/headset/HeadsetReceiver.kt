/*
 * Shows or hides the music-suggestion notification on headset plug broadcasts. It returns early
 * unless the action matches, the current account can show suggestions, HeadsetManager is unlocked
 * and the "showMusicSuggestNotification" preference, default true, is on. When a wired headset is
 * in and audio is not active, a foreground app only marks the model inserted. Otherwise, once 3
 * seconds have passed since creation, it clears the mark and shows the notification. Unplugging
 * clears the mark and hides it.
 */
package com.vk.music.headset

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.vk.common.CurrentActivityHolder
import com.vk.core.util.NetworkState
import com.vk.music.headset.notification.HeadsetNotificationModel
import com.renrero.next.auth.AuthManager

internal class HeadsetReceiver(private val listener: HeadsetNotificationModel) : BroadcastReceiver() {
    /**
     * The 3-second window below is measured from this timestamp.
     */
    private val createdAt = System.currentTimeMillis()

    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action != Intent.ACTION_HEADSET_PLUG || !AuthManager.getCurrent().canShowMusicSuggestions()) {
            return
        }

        if (HeadsetManager.isLocked()) {
            return
        }

        val mHeadphonesNotificationIsEnabled = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("showMusicSuggestNotification", true)

        if (!mHeadphonesNotificationIsEnabled) {
            return
        }

        // This foreground case is tested first, so the showNotification branch below runs only in
        // the background.
        if (NetworkState.isWiredHeadsetOn && !HeadsetNotificationModel.isAudioActive && CurrentActivityHolder.isInForeground()) {
            listener.markInserted()
            return
        }

        if (NetworkState.isWiredHeadsetOn && !HeadsetNotificationModel.isAudioActive) {
            // events within the first 3 seconds after the receiver was created are ignored
            if (System.currentTimeMillis() - createdAt > 3000) {
                listener.clearInserted()
                HeadsetManager.showNotification()
            }
            return
        }

        // A plugged-in headset with active audio also reaches this point, and it does nothing
        // because this test fails.
        if (!NetworkState.isWiredHeadsetOn) {
            listener.clearInserted()
            HeadsetManager.hideNotification()
        }

    }
}
