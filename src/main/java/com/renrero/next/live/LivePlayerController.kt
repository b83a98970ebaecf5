/*
 * Runs a live-video autoplay player inside a host view and reports its state back to the host by
 * owner id. The controller stores three owner slots and a started flag. Binding a non-null current
 * owner releases the previous playback and builds a new inner AutoPlayPlayback. That playback
 * takes the host's texture view, gets a controller from AutoPlayInstanceHolder and registers
 * itself as the view and listener. Playback starts only once a callback is set and the controller
 * reports isReady2, whichever comes last. The shared started flag makes attach post onUrlChanged
 * once and detach report onError once.
 */
package com.renrero.next.live

import android.app.Activity
import android.content.res.Resources
import android.os.Handler
import android.view.ViewGroup
import com.google.android.exoplayer2.text.Cue
import com.vk.dto.common.VideoFile
import com.vk.media.player.video.VideoTextureView
import com.renrero.next.R
import com.renrero.next.api.models.VideoOwner
import com.renrero.next.live.LivePlayer.LivePlayerHost
import com.renrero.next.media.AutoPlayInstanceHolder
import com.renrero.next.media.MediaSource2
import com.renrero.next.media.MediaSource2.MediaSourceCallback
import com.renrero.next.media.VideoPlaybackController
import com.renrero.next.media.VideoPlayer
import com.renrero.next.media.VideoPlayer.Callback2
import com.renrero.next.media.VideoTracker
import com.renrero.next.ViewUtils

class LivePlayerController(val activity: Activity, val liveView: LivePlayerHost, allowAutoPlay: Boolean, allowFullscreen: Boolean) {
    // The constructor flags are ignored; fixed values are stored instead.
    private val allowAutoPlay: Boolean = false
    private val allowFullscreen: Boolean = true

    /**
     * releasePlayer compares against this: a playback whose player is this same instance is
     * re-prepared rather than released.
     */
    var playerInstance: VideoPlaybackController? = null
        private set

    /**
     * Current playback; replaced whenever bindOwners gets a non-null current owner, and null after
     * release.
     */
    private var getPlayerInstance: AutoPlayPlayback? = null
        private set
    private var pendingOwner: VideoOwner? = null
        private set
    private var currentOwner: VideoOwner? = null
        private set
    private var nextOwner: VideoOwner? = null
        private set

    /**
     * Shared with the inner playback, whose attach and detach read and flip it to avoid duplicate
     * host notifications.
     */
    var isStarted: Boolean = false
        private set
    /**
     * Built on the activity's main looper, so callbacks posted by attach run on the UI thread.
     */
    var mainHandler: Handler
        private set

    /**
     * Reads through the playback's callback and its mediaInfo; yields 0 when any link in that
     * chain is null.
     */
    val volume: Float
        get() = getPlayerInstance?.callback?.mediaInfo?.volume ?: 0f

    val textureView: VideoTextureView?
        get() = getPlayerInstance?.textureView

    init {
        mainHandler = Handler(activity.mainLooper)
    }

    fun setVolume(v: Float) {
        getPlayerInstance?.callback?.mediaInfo?.setVolume(v)
    }

    /**
     * All three slots are overwritten, nulls included, but only a non-null current rebuilds the
     * playback; with a null current the old playback keeps running. The started flag is cleared
     * before construction so the new playback's attach posts onUrlChanged again.
     */
    fun bindOwners(current: VideoOwner?, next: VideoOwner?, pending: VideoOwner?) {
        this.currentOwner = current
        this.nextOwner = next
        this.pendingOwner = pending

        if (current != null) {
            getPlayerInstance?.let {
                it.releasePlayer()
                isStarted = false
            }
            getPlayerInstance = AutoPlayPlayback(current)
        }
    }

    fun setPlayerInstance(player: VideoPlaybackController?) {
        playerInstance = player
    }

    /**
     * Releases only when the id matches the current playback's owner, and unlike release it keeps
     * the playback reference.
     */
    fun releaseForOwner(id: String) {
        val ownerId = getPlayerInstance?.owner?.id
        if (ownerId == id) {
            getPlayerInstance?.releasePlayer()
        }
    }

    fun setStarted(started: Boolean) {
        isStarted = started
    }

    fun release() {
        getPlayerInstance?.releasePlayer()
        getPlayerInstance = null
    }

    fun pause() {
        getPlayerInstance?.pause()
    }

