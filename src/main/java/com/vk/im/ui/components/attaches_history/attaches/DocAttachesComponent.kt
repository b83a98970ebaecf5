/*
 * Shows the document tab of the attachment history and decides how a tapped document opens. The
 * base class loads pages into the model. createVC builds the view controller and keeps it in vc.
 * The nested callback reads vc to report the list's screen rect and the tapped view. openDoc sends
 * some image documents to the image viewer and all other documents to docOpener.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.vk.extensions.getScreenRect
import com.vk.core.util.ContextUtils
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.engine.utils.AttachUtils
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.view_controller.DocAttachesViewController
import com.vk.im.ui.components.attaches_history.attaches.view_controller.AttachViewCallbacks
import com.vk.im.ui.forward.DocOpener
import com.vk.im.ui.forward.ImageViewer

class DocAttachesComponent(
    engine: ImEngine,
    private val context: Context,
    private val viewer: ImageViewer,
    private val docOpener: DocOpener,
    mediaType: MediaType,
    peerId: Int
) : HistoryAttachesComponent(engine, mediaType, peerId) {

    /**
     * Viewer callback for one opened document. position is the list index of the tapped item, and
     * viewProvider maps that item's view to the view handed to the viewer.
     */
    private inner class DocViewerCallback(
        private val position: Int,
        private val viewProvider: (View) -> View
    ) : ImageViewer.ImageViewerCallback {
        /**
         * vc is lateinit, so this works only after createVC has run.
         */
        override fun getVisibleRect(): Rect? = vc.getListView().getScreenRect()

        // Всегда возвращает вью документа по сохранённой позиции
        override fun getView(position: Int): View? {
            return vc.getViewAt(this.position)?.let(viewProvider)
        }

        override fun onViewerOpened() {
        }

        override fun onViewerClosed() {
        }
    }

    override val bundleModelKey: String
        get() = "key_doc_attach_state"

    public override val model: SimpleAttachesModel = SimpleAttachesModel()

    private lateinit var vc: DocAttachesViewController

    override fun createVC(): AttachViewCallbacks {
        // The controller is kept in vc as well as returned, because the viewer callbacks need its
        // getListView and getViewAt.
        vc = DocAttachesViewController(context, this, 100)
        return vc
    }

    private fun isImageDoc(doc: AttachDoc): Boolean {
        // Any mime type containing "image" counts as an image, for example image/png.
        return AttachUtils.getMimeType(doc).contains("image")
    }

    /**
     * Cases are checked in order. An image with a gif extension goes to showGif, and the extension
     * test ignores case, so GIF matches too. Other previewable images open in showDocs as a
     * one-item list at index 0. Images that are not previewable, and every non-image, go to
     * docOpener.
     */
    fun openDoc(doc: AttachDoc, position: Int, viewProvider: (View) -> View) {
        if (isImageDoc(doc)) {
            // Если это гифка - показываем её отдельно
            if (doc.extension.equals("gif", true)) {
                viewer.showGif(doc, ContextUtils.getActivityOrThrow(context), null)
            } else {
                if (doc.isPreviewable) {
                    viewer.showDocs(0, mutableListOf(doc), ContextUtils.getActivityOrThrow(context), DocViewerCallback(position, viewProvider))
                } else {
                    docOpener.openAttachDoc(context, doc)
                }
            }
        } else {
            docOpener.openAttachDoc(context, doc)
        }
    }

}
