package com.vk.photoviewer

import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * One page a photo: the photo fitted in the page, and above it the preview that the open and close
 * transitions move between the thumbnail and the page.
 */
class PhotoPagerAdapter(
    private val items: List<PhotoViewer.PhotoItem>,
    private val inflater: LayoutInflater,
    private val callbacks: PhotoViewer.ViewerCallbacks,
    private val listener: PhotoPagerListener
) : PagerAdapter() {

    interface PhotoPagerListener {
        /**
         * Lays the stub under the current thumbnail; false while a transition runs.
         */
        fun updatePreview(): Boolean
    }

    private class Page(val root: FrameLayout, val image: ClippingImageView, val preview: ClippingImageView)

    private val pages = SparseArray<Page>()

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val item = items[position]
        val request = callbacks.buildImageRequest(context, item.url, item)
        val image = ClippingImageView(context)
        image.setImageRequest(request)
        val preview = ClippingImageView(context)
        preview.setImageRequest(request)
        preview.visibility = View.INVISIBLE
        val root = FrameLayout(context)
        root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(preview, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        container.addView(root)
        pages.put(position, Page(root, image, preview))
        listener.updatePreview()
        return root
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        pages.remove(position)
    }

    /**
     * Pages show the whole photo, so paging is always allowed.
     */
    fun zoomedOut(position: Int) = true

    fun getThumbView(position: Int): ClippingImageView? = pages[position]?.preview

    /**
     * While the preview moves, the page's own photo is hidden.
     */
    fun hideThumb(position: Int) {
        pages[position]?.image?.visibility = View.INVISIBLE
    }

    fun showThumb(position: Int) {
        pages[position]?.let {
            it.image.visibility = View.VISIBLE
            it.preview.visibility = View.INVISIBLE
        }
    }
}
