/*
 * Preloads article pages in two ways: one ArticleWebView loaded in memory for the article about to
 * be opened, and a hidden WebView that works through a queue of URLs one at a time so their
 * content lands in the cache directory. preloadUrl queues a built URL unless it is already pending
 * or recently finished, then startNextPreload loads the head of the queue if nothing is loading
 * and arms a ten-second timeout message. When the hidden page finishes or fails, its client clears
 * the timeout, resets the loading flag and starts the next URL. If the timeout fires first, the
 * handler stops the load and clears the hidden view's cache. getArticleView hands the in-memory
 * view to the caller and forgets it, so the next request builds a fresh one.
 */
package com.vk.articles.cache

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AndroidRuntimeException
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vk.analytics.eventtracking.VkTracker
import com.vk.articles.ArticleWebView
import com.vk.core.storage.AppStorage
import com.vk.core.preference.Preference
import com.vk.core.util.AppContextHolder
import com.renrero.next.mods.DarkMod
import com.renrero.next.mods.SOVA
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess

/**
 * Окружение для предзагрузки ссылок-статей на диск
 */
@SuppressLint("StaticFieldLeak")
object WebCache {
    /**
     * Ten seconds: the delay after which the handler's message 0 aborts a disk preload that has
     * not reported back.
     */
    private val timeoutMs = 10L * 1000
    private var hasError: Boolean = false
    private var currentUrl: String? = null
    private var preloadedView: ArticleWebView? = null
    private var cachedWebView: WebView? = null
    private val cacheDir = File(AppStorage.getRootDir(), "/cache/html")
    /**
     * Runs on the main looper, so the WebView calls made from a message happen on the UI thread;
     * message 0 is the only one acted on, posted by startNextPreload and removed by cancelTimeout.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg?.what == 0) {
                webViewOf(WebCache)?.stopLoading()
                webViewOf(WebCache)?.clearCache(true)
            }
        }
    }
    private val webViewFactory = WebViewProvider()
    /**
     * Holds fully built URLs (see buildUrl) waiting for the hidden view; preloadUrl refuses
     * duplicates.
     */
    private val pendingUrls = ConcurrentLinkedQueue<String>()
    /**
     * True while the hidden view is loading a URL; set in startNextPreload and cleared in
     * finishPreload, it keeps disk loads strictly one at a time.
     */
    private val loading = AtomicBoolean()
    /**
     * Holds URLs that finished without error, so preloadUrl does not fetch them again.
     */
    private val recentUrls = ConcurrentLinkedQueue<String>()
    /**
     * Sent only when obtainView is called with webView true.
     */
    private val headers = hashMapOf(
        "referer" to "https://vk.com"
    )

    @Throws(AndroidRuntimeException::class)
    fun preloadStatic(cache: WebCache, context: Context, url: String, preload: Boolean, webView: Boolean, value: Int): ArticleWebView {
        return cache.obtainView(context, url, false, false)
    }

    fun getCacheDir(): File {
        return cacheDir
    }

    fun getCurrentUrl(cache: WebCache): String? {
        return currentUrl
    }

    fun log(cache: WebCache, message: String) {
        // No-op
    }

    fun markError(cache: WebCache, error: Boolean) {
        hasError = true
    }

    /**
     * Keeps the first view offered; an existing preloaded view is never replaced here.
     */
    fun setPreloadedView(view: ArticleWebView) {
        if (preloadedView != null) return
        preloadedView = view
    }

    fun removePending(urls: Set<String>) {
        pendingUrls.removeAll(urls)
    }

    fun applyDarkModeAndExit(enabled: Boolean) {
        DarkMod.setEnabled(enabled)
        exitProcess(0)
    }

    @Throws(AndroidRuntimeException::class)
    private fun obtainView(context: Context, url: String, preload: Boolean, webView: Boolean): ArticleWebView {
        // Creates the in-memory view lazily and pauses it until getArticleView resumes it.
        if (preloadedView == null) {
            preloadedView = webViewFactory.obtain(context)?.apply { onPause() }
        }

        val view = preloadedView!!
        // Query parameters are added only when the caller does not ask for headers; with webView
        // false the URL gains web_view, audio_bridge, photo_view and preload, plus dark in dark
        // mode.
        val requestUrl = buildUrl(url, true, !webView)
        // Reloads only when the view is busy or was last asked for a different URL, so repeated
        // requests for a settled article reuse the page already loaded.
        if (view.isBusy || view.lastRequestedUrl != requestUrl) {
            view.stopLoading()
            view.load(requestUrl, preload, if (webView) headers else null)
            log(WebCache, "Preload to memory $requestUrl")
        }
        return view
    }

    fun getHeaders(): HashMap<String, String> {
        return headers
    }

    fun cancelTimeout(cache: WebCache) {
        handler.removeMessages(0)
    }

