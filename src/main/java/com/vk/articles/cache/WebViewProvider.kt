package com.vk.articles.cache

import android.content.Context
import android.webkit.WebView
import com.vk.articles.ArticleWebView

/**
 * Makes WebCache's views: article views that are shown, and the hidden plain view that preloads to disk.
 */
class WebViewProvider {

    fun obtain(context: Context): ArticleWebView? = ArticleWebView(context)

    fun create(context: Context): WebView? = WebView(context)
}
