/*
 * Opens full-screen viewers for messenger image, document and GIF attachments, as a singleton
 * implementation of the UI's ImageViewer interface. showImages and showDocs convert the
 * attachments through AttachToAttachmentConverter and hand them to PhotoViewer together with an
 * AttachPreviewProvider. The provider forwards open and close to the caller's ImageViewerCallback
 * and works out the start rectangle and clip of the opening animation from the callback's views.
 * showGif does the same for one GIF through GifViewer and a GifViewClipper, which always reads the
 * view at index 0.
 */
package com.renrero.next.im.bridge

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import com.vk.core.util.Screen
import com.vk.extensions.getScreenRect
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.ui.forward.ImageViewer
import com.renrero.next.PhotoViewer
import com.renrero.next.gifs.GifViewer
import com.renrero.next.im.AttachToAttachmentConverter

object ImAttachViewer : ImageViewer {

    /**
     * Shows nothing for an empty list or when any image is still syncable; index picks the image
     * shown first.
     */
    override fun showImages(index: Int, images: MutableList<AttachImage>, activity: Activity, viewProvider: ImageViewer.ImageViewerCallback) {
        if (images.isEmpty()) {
            return
        }
        if (images.any { it.isSyncable }) {
            return
        }
        val photos = AttachToAttachmentConverter.imagesToPhotos(images)
        val viewerBase = AttachPreviewProvider(viewProvider)
        PhotoViewer(activity, photos, index, viewerBase).show()
    }

    /**
     * Skips empty lists and lists with any pending doc. The doc URLs are passed on so getPhotoUrl
     * can return them by index, and document mode is set before show.
     */
    override fun showDocs(index: Int, docs: MutableList<AttachDoc>, activity: Activity, viewProvider: ImageViewer.ImageViewerCallback) {
        if (docs.isEmpty()) {
            return
        }
        if (docs.any { it.isPending() }) {
            return
        }
        val photos = AttachToAttachmentConverter.docsToPhotos(docs)
        val urls = docs.map { it.url }
        val viewerBase = AttachPreviewProvider(viewProvider, urls)
        val viewer = PhotoViewer(activity, photos, index, viewerBase)
        viewer.setDocumentMode()
        viewer.show()
    }

    /**
     * With a null viewProvider no clipper is built and GifViewer gets null as its host adapter.
     */
    override fun showGif(doc: AttachDoc, activity: Activity, viewProvider: ImageViewer.ImageViewerCallback?) {
        val gifSource = AttachToAttachmentConverter.toDocument(doc)
        val clipper = viewProvider?.let { provider -> GifViewClipper(provider) }
        GifViewer.create(activity, gifSource, clipper)
    }

    class GifViewClipper(private val viewProvider: ImageViewer.ImageViewerCallback) : GifViewer.ViewerHostAdapter() {
        /**
         * Shifts the screen rect of view 0 down by its own height plus 28 dp, or returns null
         * without a view; e.g. top 400, height 200 and dp(28) = 84 give a rect from 684 to 884.
         */
        override fun getStartRect(): Rect? {
            val view = viewProvider.getView(0)
            val rect = view?.getScreenRect()
            return rect?.apply {
                offset(0, rect.height() + Screen.dp(28))
            }
        }

        /**
         * Returns how far view 0 sticks out above and below the visible rect, clamped at zero: a
         * view spanning 100..500 inside 200..450 gives [100, 50]. Falls back to the base size when
         * the view or visible rect is missing.
         */
        override fun getStartSize(): IntArray {
            val view = viewProvider.getView(0) ?: return super.getStartSize()
            val viewRect = view.getScreenRect()
            val parentRect = viewProvider.getVisibleRect() ?: return super.getStartSize()
            return intArrayOf(maxOf(parentRect.top - viewRect.top, 0), maxOf(viewRect.bottom - parentRect.bottom, 0))
        }

        /**
         * Copies the drawing cache into a new immutable bitmap, so the viewer does not hold the
         * view's own cache; null when there is no view or no cache.
         */
        override fun getPreviewBitmap(): Bitmap? {
            var bitmap: Bitmap? = null
            viewProvider.getView(0)?.let { view ->
                view.isDrawingCacheEnabled = true
                bitmap = view.getDrawingCache(true)?.let { it.copy(it.config, false) }
                if (bitmap != null) {
                    view.isDrawingCacheEnabled = false
                }
            }
            return bitmap
        }

        /**
         * onShow and onHide only forward to the callback's opened and closed hooks.
         */
        override fun onShow() {
            viewProvider.onViewerOpened()
        }

        override fun onHide() {
            viewProvider.onViewerClosed()
        }
    }

    /**
     * urls is passed only for documents; for images getPhotoUrl falls back to an empty string.
     */
    class AttachPreviewProvider(private val viewProvider: ImageViewer.ImageViewerCallback, private val urls: List<String>? = null) : PhotoViewer.PhotoViewerBase() {

        override fun getPhotoUrl(index: Int): String {
            val url = urls?.get(index)
            return url ?: ""
        }

        override fun onOpen() {
            viewProvider.onViewerOpened()
        }

        override fun onDismiss() {
            viewProvider.onViewerClosed()
        }

        /**
         * viewRect gets the window rect of the view at index, and animatedClip gets how much of
         * the view the visible rect cuts off at top and bottom; either edge is left untouched when
         * not cut. E.g. view top 150, height 300, parent top 200, height 200: delta -50 gives top
         * 50, and 300 - 50 = 250 > 200 gives bottom 50.
         */
        override fun calculateRects(index: Int, viewRect: Rect, animatedClip: Rect) {
            ImAttachViewer.fillViewRect(viewProvider, index, viewRect)
            val view = viewProvider.getView(index) ?: return
            val rect = view.getScreenRect()
            val parent = viewProvider.getVisibleRect() ?: return
            val deltaHeight = rect.top - parent.top
            if (deltaHeight < 0) {
                animatedClip.top = -deltaHeight
            }
            if (rect.height() + deltaHeight > parent.height()) {
                animatedClip.bottom = rect.height() + deltaHeight - parent.height()
            }
        }
    }

    /**
     * Reused by every fillViewRect call, so reading a location allocates nothing; its values must
     * be read before the next call.
     */
    private val locationBuffer = IntArray(2)

    // Window coordinates of the view at the given index, or an empty rect when there is no view
    private fun fillViewRect(viewProvider: ImageViewer.ImageViewerCallback, index: Int, rect: Rect) {
        val view = viewProvider.getView(index)
        if (view == null) {
            rect.setEmpty()
            return
        }
        view.getLocationInWindow(locationBuffer)
        val l = locationBuffer[0]
        val t = locationBuffer[1]
        rect.set(l, t, l + view.width, t + view.height)
    }
}
