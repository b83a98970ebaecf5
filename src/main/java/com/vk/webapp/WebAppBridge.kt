/*
 * Connects a WebView page to native code, and setWebView must run first because it sets the
 * WebView and Context that every path checks. An auth token request from the page is posted to the
 * UI thread, where buildAuthUri turns it into a signed OAuth authorize URI. AppWebViewLoader then
 * opens that URI and reports its outcome to tokenListener, which turns the outcome into a success
 * or failure event. Events are wrapped by sendEvent and posted by dispatchEvent as a script run in
 * the page. The token and the secret come from the current AuthManager account unless a subclass
 * overrides them.
 */
package com.vk.webapp

import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.core.extensions.WebViewExtensions
import com.vk.core.util.HashUtils
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.webapp.helpers.AccessTokenListener
import com.vk.webapp.helpers.AppWebViewLoader
import com.renrero.next.auth.AuthManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Обеспечивает двустороннее взаимодействие между вебом и нативным кодом.
 *
 * Веб вызывает методы, помеченные @JavascriptInterface, а нативный код
 * передаёт данные в веб через событие 'VKWebAppEvent'.
 */
open class WebAppBridge {
    var context: Context? = null
        private set
    var webView: WebView? = null
        private set
    private var closeCallback: (() -> Unit)? = null
    open fun getAccessToken(): String? = AuthManager.getCurrent().accessToken

    open fun getSecret(): String? = AuthManager.getCurrent().secret

    /**
     * On failure only errorDescription is forwarded, replaced by "unknown_error" when null; the
     * error and reason arguments are dropped.
     */
    val tokenListener: AccessTokenListener = object : AccessTokenListener {
        override fun onAccessToken(token: String) {
            val data = JSONObject()
            data.put("access_token", token)
            sendEvent("VKWebAppAccessTokenReceived", data)
        }

        override fun onError(errorDescription: String?, error: String?, reason: String?) {
            val data = JSONObject()
            data.put("error_description", errorDescription ?: "unknown_error")
            sendEvent("VKWebAppAccessTokenFailed", data)
        }
    }

    /**
     * JavaScript interface calls arrive on a background thread, so the work is posted to the
     * WebView; when no WebView is set, nothing runs and no event is sent.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    open fun VKWebAppGetAuthToken(params: String?) {
        webView?.post(Runnable {
            if (context == null)
                return@Runnable
            // Malformed JSON makes buildAuthUri throw, and so does null params, because it becomes
            // "", which JSONObject rejects. Either case is reported to the page as
            // VKWebAppAccessTokenFailed with "unknown_error".
            val uri = try {
                buildAuthUri(params ?: "")
            } catch (e: JSONException) {
                tokenListener.onError(null, null, null)
                return@Runnable
            }
            AppWebViewLoader.newBuilder(context!!, uri)
                    .setCallback(tokenListener)
                    .show()
        })
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun VKWebAppUpdatePostPromotionStatus(json: String) {
        // The JSON is parsed on the calling thread, so invalid input throws before anything is
        // sent on the bus.
        NewsfeedCache.getEventBus().send(
            111,
            JSONObject(json)
        )
    }

    /**
     * A LinkedHashMap keeps insertion order, so the query parameters and the signed string list
     * the pairs identically. The signed string is "/authorize?client_id=…&scope=…&…&v=5.89" with
     * the trailing '&' removed and the secret appended; its values are raw, while the query gets
     * them encoded.
     */
    fun buildAuthUri(json: String?): Uri {
        val jsonObject = JSONObject(json)
        val appId = jsonObject.optString("app_id")
        val scope = jsonObject.optString("scope")
        val data: MutableMap<String, String?> = LinkedHashMap()
        data["client_id"] = appId
        data["scope"] = scope
        data["redirect_uri"] = "https://oauth.vk.com/blank.html"
        data["source_url"] = webView?.url
        data["access_token"] = getAccessToken()
        data["display"] = "android"
        data["revoke"] = "1"
        data["response_type"] = "token"
        data["v"] = "5.89"
        val uri = Uri.parse("https://oauth.vk.com/authorize").buildUpon()
        for ((key, value) in data) {
            uri.appendQueryParameter(key, value)
        }
        // Подпись: путь с параметрами запроса и секрет приложения
        val result = StringBuilder("/authorize?")
        for ((key, value) in data) {
            result.append(key + "=" + value + "&")
        }
        // The map is never empty, so the last character is always the '&' left by the loop.
        result
                .deleteCharAt(result.length - 1)
                .append(getSecret())
        uri.appendQueryParameter("sig", HashUtils.hash(result.toString()))
        return uri.build()
    }

    fun setWebView(webView: WebView?) {
        this.webView = webView
        context = webView?.context
    }

    /**
     * Produces {"type": event, "data": data}; with a null event, org.json removes the key, so
     * "type" is absent.
     */
    fun sendEvent(event: String?, data: JSONObject) {
        val payload = JSONObject()

        payload.put("type", event)
        payload.put("data", data)
        dispatchEvent(payload)
    }

    fun setCloseCallback(closeCallback: (() -> Unit)?) {
        this.closeCallback = closeCallback
    }

    /** Logs how the user answered a web app's request: the request and the answer (show, allow, deny). */
    fun logEvent(event: String, action: String) = VkTracker.logEvent(Event.Builder().setName("vk_apps_" + event).addParam("action", action).build())

    /**
     * Produces, for example, window.dispatchEvent(new CustomEvent('VKWebAppEvent',
     * {"detail":{"type":…,"data":…}})); the JSON is valid as a JavaScript object literal. webView
     * is read again inside the posted block, so a view cleared in the meantime is skipped.
     */
    fun dispatchEvent(json: JSONObject) {
        val detail = JSONObject()
        detail.put("detail", json)
        val script = "window.dispatchEvent(new CustomEvent('VKWebAppEvent', $detail));"
        webView?.post {
            webView?.let { 
                WebViewExtensions.loadUrl(it, "javascript:$script")
            }
        }
    }
}
