/*
 * Drives a PhotoGalleryView. On attach it subscribes to GalleryLoader and schedules the progress
 * indicator; on detach it undoes both. Each GalleryState emission is copied into one shared
 * galleryData, cancels the pending progress, and is pushed to the view. Clicking an item opens a
 * PhotoViewer over the current album. ViewerListener supplies that viewer's window parameters,
 * thumbnail views, titles and image requests, falling back to defaults when the ViewProvider
 * returns null. Checkbox changes update the selection in galleryData and refresh the affected
 * rows.
 */
package com.vk.photogallery

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.core.util.ContextUtils
import com.vk.imageloader.ImageLoader
import com.vk.photoviewer.PhotoViewer
import com.vk.photoviewer.PhotoViewer.PhotoItem
import com.vk.photoviewer.ViewBounds
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import com.renrero.next.R
import java.util.Locale
import kotlin.math.roundToInt

class PhotoGalleryPresenter(private val galleryView: PhotoGalleryView,
                            private val viewWidth: Int,
                            private var sourceType: Int) : View.OnAttachStateChangeListener,
                                                            GalleryAdapter.SelectionListener {

    /**
     * Set on item click and cleared by onViewerClosed, which ViewerListener.dismiss calls.
     */
    var viewer: PhotoViewer? = null
        private set
    /**
     * Starts empty so detach can dispose it even when no load has been started.
     */
    private var subscription: Disposable = Disposables.empty()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The same instance is handed to setData on every emission; emissions reach it only through
     * copyAlbumsFrom.
     */
    private val galleryData = GalleryState()
    /**
     * Overrides nothing, so every ViewProvider member used here falls back to the interface
     * defaults until setCallbacks replaces it.
     */
    private var callbacks: PhotoGalleryView.ViewProvider = object : PhotoGalleryView.ViewProvider {}

    /**
     * These listeners do not fire retroactively, so the presenter must exist before the view is
     * attached or the first load never starts.
     */
    init {
        galleryView.setAdapterListener(this)
        galleryView.addOnAttachStateChangeListener(this)
    }

    fun setCallbacks(callbacks: PhotoGalleryView.ViewProvider) {
        this.callbacks = callbacks
    }

    /**
     * The viewer and ViewerListener share the same entry list, so a viewer position indexes both
     * identically.
     */
    override fun onItemClick(view: View, position: Int) {
        val album = galleryData.currentAlbum
        val currentAlbumEntries = album.entries
        val context = galleryView.context as Activity
        val listener = ViewerListener(currentAlbumEntries)
        viewer = PhotoViewer(position, currentAlbumEntries, context, listener)
        viewer?.show()
    }

    fun onViewerClosed(viewer: PhotoViewer?) {
        this.viewer = null
    }

    /**
     * If the first emission arrives within 500 ms, DataObserver removes the pending runnable and
     * the progress never appears. For example, a non-empty cache emits at once.
     */
    override fun onViewAttachedToWindow(view: View) {
        subscription = GalleryLoader
                .load(sourceType)
                .subscribe(DataObserver())
        // Show the progress only if the data takes longer to arrive
        handler.postDelayed({
            galleryView.showProgress()
        }, 500)
    }

    /**
     * Resetting to an empty Disposable keeps a second detach harmless. Clearing the handler drops
     * a progress runnable that has not yet fired.
     */
    override fun onViewDetachedFromWindow(view: View) {
        subscription.dispose()
        subscription = Disposables.empty()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Deselecting refreshes every position in the remaining selection order plus the toggled row,
     * while selecting refreshes only the toggled row.
     */
    override fun onItemChecked(checked: Boolean, position: Int) {
        if (checked) {
            galleryData.select(position)
        } else {
            galleryData.deselect(position)
            val iterator = galleryData.getSelectionOrder()
            for (i in iterator) {
                galleryView.notifyItemChangedAt(i)
            }
        }
        galleryView.notifyItemChangedAt(position)
        galleryData.getSelectedEntries()
    }

    fun getCallbacks(): PhotoGalleryView.ViewProvider = callbacks

    fun getSelectedEntries() = galleryData.getSelectedEntries()

    private inner class DataObserver : Consumer<GalleryState> {

        // Removing the handler callbacks here is what cancels the delayed showProgress from
        // onViewAttachedToWindow.
        override fun accept(data: GalleryState) {
            galleryData.copyAlbumsFrom(data)
            handler.removeCallbacksAndMessages(null)
            galleryView.setData(galleryData)
            galleryData.copy()
        }

    }

    /**
     * Positions passed by the viewer index into items, so they must stay below items.size.
     */
    private inner class ViewerListener(private val items: List<PhotoGalleryEntry>) : PhotoViewer.ViewerCallbacks {

        /**
         * Reused as the output buffer for getActualImageBounds on every getThumbView call.
         */
        private val thumbBounds = RectF()

        override fun dismiss() {
            onViewerClosed(null)
        }

        /**
         * Below Lollipop the translucent status and navigation flags are returned; otherwise the
         * system-bar-background flag is returned. getOverlayLayoutParams ORs this value into the
         * window flags.
         */
        override fun getTopInset() = when {
            SDK_INT < Build.VERSION_CODES.LOLLIPOP -> FLAG_TRANSLUCENT_STATUS or FLAG_TRANSLUCENT_NAVIGATION
            else -> FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        }

        override fun getBottomInset() = 0

        /**
         * Layout params from the ViewProvider win. Otherwise this builds a full-screen application
         * window over the decor insets, with the keyboard hidden.
         */
        override fun getOverlayLayoutParams(): WindowManager.LayoutParams {
            var layoutParams = callbacks.getLayoutParams()
            if (layoutParams == null) {
                val flags = FLAG_LAYOUT_IN_SCREEN or FLAG_LAYOUT_INSET_DECOR or getTopInset() or FLAG_ALT_FOCUSABLE_IM
                layoutParams = WindowManager.LayoutParams(
                        MATCH_PARENT,
                        MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        flags,
                        PixelFormat.RGBA_8888
                )
                layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            }
            return layoutParams
        }

        override fun getThumbBounds(): Rect? = ViewBounds.getBounds(galleryView)

        /**
         * findViewHolderForAdapterPosition returns null for rows not currently laid out, so the
         * returned view may be null.
         */
        override fun getThumbView(position: Int): View? {
            val recycler = galleryView.recycler
            val holder = recycler.findViewHolderForAdapterPosition(position)
            val view = (holder as? GalleryAdapter.ItemViewHolder)?.image
            val item = items[position]
            // An entry with a positive size that is not a video keeps its values; otherwise its
            // size comes from the drawn image.
            if (item.imageWidth > 0 && item.imageHeight > 0 && !item.isVideo) return view
            // Take the size from the thumbnail when the entry has none yet
            if (view is SimpleDraweeView) {
                // Example: drawn bounds of 120.4 x 90.6 are rounded and stored on the entry as 120
                // x 91.
                view.hierarchy.getActualImageBounds(thumbBounds)
                val width = thumbBounds.width().roundToInt()
                val height = thumbBounds.height().roundToInt()
                item.setWidth(width)
                item.setHeight(height)
            } else {
                // A null or non-drawee view leaves the size untouched and only blanks the title.
                item.setTitle("")
            }
            return view
        }

        /**
         * Returns the data of the gallery background colour theme attribute, resolved against the
         * gallery view's context.
         */
        override fun getMenuResId(): Int {
            val context = galleryView.context
            return ContextUtils.getThemeAttrData(
                    context,
                    R.attr.photo_gallery_background_color
            )
        }

        override fun getMenuIdAt(position: Int) = 0

        override fun onItemShown(item: PhotoItem) {
            ImageLoader.prefetch(item.title)
        }

        /**
         * Uses the first of the item's URLs already in the ImageLoader cache, falling back to
         * item.url.
         */
        override fun formatSubtitle(item: PhotoItem): String {
            return item.allUrls.firstOrNull { ImageLoader.isCached(it) } ?: item.url
        }

        override fun onMenuItemClick(item: PhotoItem, position: Int, menuItem: MenuItem) = false

        override fun formatTitle(position: Int, total: Int) : String {
            // Example: position 0 of 12 gives "1/12" when formatLabel returns null.
            return callbacks.formatLabel(position, total) ?: String.format(Locale.ENGLISH, "%s/%s", position + 1, total)
        }

        override fun createHeaderView(parent: ViewGroup): View? {
            return callbacks.createItemView(parent)
        }

        /**
         * Every request is resized to a square of half the view width, so a viewWidth of 1080
         * decodes at 540 x 540.
         */
        override fun buildImageRequest(context: Context, url: String, item: PhotoItem): ImageRequest {
            return ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(ResizeOptions.forSquareSize(viewWidth / 2))
                    .build()
        }

    }
}
