/*
 * Connects a RecyclerView of article items to WebCache. As the parent listener prefetches pages,
 * loadPage queues that item's URL for disk preloading. When scrolling stops, it measures how far
 * each visible item's centre lies from the list's centre and preloads the closest article into the
 * shared in-memory view. A companion counter tracks attached helpers across instances, and the
 * last detach clears WebCache; scroll events after detach are reported with the stack captured at
 * detach.
 */
package com.vk.articles.cache

import android.support.v4.util.ArraySet
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.analytics.eventtracking.VkTracker
import com.vk.core.util.ContextUtils
import com.vk.lists.PrefetchScrollListener
import com.renrero.next.R
import java.lang.ref.WeakReference
import kotlin.math.abs

class WebCacheRecyclerViewHelper(
        count: Int
) : PrefetchScrollListener(6, null, null) {

    companion object {
        /**
         * Shared by every helper instance; when detach brings it to zero, WebCache.clearCache
         * runs.
         */
        private var attachedCount: Int = 0
    }

    /**
     * Pairs of (pixel distance from the list centre, URL), rebuilt on each idle scroll state.
     */
    private val visibleItems: ArrayList<kotlin.Pair<Int, String>> = arrayListOf()
    private val urlsInView: ArraySet<String> = ArraySet()
    private var attached: Boolean = false
    private var errorShown: Boolean = false
    /**
     * Weak, so the helper does not keep the provider alive; once it is collected, loadPage and the
     * scroll scan do nothing.
     */
    private var listenerRef: WeakReference<UrlProvider?> = WeakReference(null)
    /**
     * Stack captured at detach, used as the cause of the report if scroll events arrive
     * afterwards.
     */
    private var detachTrace: Throwable? = null

    fun attach(view: RecyclerView) {
        attached = true
        detachTrace = null
        attachedCount++
        view.addOnScrollListener(this)
    }

    fun setListener(listener: UrlProvider) {
        listenerRef = WeakReference(listener)
    }

    fun detach(view: RecyclerView) {
        attached = false
        detachTrace = Throwable()
        attachedCount--
        view.removeOnScrollListener(this)
        WebCache.removePending(urlsInView)
        urlsInView.clear()
        if (attachedCount == 0) {
            WebCache.clearCache()
        }
    }

    override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
        super.onScrollStateChanged(view, newState)

        if (!attached) {
            VkTracker.logException(IllegalStateException("WebCacheRecyclerViewHelper is not attached to view", detachTrace))
            return
        }
        // Works only once the list settles, not on every drag or fling frame.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return
        }
        visibleItems.clear()
        for (i in firstVisible..lastVisible) {
            try {
                val provider = listenerRef.get() ?: continue
                val url = provider.getUrl(i)
                if (url != null) {
                    urlsInView.add(url)
                    // рассчитываем расстояние до центра относительно рейсилвью
                    val rv = view as ViewGroup
                    // The child index is offset by firstVisible because getChildAt counts only
                    // laid-out children.
                    val iv = view.getChildAt(i - firstVisible)
                    val rvLoc = IntArray(2)
                    rv.getLocationOnScreen(rvLoc)
                    // Reduces to top plus half the height; for example, top 200 and height 1000
                    // give a centre of 700.
                    val rvCenter = rvLoc[1] + (rvLoc[1] + rv.height - rvLoc[1]) / 2
                    val ivLoc = IntArray(2)
                    iv.getLocationOnScreen(ivLoc)
                    val ivCenter = ivLoc[1] + (ivLoc[1] + iv.height - ivLoc[1]) / 2
                    visibleItems.add(abs(ivCenter - rvCenter) to url)
                }
            } catch (e: Exception) {
                // An item whose URL or child view cannot be read is skipped and the rest still
                // count.
                continue
            }
        }
        if (visibleItems.size > 0) {
            // Sorts by smallest distance first, so index 0 is the article nearest the list centre.
            visibleItems.sortWith(compareBy<kotlin.Pair<Int, String>> { it.first })
            try {
                WebCache.preloadStatic(WebCache, view.context, visibleItems[0].second, false, false, 12)
            } catch (e: Exception) {
                // The failure toast appears once per helper, not on every settled scroll.
                if (!errorShown) {
                    ContextUtils.showToast(view.context, R.string.error_webview)
                    errorShown = true
                }
            }
        }
    }

    override fun loadPage(page: Int) {
        val provider = listenerRef.get() ?: return
        provider.getUrl(page)?.let {
            WebCache.preloadUrl(it)
        }
    }
}
