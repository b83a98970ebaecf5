/*
 * Keeps the app state that decides whether the headset notification may appear. init registers a
 * HeadsetReceiver for ACTION_HEADSET_PLUG, activity lifecycle callbacks and a lifecycle listener,
 * and the receiver and listener share one HeadsetNotificationModel. updateVisibility records
 * whether AudioFragment and PlayerFragment are on screen and, for the listed video, live, story
 * and music screens, raises or lowers a lock counter. HeadsetReceiver checks isLocked before
 * acting. showNotification and hideNotification both go through MusicDialogManager.
 */
package com.vk.music.headset

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.vk.common.CurrentActivityHolder
import com.vk.core.fragments.BaseFragment2
import com.vk.music.MusicDialogManager
import com.vk.music.fragment.AudioPlayerFragment
import com.vk.music.fragment.PlayerFragment
import com.vk.music.headset.notification.HeadsetNotification
import com.vk.music.headset.notification.HeadsetNotificationModel
import com.vk.stories.CreateStoryActivity
import com.vk.video.VideoActivity
import com.renrero.next.VKActivity
import com.renrero.next.activities.VideoEmbedPlayerActivity
import com.renrero.next.activities.YouTubeVideoPlayerActivity
import com.renrero.next.fragments.AudioFragment
import com.renrero.next.fragments.MusicFragment
import com.renrero.next.fragments.streamfilter.StreamFilterFragment
import com.renrero.next.fragments.video.VideoListFragment
import com.renrero.next.fragments.video.VideosFragment
import com.renrero.next.live.LivePlayerActivity

@SuppressLint("StaticFieldLeak")
object HeadsetManager {
    /**
     * Counts lock() calls not yet matched by unlock().
     */
    private var lockCount = 0
    private var audioFragmentVisible = false
    private var playerFragmentVisible = false

    fun init(application: Application) {
        val notificationModel = HeadsetNotificationModel(application)
        application.registerReceiver(HeadsetReceiver(notificationModel), IntentFilter(Intent.ACTION_HEADSET_PLUG))
        application.registerActivityLifecycleCallbacks(HeadsetActivityCallbacks())
        CurrentActivityHolder.addLifecycleListener(HeadsetLifecycleListener(notificationModel))
    }

    @JvmStatic
    fun updateVisibility(
            visible: Boolean,
            activity: Class<out VKActivity>,
            fragment: Class<out BaseFragment2>?
    ) {

        // Both visibility flags update before the screen filter below, so they change even for
        // screens that leave the lock alone.
        if (fragment == AudioFragment::class.java) {
            audioFragmentVisible = visible
        }

        if (fragment == PlayerFragment::class.java) {
            playerFragmentVisible = visible
        }

        // Only the listed classes move the lock, and any other screen returns here. The
        // VideoListFragment test holds when the fragment is VideoListFragment or one of its
        // superclasses, and a null fragment fails it.
        if (!(activity == LivePlayerActivity::class.java
                || activity == CreateStoryActivity::class.java
                || activity == YouTubeVideoPlayerActivity::class.java
                || activity == VideoEmbedPlayerActivity::class.java
                || activity == VideoActivity::class.java
                || fragment?.isAssignableFrom(VideoListFragment::class.java) ?: false
                || fragment == MusicFragment::class.java
                || fragment == StreamFilterFragment::class.java
                || fragment == AudioPlayerFragment::class.java
                || fragment == VideosFragment::class.java)) {
            return
        }

        // A show followed by a hide of the same screen nets zero. For example, a video activity
        // and a music fragment both shown give a count of 2, and hiding both brings it back to 0.
        if (visible) {
            lock()
        } else {
            unlock()
        }
    }

    fun isAudioFragmentVisible() = audioFragmentVisible

    fun isPlayerFragmentVisible() = playerFragmentVisible

    @JvmStatic
    fun lock() {
        lockCount++
    }

    @JvmStatic
    fun unlock() {
        lockCount--
    }

    /**
     * Any nonzero count counts as locked.
     */
    fun isLocked() = lockCount != 0

    fun showNotification() {
        MusicDialogManager.show(HeadsetNotification())
    }

    fun hideNotification() {
        MusicDialogManager.dismissContent()
    }

}
