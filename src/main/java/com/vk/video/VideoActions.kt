package com.vk.video

import android.view.View
import android.view.Window
import android.view.WindowManager
import com.renrero.next.media.VideoTracker

/**
 * The window side of a full-screen video: while enabled the screen stays on, and the status and
 * navigation bars hide while the video fills the screen. They come back while it is swiped away or
 * closes; a bar swiped back in by the user shows the controls, which hide again later.
 */
class VideoActions(private val listener: VideoActionListener) : View.OnSystemUiVisibilityChangeListener {

    interface VideoActionListener {
        fun isAdPlaying(): Boolean

        fun hasPendingLoads(): Boolean

        fun scheduleControlsHide()

        fun canSwipe(): Boolean
    }

    private var window: Window? = null
    private var tracker: VideoTracker? = null
    private var enabled = false

    fun setWindow(window: Window?) {
        this.window = window
        window?.decorView?.setOnSystemUiVisibilityChangeListener(this)
    }

    fun setVideoTracker(tracker: VideoTracker?) {
        this.tracker = tracker
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        val window = window ?: return
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.decorView.setOnSystemUiVisibilityChangeListener(this)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.decorView.setOnSystemUiVisibilityChangeListener(null)
        }
    }

    /** closing: the video is swiped or about to go, so the bars show; else they hide. */
    fun updateState(closing: Boolean, animate: Boolean) {
        val decor = window?.decorView ?: return
        decor.systemUiVisibility = if (closing || !enabled) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
        if (enabled && visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0 && listener.canSwipe() &&
            !listener.isAdPlaying() && !listener.hasPendingLoads()) {
            listener.scheduleControlsHide()
        }
    }
}
