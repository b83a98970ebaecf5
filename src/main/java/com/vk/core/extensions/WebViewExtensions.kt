package com.vk.core.extensions

import android.webkit.WebView

object WebViewExtensions {

    /**
     * Loads a url, or runs a "javascript:" one, in the web view.
     */
    fun loadUrl(webView: WebView, url: String) {
        webView.loadUrl(url)
    }
}
