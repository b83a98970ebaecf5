/*
 * Logs the players' media events: each callback of PlaybackController.PlayerEventListener writes
 * one line under the tag "VideoPlayer", at debug level for size and track changes and at warning
 * level for load errors. The object holds no state, so one instance can serve any number of
 * players.
 */
package com.renrero.next.media

import android.support.v4.util.Pair
import android.util.Log
import com.vk.media.player.PlaybackController

/**
 * The app's listener of the video players' media events: size and track changes and load errors go
 * to the log.
 */
object PlayerSetup : PlaybackController.PlayerEventListener {
    private const val TAG = "VideoPlayer"

    override fun onVideoSizeChanged(w: Int, h: Int) {
        Log.d(TAG, "video size ${w}x$h")
    }

    override fun onSizeChanged(width: Int, height: Int) {
        Log.d(TAG, "view size ${width}x$height")
    }

    /**
     * A track pair may be null; the safe calls then log "null" for both sizes instead of throwing.
     */
    override fun onTrackSelected(trackInfo: Pair<Int, Int>?, groupId: String?) {
        Log.d(TAG, "track ${trackInfo?.first}x${trackInfo?.second} of $groupId")
    }

    override fun onTrackSelectedAt(trackInfo: Pair<Int, Int>?, groupId: String?, index: Int) {
        Log.d(TAG, "track $index ${trackInfo?.first}x${trackInfo?.second} of $groupId")
    }

    override fun onTrackRemoved(trackInfo: Pair<Int, Int>?) {
        Log.d(TAG, "track removed ${trackInfo?.first}x${trackInfo?.second}")
    }

    override fun onTrackListChanged(trackInfo: Pair<Int, Int>?) {
        Log.d(TAG, "tracks changed, now ${trackInfo?.first}x${trackInfo?.second}")
    }

    /**
     * The exception goes to Log.w as well, so its stack trace reaches the log.
     */
    override fun onLoadError(error: String?, duration: Long, bufferedDuration: Long, playbackState: Int, videoFormat: String?, exception: Exception?) {
        Log.w(TAG, "load error $error at state $playbackState ($videoFormat, $bufferedDuration of $duration ms)", exception)
    }
}
