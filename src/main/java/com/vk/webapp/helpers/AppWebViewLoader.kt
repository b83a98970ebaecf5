package com.vk.webapp.helpers

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Loads an application inside a WebView
 */
object AppWebViewLoader {
    /**
     * Allows to create new builder instance
     *
     * @param context a context to load application into
     * @param uri application URI to load
     * @return new builder instance
     */
    @JvmStatic
    fun newBuilder(context: Context, uri: Uri): Builder {
        return Builder(context, uri)
    }

    /**
     * Creates a new WebView on every call and does not attach it. OAuthWebViewClient adds it to
     * the container on the first finished page, but only when attached is true and a container is
     * given. beforeLoad runs before the URL is requested.
     */
    fun load(context: Context, uri: Uri, attached: Boolean, container: ViewGroup?,
             callback: AccessTokenListener?, beforeLoad: (()->Unit)?, onFinished: (()->Unit)?) {
        val webView = WebView(context)
        beforeLoad?.invoke()
        //Hide the web view for first time and show animated later
        webView.visibility = View.GONE
        webView.webViewClient = OAuthWebViewClient(attached, container, webView, callback, onFinished)
        webView.webChromeClient = WebChromeClient()
        val settings = webView.settings
        settings.javaScriptEnabled = true
        webView.loadUrl(uri.toString())
    }

    /**
     * Detaches both clients before destroying, so the destroyed view sends no more callbacks into
     * OAuthWebViewClient.
     */
    fun releaseView(webView: WebView?) {
        finish(webView)
    }

    private fun finish(webView: WebView?) {
        webView?.webChromeClient = null
        webView?.webViewClient = WebViewClient()
        webView?.destroy()
    }

    /**
     * Builder to load application
     */
    class Builder(private val context: Context, private val uri: Uri) {
        private var attached = false
        private var container: ViewGroup? = null
        private var callback: AccessTokenListener? = null
        private var beforeLoad: (()->Unit)? = null
        private var onFinished: (()->Unit)? = null

        /**
         * Attach application to provided container
         *
         * @param container container where to attach webview
         * @return builder instance
         */
        fun setContainer(container: ViewGroup?): Builder {
            // A null container leaves the builder unattached. A later null call does not clear a
            // container set earlier.
            container?.let {
                this.attached = true
                this.container = container
            }
            return this
        }

        /**
         * Set access token callback
         *
         * @param callback a callback to be called when token receive
         * @return builder instance
         */
        fun setCallback(callback: AccessTokenListener?): Builder {
            this.callback = callback
            return this
        }

        /**
         * @param beforeLoad called before begin loading
         */
        fun setBeforeLoad(beforeLoad: (() -> Unit)?): Builder {
            this.beforeLoad = beforeLoad
            return this
        }

        /**
         * @param onFinished called when loading finished or error happened
         */
        fun setOnFinished(onFinished: (() -> Unit)?): Builder {
            this.onFinished = onFinished
            return this
        }

        /**
         * Start application loading into WebView
         */
        fun show() {
            // Each call starts a separate load in its own WebView.
            load(context, uri, attached, container, callback, beforeLoad, onFinished)
        }
    }
}
