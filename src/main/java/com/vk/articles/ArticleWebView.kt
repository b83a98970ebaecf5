/*
 * Loads article pages into a WebView with JavaScript and DOM storage on, and tracks two flags.
 * isBusy is set when load is called or a page starts, and cleared when a page finishes or
 * stopLoading runs. paused is set from onPause until onResume, and canResume reports it. Callers
 * read lastRequestedUrl and isBusy to know what the view holds and whether it is still loading.
 */
package com.vk.articles

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebView an article is shown in. It remembers the url it was last asked for and whether that load is still running.
 */
class ArticleWebView(context: Context) : WebView(context) {

    var lastRequestedUrl: String? = null
        private set
    var isBusy: Boolean = false
        private set
    private var paused = false

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                isBusy = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                isBusy = false
            }
        }
    }

    fun load(url: String, preload: Boolean, headers: Map<String, String>?) {
        lastRequestedUrl = url
        // Set before loadUrl so the view counts as busy even before onPageStarted arrives.
        isBusy = true
        if (headers != null) loadUrl(url, headers) else loadUrl(url)
    }

    override fun stopLoading() {
        super.stopLoading()
        isBusy = false
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    fun canResume(): Boolean = paused
}
