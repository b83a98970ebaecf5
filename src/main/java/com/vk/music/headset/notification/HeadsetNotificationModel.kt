/*
 * Backs the headset notification's actions. It fetches up to 200 of the current user's audios, in
 * order or shuffled, and hands them to the player queue. If the list comes back empty, it opens
 * the music section instead. It also keeps a timestamp in private shared preferences, so callers
 * can ask whether an insertion happened within the last ten seconds. Companion members report
 * whether music is active and open the music section without needing an instance.
 */
package com.vk.music.headset.notification

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.vk.core.util.NetworkState
import com.vk.music.fragment.section.SectionDetailFragment
import com.vk.music.headset.HeadsetManager
import com.vk.music.model.MusicPlayerModel2
import com.renrero.next.api.audio.AudioGetRequest
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.audio.player.PlayerState
import com.renrero.next.auth.AuthManager

class HeadsetNotificationModel internal constructor(private val context: Context) {

    private val preferences: SharedPreferences
        get() {
            return context.getSharedPreferences("AudioNotifications", Context.MODE_PRIVATE)
        }

    private val playerRefer = PlayerRefer.HEADSET_NOTIFICATION
    private val queue = MusicPlayerModel2()
    /**
     * Read once at construction, so requests use whoever was the current user when the model was
     * created.
     */
    private val userId: Int = AuthManager.getCurrent().getUserId()

    @SuppressLint("CheckResult")
    fun playAll(context: Context) {
        NotificationAnalytics.track("play_all_clicked")
        // Takes the first 200 audios from offset 0. A non-empty result is queued with the
        // HEADSET_NOTIFICATION referrer.
        AudioGetRequest(userId)
                .offset(0)
                .count(200)
                .build()
                .observe()
                .subscribe(
                        { t ->
                            if (!t.isEmpty) {
                                queue.playTracks(null, t, playerRefer)
                            } else {
                                // An empty list sends the user to the music section, so the tap
                                // still leads somewhere.
                                openMyMusic(context)
                            }
                        },
                        { })
    }

    /**
     * Saves the current epoch milliseconds under the key that wasRecentlyInserted reads.
     */
    fun markInserted() {
        preferences
                .edit()
                .putLong("__KEY_LAST_INSERTED_TIME__", System.currentTimeMillis())
                .apply()
    }

    @SuppressLint("CheckResult")
    fun shuffleAll(context: Context) {
        NotificationAnalytics.track("shuffle_clicked")
        // The same request as playAll, differing only by shuffle() on the request builder.
        AudioGetRequest(userId)
                .offset(0)
                .count(200)
                .shuffle()
                .build()
                .observe()
                .subscribe(
                        { t ->
                            if (!t.isEmpty) {
                                queue.playTracks(null, t, playerRefer)
                            } else {
                                openMyMusic(context)
                            }
                        },
                        { })
    }

    fun wasRecentlyInserted(): Boolean {
        // Example: marked at 1,000,000 ms and checked at 1,004,000 gives a diff of 4,000, which is
        // under 10,000, so the result is true. Checked at 1,012,000, it is false. When no value is
        // stored the default of 0 makes the diff equal the current time, which gives false.
        val timeDiff = System.currentTimeMillis() - preferences.getLong("__KEY_LAST_INSERTED_TIME__", 0L)
        return timeDiff < 10 * 1000
    }

    fun clearInserted() {
        // Writing 0 makes the next wasRecentlyInserted return false, the same as never having
        // marked.
        preferences
                .edit()
                .putLong("__KEY_LAST_INSERTED_TIME__", 0L)
                .apply()
    }

    companion object {

        @JvmStatic
        val isAudioActive: Boolean
            get() {
                val state = AudioFacade.getPlayerState()
                // True if the app player is playing or NetworkState.isMusicActive reports
                // music.
                return state == PlayerState.PLAYING || NetworkState.isMusicActive
            }

        @JvmStatic
        fun openMyMusic(context: Context) {
            // Both the navigation and the analytics event are skipped when the player fragment is
            // already visible.
            if (!HeadsetManager.isPlayerFragmentVisible()) {
                SectionDetailFragment().start(context)
                NotificationAnalytics.track("my_music_open")
            }
        }
    }
}
