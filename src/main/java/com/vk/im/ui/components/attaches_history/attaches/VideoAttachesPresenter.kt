/*
 * Runs the videos tab on top of HistoryAttachesComponent: it holds a VideoAttachesModel, makes the
 * tab's view controller and keeps it, passes orientation changes on, and turns row taps into
 * navigation. A video tap opens the video; an options tap shows a menu of every VideoAttachMenu
 * entry, and choosing SHARE shares the video.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachMenu
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.view_controller.AttachViewCallbacks
import com.vk.im.ui.components.attaches_history.attaches.view_controller.VideoAttachesViewController
import com.vk.im.ui.forward.UiProvider

/**
 * Videos tab of the attachments history: a tap opens the video, its options share it.
 */
class VideoAttachesPresenter(
    engine: ImEngine,
    private val context: Context,
    private val uiProvider: UiProvider,
    mediaType: MediaType,
    peerId: Int
) : HistoryAttachesComponent(engine, mediaType, peerId) {

    /**
     * Saved state is kept under this key, so changing it leaves state saved under the old key
     * unread.
     */
    override val bundleModelKey: String
        get() = "key_video_attach_state"

    public override val model: VideoAttachesModel = VideoAttachesModel()

    private var vc: VideoAttachesViewController? = null

    /**
     * The controller is kept so orientation changes and menus reach it; before createVC runs, the
     * null-safe calls below do nothing.
     */
    override fun createVC(): AttachViewCallbacks = VideoAttachesViewController(context, this, 100).also { vc = it }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        vc?.onOrientationChanged(newConfig.orientation)
    }

    fun onVideoClick(video: AttachVideo) {
        uiProvider.videoNavigation().openVideo(context, video)
    }

    fun onMenuClick(anchor: View, video: AttachVideo) {
        vc?.showVideoMenu(anchor, video, VideoAttachMenu.values().toList())
    }

    fun onMenuItemClick(menu: VideoAttachMenu, video: AttachVideo) {
        when (menu) {
            VideoAttachMenu.SHARE -> uiProvider.shareNavigation().shareVideo(context, video)
        }
    }
}