    inner class AutoPlayPlayback(val owner: VideoOwner) : VideoPlayer {
        val textureView: VideoTextureView
        private val player: VideoPlaybackController

        var callback: Callback2? = null
            private set

        var isReady: Boolean = false
            private set

        init {
            // Runs before the player is obtained; its posted onUrlChanged fires later and is
            // skipped if detach has cleared the started flag by then.
            attach()
            this.textureView = liveView.videoView

            player = AutoPlayInstanceHolder.getForAutoPlay(owner.video)
            player.attachView(this)
            player.onPlayerSwitch(this)
            // Of these callbacks, only onError and onReady change state; the rest are no-ops apart
            // from the source and blocking queries.
            player.setListener(object : MediaSourceCallback {
                override fun onError(source: MediaSource2) {
                    detach()
                }

                override fun onStopped() {
                }

                override fun onViewSelected(source: MediaSource2, player: VideoPlayer?) {
                }

                override fun onProgress(position: Int, duration: Int) {
                }

                override fun onReady(source: MediaSource2) {
                    // onReady may arrive off the main thread, so the start attempt is moved onto
                    // the UI thread.
                    ViewUtils.runOnUiThread(Runnable {
                        startPlayback()
                    })
                }

                override fun getCurrentSource(): MediaSource2 {
                    return getPlayer() as MediaSource2
                }

                override fun onPlaybackEnd(source: MediaSource2, restarted: Boolean) {
                }

                override fun isPlaybackBlocked(): Boolean {
                    return false
                }
            })
        }

        override fun getPercentageOnScreen(): Float = 1f

        override fun getPlayerType(): VideoTracker.PlayerType = VideoTracker.PlayerType.FULLSCREEN

        override fun getScreenCenterDistance(): Int = 0

        override fun getSessionId(): Int = 31

        override fun onVideoChanged(videoFile: VideoFile?) {

        }

        override fun setVideoSize(width: Int, height: Int) {
            detach()
        }

        override fun setVolume(percentage: Int) {

        }

        override fun bindItem(callback: Callback2) {
            this.callback = null
        }

        /**
         * Covers the other half of the start condition: if the controller is already ready,
         * playback starts here; otherwise onReady starts it later.
         */
        override fun setCallback(callback: Callback2) {
            this.callback = callback
            startPlayback()
        }

        override fun isAdPlaying(): Boolean {
            return true
        }

        override fun play() {

        }

        override fun isPlaying(): Boolean {
            return true
        }

        override fun setMuted(muted: Boolean) {

        }

        /**
         * A resource id of 0 sends no status text, and a missing resource falls back to the
         * general error string. The host therefore receives onStatusChanged before the onError
         * sent by detach.
         */
        override fun showError(messageResId: Int) {
            releasePlayer()

            if (messageResId != 0) {
                val mes = try {
                    activity.getString(messageResId)
                } catch (ex: Resources.NotFoundException) {
                    activity.getString(R.string.general_error_description)
                }

                liveView.onStatusChanged(mes, owner.id)
            }

            detach()
        }

        /**
         * Re-applies the content size on every progress update, so a video size reported later by
         * mediaInfo is picked up.
         */
        override fun setProgress(progress: Int, total: Int) {
            updateTextureSize()
        }

        override fun setLooping(looping: Boolean) {

        }

        fun getPlayer(): VideoPlaybackController {
            return player
        }

        private fun startPlayback() {
            val cb = callback
            // Both a callback and a ready controller are required; for example, a callback set
            // before readiness returns here, and the later onReady call completes the start.
            if (cb == null || !player.isReady2) {
                return
            }

            cb.setTextureView(textureView)
            cb.mediaInfo?.prepareWithFlags(false, true)
            cb.mediaInfo?.setVolume(1.0f)

            updateTextureSize()
            showControls()
        }

        /**
         * Detaches the texture view from any parent and clears the listener so no further onReady
         * or onError arrives. It notifies the callback before dropping it, and leaves the started
         * flag untouched.
         */
        fun releasePlayer() {
            textureView.animate().cancel()

            val parent = textureView.parent
            if (parent is ViewGroup) {
                parent.removeView(textureView)
            }

            if (player === playerInstance) {
                callback?.mediaInfo?.prepare()
            } else {
                player.release()
            }
            player.setListener(null)
            callback?.onPlayerDetached(this)
            callback = null
        }

        private fun updateTextureSize() {
            val mvVideo = owner.video
            // Starts from the owner's video dimensions, or 0×0 with no video. A size from
            // mediaInfo wins: owner video 1280×720 with mediaInfo reporting 640×360 yields
            // 640×360.
            var cw = mvVideo?.width ?: 0
            var ch = mvVideo?.height ?: 0
            val vs = callback?.mediaInfo?.videoSize
            if (vs != null) {
                cw = vs.width
                ch = vs.height
            }
            textureView.setContentSize(cw, ch)
            textureView.updateTransform()
        }

        override fun onCues(cues: MutableList<Cue>?) {

        }

        override fun isFullscreen(): Boolean {
            return false
        }

        override fun isPrepared(): Boolean {
            return true
        }

        override fun pause() {

        }

        override fun stop() {

        }

        override fun prepareVideo() {
            detach()
        }

        override fun hideControls() {
            attach()
        }

        override fun showControls() {
            liveView.onTitleChanged(owner.id)
        }

        private fun attach() {
            // Only the transition from not started to started posts onUrlChanged; repeated calls
            // while started do nothing.
            if (!isStarted) {
                isStarted = true
                mainHandler.post {
                    if (isStarted) {
                        liveView.onUrlChanged(owner.id)
                    }
                }
            }
        }

        private fun detach() {
            // Sends onError only once per started period; attach must set the flag again before
            // another one can be sent.
            if (isStarted) {
                isStarted = false
                liveView.onError(owner.id)
            }
        }
    }

}
