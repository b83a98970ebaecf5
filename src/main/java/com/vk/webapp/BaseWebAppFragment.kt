package com.vk.webapp

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.vk.common.links.LinkHandler
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.AppContextHolder
import com.vk.navigation.NavigationBuilder
import com.vk.webapp.commands.VkUiCommandsController
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject

/**
 * A screen that shows one page of the web app, the url its launcher names, and keeps the page's
 * own links inside it.
 */
open class BaseWebAppFragment : BaseFragment2() {

    val disposables = CompositeDisposable()

    /** The commands the page may give (its user's e-mail, location, a community to join ...), on the sender. */
    var commandsController: VkUiCommandsController? = null

    /** The bar above the page, where the screen shows one (showToolbar). */
    var toolbar: Toolbar? = null

    open val showToolbar = false

    /** Set once the screen was left, so that on coming back the page may be told to look again. */
    var shouldUpdateInfo = false

    open fun getOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?) = shouldOverrideUrl(url)
        }
        getSender().setWebView(webView)
        webView.addJavascriptInterface(getSender(), "AndroidBridge")
        (getSender() as? BaseJsBridge)?.let {
            commandsController = VkUiCommandsController(this, disposables, it)
            commandsController?.setHelper(it)
        }
        if (getOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) activity?.requestedOrientation = getOrientation()
        arguments?.getString(getUrlKey())?.let { webView.loadUrl(it) }
        if (!showToolbar) return webView
        toolbar = Toolbar(inflater.context)
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /** A result for the screen a command opened (friends picked) goes back to that command. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val handlers = commandsController?.handlers ?: return
        for (i in 0 until handlers.size()) handlers.valueAt(i).onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
        shouldUpdateInfo = true
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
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
    open fun shouldOverrideUrl(url: String?): Boolean {
        // A link off the page's own host leaves the web view (and its bridge) for LinkHandler.
        val home = Uri.parse(arguments?.getString(getUrlKey()) ?: return false).host
        if (url == null || home.equals(Uri.parse(url).host, ignoreCase = true)) return false
        LinkHandler.handle(context!!, url)
        return true
    }

    /**
     * The bridge of the app's own pages, which may reach their screen.
     */
    open inner class BaseJsBridge : WebAppBridge() {
        fun setBackEnabled(enabled: Boolean) {
            backEnabled = enabled
        }

        /** Sends the page an event built whole (buildEvent). */
        fun send(event: JSONObject) = dispatchEvent(event)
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

        /** An event for the page: its type and data. */
        @JvmStatic
        fun buildEvent(type: String, data: JSONObject): JSONObject = ResponseBuilder.buildResponse(type, data)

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
