package com.vk.video.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.exoplayer2.text.Cue
import com.vk.dto.common.VideoFile
import com.vk.media.player.video.PreviewImageView
import com.vk.media.player.video.VideoResizer
import com.vk.media.player.video.VideoTextureView
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.media.VideoPlayer
import com.renrero.next.media.VideoTracker
import com.renrero.next.ui.widget.VideoPlayerAdsPanel
import com.renrero.next.utils.OrientationLocker

/**
 * The video screens' player view: the video's texture over its cover, and the controls laid over
 * them (toolbar, bottom panel, play button, progress, seek feedback, subtitles, error and end
 * views). The controls show on a tap and hide by themselves a while after; the playback prefers
 * such a view of the current session to any other.
 */
open class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), VideoPlayer {

    /** Loads the ads that a video's player shows. */
    interface AdsDataProvider {
        fun load(context: Context)
    }

    /** The video's actions (its file controller): what the view and its bars show. */
    interface VideoController {
        val video: VideoFile
    }

    /** The screen that shows the view. */
    interface ViewCallback {
        /** The controls came back on their own (the screen was paused). */
        fun onControlsVisibilityChanged(visible: Boolean)

        /** The user picked another quality of the video's files. */
        fun onCacheSlotChanged(slot: Int)

        /** Called before the view leaves the screen for another app (a browser). */
        fun saveWasPlaying()

        fun requestAudioFocus()

        /** The system bars were hidden or shown with the controls. */
        fun onDecorVisibilityChanged(visible: Boolean)
    }

    val videoView = VideoTextureView(context)
    val videoCover = PreviewImageView(context)
    val scrimView = VideoScrimView(context)
    val seekView = VideoSeekView(context)
    val endView = TextView(context)
    val errorView = TextView(context)
    val playButton = ImageView(context)
    val fastSickView = VideoFastSeekView(context)
    val progressView = ProgressBar(context)
    val subtitleView = TextView(context)

    var callback: VideoPlayer.Callback2? = null
        private set
    var videoFile: VideoFile? = null
        private set
    protected var viewCallback: ViewCallback? = null
        private set
    private var bottomPanel: VideoBottomPanelView? = null
    private var toolbar: VideoToolbarView? = null
    private var bottomAds: VideoPlayerAdsPanel? = null
    private var adsProvider: AdsDataProvider? = null
    private var fileController: VideoController? = null
    private var orientationListener: OrientationLocker? = null
    private var sessionId = 0
    private var useVideoCover = false
    private var uiVisible = true
    private var swipingNow = false
    private var pausedBeforeMenu = false
    private val hideRunnable = Runnable { setUIVisibility(false) }

    /** The taps on the bars' buttons (told apart by their tags) and on the video itself. */
    val buttonsListener = View.OnClickListener { onViewClicked(it) }

