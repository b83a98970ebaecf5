/*
 * Shows the photo tab of the attachment history and opens a tapped photo in the image viewer
 * together with all loaded photos. createVC builds the controller and stores it in vc.
 * PhotoViewerCallback reads vc for the list's screen rect and for the view at whichever position
 * the viewer asks about.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.vk.extensions.getScreenRect
import com.vk.core.util.ContextUtils
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.view_controller.AttachViewCallbacks
import com.vk.im.ui.components.attaches_history.attaches.view_controller.PhotoAttachesViewController
import com.vk.im.ui.forward.ImageViewer

class PhotoAttachesComponent(
        private val viewer: ImageViewer,
        engine: ImEngine,
        private val context: Context,
        mediaType: MediaType,
        peerId: Int
) : HistoryAttachesComponent(engine, mediaType, peerId) {

    /**
     * Unlike the document callback, this returns the view at the position the viewer requests,
     * because several images are passed to it.
     */
    private inner class PhotoViewerCallback : ImageViewer.ImageViewerCallback {
        override fun getVisibleRect(): Rect? = vc.getListView().getScreenRect()

        override fun getView(position: Int): View? {
            return vc.getViewAt(position)
        }

        override fun onViewerOpened() {
        }

        override fun onViewerClosed() {
        }
    }

    override val bundleModelKey: String
        get() = "key_photo_attach_state"

    public override val model: SimpleAttachesModel = SimpleAttachesModel()

    private lateinit var vc: PhotoAttachesViewController

    fun openViewer(position: Int) {
        // Items whose attach is not an AttachImage are dropped, keeping model order. position is
        // then used as an index into this filtered list.
        val images = model.state.items.mapNotNullTo(mutableListOf()) { it.attach.attach as? AttachImage }
        // A position of -1 opens nothing.
        if (position == -1) return
        viewer.showImages(position, images, ContextUtils.getActivityOrThrow(context), PhotoViewerCallback())
    }

    override fun createVC(): AttachViewCallbacks {
        vc = PhotoAttachesViewController(context, this, 100)
        return vc
    }
}
