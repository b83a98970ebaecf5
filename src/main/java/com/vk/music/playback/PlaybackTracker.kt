/*
 * Gathers playback events and forwards them to its listeners. markNext, markPrev and markNew
 * record why the next track starts. dispatchPlayed consumes that reason, adds the play state and
 * the previous ids from Prefs, then stores the current ids for the next play. setFullscreen,
 * setBackgroundState and resetState all go through changeState, which reports how long the
 * previous state lasted and stores the new one with its time in Prefs.
 */
package com.vk.music.playback

import com.vk.debug.time.ServerTimeProvider
import com.renrero.next.audio.player.LoopMode
import com.renrero.next.audio.player.MediaPlayerHelperI
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.audio.player.Prefs
import com.renrero.next.auth.AuthManager
import com.renrero.next.live.base.StatEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object PlaybackTracker {

    /**
     * dispatchPlayed overwrites refer, state and reason, and also the previous ids when Prefs
     * holds them. The defaults "auto" and "none" last only until that call.
     */
    data class AudioPlayedParams(
        val audioId: String,
        val isShuffled: Boolean,
        val isBackground: Boolean,
        var refer: MediaPlayerHelperI.PlayerCallback?,
        val loopMode: LoopMode,
        val durationSec: Long,
        val startTimeSec: Long,
        var reason: String? = "auto",
        var state: String? = "none",
        var prevAudioId: String? = null,
        var prevPlaylistId: String? = null
    )

    data class PlayerStateChangedParams(
        val currentState: String,
        val prevState: String,
        val durationSec: Long
    )

    /**
     * Set by setFullscreen. dispatchPlayed reads it to retag the refer's source.
     */
    private var fullscreen = false

    // Why the next track starts; consumed and cleared by dispatchPlayed()
    private var pendingSource: String? = null

    @JvmStatic
    fun markNext() {
        // The first mark wins until dispatchPlayed clears it, so markNext followed by markPrev
        // still leaves "next".
        if (pendingSource == null) pendingSource = "next"
    }

    @JvmStatic
    fun markPrev() {
        if (pendingSource == null) pendingSource = "prev"
    }

    @JvmStatic
    fun markNew() {
        if (pendingSource == null) pendingSource = "new"
    }

    // Sends the event at most once per UTC day
    @JvmStatic
    fun reportBackgroundPlayback(time: Long) {
        // Only users without a music subscription qualify. The integer division means time 300
        // passes (300/60 = 5) but 299 does not (299/60 = 4).
        if (!AuthManager.getCurrent().hasMusicSubscription() && time / 60 >= 5) {
            val prefs = Prefs.getInstance()
            val now = Date()
            val dateTime = Date(prefs.lastBackgroundReportMs)
            // Both instants are formatted as UTC calendar days, so two different strings mean a
            // new day. The event is then sent and the time is stored.
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            if (sdf.format(now) != sdf.format(dateTime)) {
                prefs.lastBackgroundReportMs = now.time
                StatEvent("audio_played_in_bg_more_than_5_minutes").setImmediate(true).send()
            }
        }
    }

    @JvmStatic
    fun dispatchPlayed(params: AudioPlayedParams) {
        var refer = params.refer
        // In fullscreen, a PlayerRefer gets replaced by a copy with source "full_player". That
        // copy is written back to params so listeners see it.
        if (fullscreen && refer is PlayerRefer) {
            refer = refer.withSource("full_player")
            params.refer = refer
        }

        // Background play yields "background". Otherwise, a PlayerRefer whose source is
        // "full_player" yields "fullscreen", and anything else yields "app".
        params.state = when (refer) {
            is PlayerRefer -> if (!params.isBackground) "full_player" == refer.source else false
            else -> false
        }.let { if (it) "fullscreen" else "app" }.let { state ->
            if (params.isBackground) "background" else state
        }

        // Stored ids are copied only when non-empty, so an empty stored value leaves the params'
        // own value in place.
        Prefs.getInstance().run {
            prevPlaylistId.ifEmpty { null }?.let { params.prevPlaylistId = it }
            prevAudioId.ifEmpty { null }?.let { params.prevAudioId = it }
        }

        // Consumes the pending mark, so the next play falls back to "auto" unless a new mark is
        // set first.
        params.reason = pendingSource ?: "auto"
        pendingSource = null

        // Runs after the previous ids were copied above, so params carry the earlier track's id
        // and Prefs now holds this one for the next play.
        val currentRefer = params.refer as? PlayerRefer
        if (currentRefer != null && currentRefer.hasContentId()) Prefs.getInstance().prevAudioId = currentRefer.contentId

        Prefs.getInstance().setLastAudioId(params.audioId)

        listeners.forEach { it.trackAudioPlay(params) }
    }

    /**
     * Hands the callback to each listener's showAdsPopup. The dispatch methods below use the same
     * loop with other listener hooks.
     */
    @JvmStatic
    fun dispatchPlayerRefer(callback: MediaPlayerHelperI.PlayerCallback) {
        for (listener in listeners) {
            listener.showAdsPopup(callback)
        }
    }

    @JvmStatic
    fun dispatchPlayerReferRemoved(callback: MediaPlayerHelperI.PlayerCallback) {
        for (listener in listeners) {
            listener.showDownloadPopup(callback)
        }
    }

    @JvmStatic
    fun dispatchSource(source: String) {
        for (listener in listeners) {
            listener.showAllPopup(source)
        }
    }

    @JvmStatic
    fun dispatchSourceChanged(source: String, flag: Boolean) {
        for (listener in listeners) {
            listener.showExclusivePopup(source, flag)
        }
    }

    @JvmStatic
    fun dispatchFlag(flag: Boolean) {
        for (listener in listeners) {
            listener.showBackgroundPopup(flag)
        }
    }

    @JvmStatic
    fun dispatchState(state: String) {
        for (listener in listeners) {
            listener.showTryPopup(state)
        }
    }

    @JvmStatic
    fun dispatchBackground(flag: Boolean) {
        for (listener in listeners) {
            listener.skipPopup(flag)
        }
    }

    @JvmStatic
    fun dispatchPlaylist(playlistId: String) {
        for (listener in listeners) {
            listener.trackPlaylistStart(playlistId)
        }
    }

    /**
     * Stores the flag for dispatchPlayed, then records the state change as "fullscreen" or "app".
     */
    @JvmStatic
    fun setFullscreen(value: Boolean) {
        fullscreen = value
        if (value) {
            changeState("fullscreen")
        } else {
            changeState("app")
        }
    }

    @JvmStatic
    fun resetState(): Unit = changeState("none")

    private fun changeState(state: String) {
        val prevState = Prefs.getInstance().lastState
        // An unchanged state sends nothing and keeps the old timestamp, so the next real change
        // measures from the earlier switch.
        if (prevState == state) return

        val prefs = Prefs.getInstance()
        val now = ServerTimeProvider.serverTimeMillis
        // Duration is 0 when no change was stored yet (0) or the clock went back. For example, a
        // stored 10000 and now 25500 give 15500 ms, which becomes 15 s after truncation.
        val durationMs = prefs.lastStateChangeMs.let {
            val diff = now - it
            if (diff < 0 || it == 0L) 0L else diff
        }
        val durationSec = (durationMs / 1000)

        val params = PlayerStateChangedParams(
            state,
            prevState,
            durationSec
        )

        for (listener in listeners) {
            listener.trackPlayerState(params)
        }

        // Stored after the listeners run, so the next change measures from this moment.
        val store = Prefs.getInstance()
        store.lastState = state
        store.lastStateChangeMs = now
    }

    @JvmStatic
    fun setBackgroundState(flag: Boolean) {
        if (flag) {
            changeState("background")
        } else {
            changeState("app")
        }
    }

    /**
     * The read-only list that every dispatch method iterates. It is created on first use.
     */
    private val listeners: List<StatsTracker> by lazy {
        emptyList()
    }
}
