package com.vk.im.ui.forward

import android.app.Activity
import android.graphics.Rect
import android.view.View
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage

/**
 * Shows the images, image documents and GIFs of a message full screen, from and back to the
 * views that show them in the list
 */
interface ImageViewer {
    fun showImages(index: Int, images: MutableList<AttachImage>, activity: Activity, viewProvider: ImageViewerCallback)

    fun showDocs(index: Int, docs: MutableList<AttachDoc>, activity: Activity, viewProvider: ImageViewerCallback)

    fun showGif(doc: AttachDoc, activity: Activity, viewProvider: ImageViewerCallback?)

    /**
     * The screen the viewer opens from
     */
    interface ImageViewerCallback {
        fun getView(index: Int): View?

        fun getVisibleRect(): Rect?

        fun onViewerOpened()

        fun onViewerClosed()
    }
}
