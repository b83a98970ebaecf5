/*
 * Links video playback to the device's audio state. While registered, it pauses the player when a
 * headset is unplugged and reports mute changes to the tracker whenever the music stream volume
 * reaches zero or leaves it. It requests and abandons transient audio focus, and focus changes
 * then set the player volume and pause or resume playback on the UI thread. The focus state in
 * audioFocus is written by both requestFocus and the focus listener. register and unregister must
 * be called in pairs, and setTracker must come before updates if mute changes are to be reported.
 */
package com.vk.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings

import com.renrero.next.ViewUtils
import com.renrero.next.audio.utils.AudioUtils
import com.renrero.next.media.VideoTracker

import java.lang.ref.WeakReference

class VideoAudioController(context: Context, private val player: PlayerControl) {
    /**
     * Held weakly so this controller does not keep the context alive. Once the context is
     * collected, the register, unregister and focus calls do nothing with the system.
     */
    private val contextRef = WeakReference(context)
    /**
     * Built with no Handler, so onChange is delivered without being posted to a looper.
     */
    private val volumeObserver: VolumeObserver = VolumeObserver(null)
    private val headsetReceiver = HeadsetReceiver()

    /**
     * Makes repeated register or unregister calls no-ops until the opposite call runs.
     */
    private var registered = false
    private val focusListener = AudioFocusListener()
    /**
     * Holds either the result code from requestFocus or the last code passed to the focus
     * listener. It starts at 0.
     */
    private var audioFocus: Int = 0
    /**
     * While this is null, updateMuteState still updates muted but reports to no one.
     */
    private var tracker: VideoTracker? = null

    fun register() {
        // В некоторых случаях может падать при регистрации, поэтому ловим
        try {
            if (!registered) {
                registered = true
                // Stored before registering. The headset-plug broadcast is sticky and is delivered
                // as soon as the receiver registers, and HeadsetReceiver ignores anything within
                // one second of this time.
                headsetReceiver.setRegisteredAt(SystemClock.elapsedRealtime())
                contextRef.get()?.let { context ->
                    context.registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
                    // Watches all system settings and their descendants because stream volumes are
                    // stored there. updateMuteState decides whether a change matters.
                    context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver)
                }
            }
        } catch (e: Exception) {
            // Cleared so that a later register call tries again.
            registered = false
        }
    }

    fun setTracker(tracker: VideoTracker) {
        this.tracker = tracker
    }

    fun unregister() {
        // В некоторых случаях может падать при разрегистрации, поэтому ловим
        try {
            if (registered) {
                // Cleared before unregistering, so if unregistering throws, the flag still reads
                // false and no later call retries.
                registered = false
                contextRef.get()?.let { context ->
                    context.unregisterReceiver(headsetReceiver)
                    context.contentResolver.unregisterContentObserver(volumeObserver)
                }
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    fun abandonFocus() {
        contextRef.get()?.let { context ->
            val am = AudioUtils.getAudioManager(context) ?: return
            am.abandonAudioFocus(focusListener)
            // Resetting to AUDIOFOCUS_NONE lets the next requestFocus call ask again.
            audioFocus = AudioManager.AUDIOFOCUS_NONE
        }
    }

    fun requestFocus() {
        // Skips the request while transient gain is already recorded.
        if (audioFocus == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) return
        contextRef.get()?.let { context ->
            val am = AudioUtils.getAudioManager(context) ?: return
            // This stores the request's result code, not a focus-change code.
            audioFocus = am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // When the request is granted, this feeds a gain through the listener so it
                // restores full volume and starts playback, just as a real change would.
                focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            }
        }
    }

    /**
     * Starts false, so a zero volume seen on the first update reports onMute.
     */
    private var muted: Boolean = false

    fun updateMuteState() {
        val context = contextRef.get()
        // Counts as muted only if the context is alive, an AudioManager is available and the music
        // stream volume is exactly 0. A null manager makes the comparison false.
        val muted = context != null && AudioUtils.getAudioManager(context)?.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
        // The tracker hears only about transitions, never about repeated states.
        if (this.muted != muted) {
            this.muted = muted
            val tracker = tracker
            if (tracker != null) {
                if (!muted) {
                    tracker.onUnmute()
                } else {
                    tracker.onMute()
                }
            }
        }
    }

    private inner class VolumeObserver internal constructor(handler: Handler?) : ContentObserver(null) {

        override fun onChange(selfChange: Boolean) {
            updateMuteState()
        }
    }

    private inner class HeadsetReceiver : BroadcastReceiver() {
        private var registeredAt: Long = 0

        fun setRegisteredAt(registeredAt: Long) {
            this.registeredAt = registeredAt
        }

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                // Drops broadcasts that arrive within 1000 ms of registration, such as the sticky
                // one.
                if (SystemClock.elapsedRealtime() - registeredAt > 1000L) {
                    val action = intent.action
                    if (Intent.ACTION_HEADSET_PLUG == action) {
                        // A state of 0 means the headset was unplugged. If the extra is missing,
                        // the -1 default means nothing is done.
                        val state = intent.getIntExtra("state", -1)
                        if (state == 0) {
                            // The paused flag is set before pause is called.
                            player.setPaused(true)
                            player.pause()
                        }
                    }
                }
            }
        }
    }

    private inner class AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
        /**
         * Time of the last focus change that was acted on, used to space out reactions.
         */
        private var lastChangeAt: Long = 0

        override fun onAudioFocusChange(focusChange: Int) {
            // Recorded before any filtering so that requestFocus always sees the newest value.
            audioFocus = focusChange
            // While the player reports it is playing, only the stored focus state changes.
            if (player.isPlaying) return
            val now = SystemClock.elapsedRealtime()
            // Changes less than 1000 ms after the last one acted on are dropped. For example, with
            // changes at 5000, 5600 and 6100 ms, only the first and third are acted on.
            if (now - lastChangeAt > 1000L) {
                lastChangeAt = now
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        // The volume drops at once on the calling thread, while pause is posted to
                        // the UI thread.
                        player.setVolume2(0f)
                        ViewUtils.runOnUiThread(object : Runnable {
                            override fun run() {
                                player.pause()
                            }
                        })
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        player.setVolume2(0f)
                        ViewUtils.runOnUiThread(object : Runnable {
                            override fun run() {
                                player.pause()
                            }
                        })
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        // Ducks to 20% volume without pausing.
                        player.setVolume2(0.2f)
                    }
                    // Both kinds of gain restore full volume and resume playback on the UI thread.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN -> {
                        player.setVolume2(1f)
                        ViewUtils.runOnUiThread(object : Runnable {
                            override fun run() {
                                player.play()
                            }
                        })
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The playback operations that the headset and focus handling need from the player.
     */
    interface PlayerControl {
        fun play()
        fun pause()
        /**
         * Receives 0, 0.2 or 1 from the focus listener.
         */
        fun setVolume2(value: Float)
        val isPlaying: Boolean
        fun setPaused(value: Boolean)
    }
}