    /**
     * Trims from the oldest end while more than ten remain, then adds one, so the list holds at
     * most eleven entries.
     */
    fun addRecentUrl(cache: WebCache, url: String) {
        while (recentUrls.size > 10) recentUrls.poll()
        recentUrls.offer(url)
    }

    fun getLoading(cache: WebCache): AtomicBoolean {
        return loading
    }

    fun advanceQueue(cache: WebCache) {
        cache.startNextPreload()
    }

    fun isDarkMode(): Boolean {
        return Preference.getBoolean("web_cache", "is_dark_mode")
    }

    private fun getOrCreateWebView(): WebView? {
        // One hidden WebView is created and reused for every disk preload.
        if (cachedWebView != null) return cachedWebView
        val context = AppContextHolder.context
        val webView = webViewFactory.create(context)?.apply {
            visibility = View.GONE
            val client = object : WebViewClient() {
                // Common end of every load outcome; loading must be false before advanceQueue
                // runs, otherwise startNextPreload would see a load in progress and leave the
                // queue stalled.
                private fun finishPreload(error: Boolean) {
                    if (error) {
                        markError(WebCache, true)
                        log(WebCache, "Error disk preloading: " + getCurrentUrl(WebCache))
                    }
                    if (!error) {
                        log(WebCache, "Finish disk preloading: " + getCurrentUrl(WebCache))
                        getCurrentUrl(WebCache)?.let {
                            addRecentUrl(WebCache, it)
                        }
                    }
                    cancelTimeout(WebCache)
                    getLoading(WebCache).set(false)
                    advanceQueue(WebCache)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    finishPreload(false)
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    finishPreload(true)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    finishPreload(true)
                }
            }
            webViewClient = client
            SOVA.patchArticleWebView(this, client)
            settings?.setAppCacheEnabled(true)
            settings?.setAppCachePath(cacheDir.absolutePath)
            settings?.allowFileAccess = true
            settings?.domStorageEnabled = true
            // Serves a cached copy when one exists and goes to the network otherwise.
            settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        cachedWebView = webView
        return webView
    }

    private fun webViewOf(cache: WebCache): WebView? {
        return getOrCreateWebView()
    }

    @Synchronized
    private fun startNextPreload() {
        // The lock plus the loading check keep one URL in flight; callers arriving during a load
        // just leave their URL queued for finishPreload to pick up.
        if (!loading.get() && pendingUrls.isNotEmpty()) {
            loading.set(true)
            hasError = false
            currentUrl = pendingUrls.poll()
            getOrCreateWebView()?.loadUrl(currentUrl!!)
            // Replaces any earlier timeout, so only the current load can be aborted.
            handler.removeMessages(0)
            handler.sendMessageDelayed(Message.obtain(handler, 0), timeoutMs)
            log(WebCache, "Start disk preloading: $currentUrl")
        }
    }

    @Throws(AndroidRuntimeException::class)
    fun getArticleView(context: Context, url: String, preload: Boolean, webView: Boolean): ArticleWebView {
        val view = obtainView(context, url, preload, webView)
        // Gives the view to the caller; dropping the reference makes the next obtainView create a
        // new view rather than reload the one now on screen.
        preloadedView = null
        if (view.canResume()) view.onResume()
        return view
    }

    /**
     * Only webView true changes the URL; for example, a URL with no query, preload true and dark
     * mode off gains web_view=1&preload=1&audio_bridge=1&photo_view=1 in that order.
     */
    fun buildUrl(url: String, preload: Boolean, webView: Boolean): String {
        val uri = Uri.parse(url).buildUpon()
        if (webView) {
            uri.appendQueryParameter("web_view", "1")
            if (isDarkMode()) {
                uri.appendQueryParameter("dark", "1")
            }
            if (preload) {
                uri.appendQueryParameter("preload", "1")
            }
            uri.appendQueryParameter("audio_bridge", "1")
            uri.appendQueryParameter("photo_view", "1")
        }
        return uri.build().toString()
    }

    fun preloadUrl(url: String) {
        val fullUrl = buildUrl(url, true, true)
        // The duplicate check compares built URLs, so the same article with the same parameters is
        // queued once.
        if (!pendingUrls.contains(fullUrl) && !recentUrls.contains(fullUrl)) {
            pendingUrls.offer(fullUrl)

            startNextPreload()
        }
    }

    fun clearCache() {
        // Emptying the queue first leaves nothing for startNextPreload to pick up; a load already
        // in flight is not cancelled here.
        pendingUrls.clear()
        // Failures are reported rather than thrown, so a caller such as the list helper's detach
        // does not crash on them.
        try {
            getOrCreateWebView()?.clearCache(true)
            preloadedView?.webViewClient = WebViewClient()
            preloadedView?.destroy()
            preloadedView = null
        } catch (e: Exception) {
            VkTracker.logException(e)
        }
    }
}
