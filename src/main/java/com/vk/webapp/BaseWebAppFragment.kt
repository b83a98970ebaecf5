package com.vk.webapp

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.AppContextHolder
import com.vk.navigation.NavigationBuilder

/**
 * A screen that shows one page of the web app, the url its launcher names, and keeps the page's
 * own links inside it.
 */
open class BaseWebAppFragment : BaseFragment2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?) = shouldOverrideUrl(url)
        }
        getAndroidBridge().setWebView(webView)
        webView.addJavascriptInterface(getAndroidBridge(), "AndroidBridge")
        arguments?.getString(getUrlKey())?.let { webView.loadUrl(it) }
        return webView
    }

    private val bridge by lazy { BaseJsBridge() }

    /** Whether back may leave the page; a page turns it off while it works (a password change). */
    private var backEnabled = true

    override fun onBackPressed(): Boolean = !backEnabled || super.onBackPressed()

    /**
     * The page's calls into the app (window.AndroidBridge) and the app's events to the page.
     */
    open fun getAndroidBridge(): WebAppBridge = bridge

    /**
     * The bridge that tells the page of the app's events
     */
    open fun getSender(): WebAppBridge = getAndroidBridge()

    /**
     * True when the app handles a link itself instead of the web view.
     */
    open fun shouldOverrideUrl(url: String?): Boolean = false

    /**
     * The bridge of the app's own pages, which may reach their screen.
     */
    open inner class BaseJsBridge : WebAppBridge() {
        fun setBackEnabled(enabled: Boolean) {
            backEnabled = enabled
        }
    }

    /**
     * Opens a page of the web app.
     */
    class WebAppLauncher(url: String) : NavigationBuilder(BaseWebAppFragment::class.java) {
        init {
            args.putString(getUrlKey(), url)
        }
    }

    companion object {
        @JvmStatic
        fun getUrlKey() = "url"

        /**
         * The web app is served by the API's host, the apiHost setting: a host given with its
         * port is spoken to in plain HTTP, as the API requests do.
         */
        @JvmStatic
        fun getWebAppBaseUrl(): String {
            val host = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getString("apiHost", "")!!
            return (if (host.contains(':')) "http://" else "https://") + host + "/"
        }
    }
}