    /** The playing video's size, 0 until the player knows it. */
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoCover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        playButton.setImageResource(R.drawable.ic_play_24)
        playButton.setOnClickListener { onPlayClicked() }
        progressView.visibility = View.GONE
        errorView.setTextColor(Color.WHITE)
        errorView.gravity = Gravity.CENTER
        errorView.visibility = View.GONE
        endView.visibility = View.GONE
        endView.setTextColor(Color.WHITE)
        endView.setText(R.string.video_replay)
        endView.setOnClickListener { onReplayRequested(true) }
        fastSickView.visibility = View.GONE
        subtitleView.setTextColor(Color.WHITE)
        subtitleView.gravity = Gravity.CENTER_HORIZONTAL
        val centered = { LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER) }
        addView(scrimView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(seekView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(fastSickView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(subtitleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(progressView, centered())
        addView(playButton, centered())
        addView(errorView, centered())
        addView(endView, centered())
    }

    fun setBottomPanel(panel: VideoBottomPanelView?) {
        bottomPanel = panel
    }

    fun setToolBar(toolbar: VideoToolbarView?) {
        this.toolbar = toolbar
    }

    fun setViewCallback(callback: ViewCallback?) {
        viewCallback = callback
    }

    fun setSessionId(id: Int) {
        sessionId = id
    }

    fun setUseVideoCover(use: Boolean) {
        useVideoCover = use
    }

    fun setOrientationListener(locker: OrientationLocker?) {
        orientationListener = locker
    }

    fun setShit(provider: AdsDataProvider?) {
        adsProvider = provider
    }

    fun setBottomAds(panel: VideoPlayerAdsPanel?) {
        bottomAds = panel
    }

    fun setVideoFileController(controller: VideoController?) {
        fileController = controller
    }

    fun setSwipingNow(swiping: Boolean) {
        swipingNow = swiping
    }

    fun setPausedBeforeMenu(paused: Boolean) {
        pausedBeforeMenu = paused
    }

    /** The video the view shows: its cover and the panels' texts. */
    fun setVideoFile(video: VideoFile) {
        videoFile = video
        bottomPanel?.bind(video)
        if (useVideoCover) {
            updateCover(video)
        }
        updateSeekButtons(video)
    }

    /** The cover under the video: its first frame, else its picture. */
    open fun updateCover(video: VideoFile?) {
        video ?: return
        loadCoverImage(if (video.firstFrame.isNullOrEmpty()) video.imageUrl else video.firstFrame, video.isLive, false)
    }

    fun loadCoverImage(uri: String?, live: Boolean, animate: Boolean) {
        videoCover.visibility = View.VISIBLE
        videoCover.load(uri)
    }

    /** A broadcast can't be sought. */
    open fun updateSeekButtons(video: VideoFile) {
        if (video.isLive) seekView.hideSeekButtons()
    }

    /** A bar's button acts on the video through its controller; a tap elsewhere shows or hides the controls. */
    protected open fun onViewClicked(v: View) {
        val controller = fileController as? com.vk.video.VideoFileController
        when (v.tag) {
            R.id.share -> controller?.shareVideo(context)
            R.id.add -> controller?.addToAlbum(context)
            R.id.profile -> controller?.openOwnerProfile(context)
            R.id.subscribe -> controller?.subscribeToOwner(context)
            else -> toggleUi()
        }
    }

    /** A feed's player opens its video fullscreen; this view is the fullscreen player already. */
    protected open fun onFullscreenClicked() {}

    /** Fits or crops the video and its cover; false when the view keeps its own fit. */
    protected open fun applyFitType(type: VideoResizer.VideoFitType): Boolean {
        videoView.setContentScaleType(type)
        videoCover.setContentScaleType(type)
        return true
    }

    /** The view came on screen: its controls hide by themselves again while it plays. */
    open fun onAttach() {
        if (uiVisible) scheduleAutoHide()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttach()
    }

    /** The shade covers the top too while the toolbar shows there (on a cast, the whole video). */
    protected open fun updateDrawTop(isChromeCast: Boolean) {
        scrimView.setDrawTop(isChromeCast || toolbar != null)
    }

    protected open fun getShouldShowBottomPanel(): Boolean = bottomPanel != null

    protected open fun isBottomPanelHidden(): Boolean = bottomPanel?.visibility != View.VISIBLE

    /** The system bars follow the controls. */
    protected open fun setDecorViewVisibility(visible: Boolean) {
        viewCallback?.onDecorVisibilityChanged(visible)
    }

    open fun setProgressVisible(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The controls as the playback stands: the play button and the loading indicator. */
    fun updateViewState() {
        refreshPlayButton()
        setProgressVisible(hasPendingLoads())
    }

    fun setEndMenuVisible(visible: Boolean) {
        endView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The subtitles stand above the bottom panel while it shows. */
    open fun measureSubtitles() {
        subtitleView.translationY = if (getShouldShowBottomPanel() && !isBottomPanelHidden()) -bottomPanel!!.height.toFloat() else 0f
    }

    fun toggleUi() {
        setUIVisibility(!uiVisible)
        if (uiVisible) scheduleAutoHide()
    }

    fun setUIVisibility(visible: Boolean) {
        uiVisible = visible
        val v = if (visible) View.VISIBLE else View.INVISIBLE
        for (view in listOf(toolbar, bottomPanel, scrimView, playButton, seekView)) {
            view?.visibility = v
        }
        if (visible) refreshPlayButton()
        if (getShouldShowBottomPanel()) setDecorViewVisibility(visible)
        updateDrawTop(false)
    }

    /** The controls hide 3 s from now, unless the video is paused or being swiped away. */
    fun scheduleAutoHide() {
        cancelAutoHide()
        if (!swipingNow && isPlaying) {
            ViewUtils.postDelayed(hideRunnable, 3000L)
        }
    }

    fun cancelAutoHide() {
        ViewUtils.removeCallbacks(hideRunnable)
    }

    /** The screen paused: nothing hides by itself, and the controls are shown again. */
    fun resetUiState() {
        cancelAutoHide()
        swipingNow = false
        setUIVisibility(true)
        viewCallback?.onControlsVisibilityChanged(true)
    }

    /** Back from a menu or another app: playback goes on unless it was paused before. */
    fun onResumeFromMenu(wasPlaying: Boolean) {
        val player = callback?.getMediaInfo()
        if (wasPlaying && !pausedBeforeMenu && player != null && !player.isPlaying) {
            player.start()
        }
        pausedBeforeMenu = false
        refreshPlayButton()
    }

    fun onConfigurationChanged2(configuration: Configuration) {
        if (uiVisible) scheduleAutoHide()
    }

    /** Plays the video from its start (after it ended, or as the screen's play). */
    fun onReplayRequested(fromEnd: Boolean) {
        endView.visibility = View.GONE
        errorView.visibility = View.GONE
        val player = callback?.getMediaInfo()
        if (player == null) {
            callback?.onPlayerAttached(this)
        } else {
            if (fromEnd) player.seekTo(0L)
            viewCallback?.requestAudioFocus()
            callback?.onPlay()
            player.start()
        }
        refreshPlayButton()
    }

    fun onQualitySelected(quality: Int) {
        viewCallback?.onCacheSlotChanged(quality)
    }

    fun refreshPlayButton() {
        playButton.setImageResource(if (isPlaying) R.drawable.ic_attachment_audio_pause else R.drawable.ic_play_24)
    }

    fun updatePlayIcon() {
        setProgressVisible(false)
        refreshPlayButton()
    }

    fun hasPendingLoads(): Boolean = callback?.isLoading() == true || callback?.isBuffering() == true

    private fun onPlayClicked() {
        val player = callback?.getMediaInfo() ?: return
        if (player.isPlaying) {
            player.pause()
            cancelAutoHide()
        } else {
            viewCallback?.requestAudioFocus()
            callback?.onPlay()
            player.start()
            scheduleAutoHide()
        }
        refreshPlayButton()
    }

    override fun onVideoChanged(video: VideoFile) {
        setVideoFile(video)
    }

    override fun getPlayerType(): VideoTracker.PlayerType = VideoTracker.PlayerType.FULLSCREEN

    override fun setCallback(callback: VideoPlayer.Callback2) {
        this.callback = callback
    }

    override fun getSessionId(): Int = sessionId

    override fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        videoView.setContentSize(width, height)
    }

    override fun isPrepared(): Boolean = callback?.isReady() == true

    override fun prepareVideo() {
        setProgressVisible(true)
    }

    override fun bindItem(callback: VideoPlayer.Callback2) {
        this.callback = callback
    }

    override fun hideControls() {
        setUIVisibility(false)
    }

    override fun play() {
        onReplayRequested(false)
    }

    override fun showError(resId: Int) {
        progressView.visibility = View.GONE
        errorView.setText(resId)
        errorView.visibility = View.VISIBLE
    }

    /** The playing video's size (the playback hands it on as its progress). */
    override fun setProgress(d: Int, percent: Int) {
        videoView.setContentSize(d, percent)
    }

    /** A player was bound to the view: it shows the playing state. */
    override fun pause() {
        updatePlayIcon()
    }

    override fun stop() {
        refreshPlayButton()
    }

    override fun showControls() {
        updatePlayIcon()
        setUIVisibility(true)
        scheduleAutoHide()
    }

    override fun isPlaying(): Boolean = callback?.getMediaInfo()?.isPlaying == true

    override fun isFullscreen(): Boolean = true

    override fun setLooping(looping: Boolean) {}

    override fun setMuted(muted: Boolean) {}

    override fun setVolume(volume: Int) {}

    /** Whether the view is on screen (the playback picks its view among those). */
    override fun isAdPlaying(): Boolean = isAttachedToWindow

    override fun onCues(cues: List<Cue>) {
        subtitleView.text = cues.joinToString("\n") { it.text ?: "" }
        measureSubtitles()
    }

    override fun getPercentageOnScreen(): Float = 1f

    override fun getScreenCenterDistance(): Int = 0
}
