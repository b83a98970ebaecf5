/*
 * Watches a WebView that loads an OAuth page, shows it inside a container once the first page
 * finishes, and ends the session when a token redirect or an error arrives. Redirects to
 * oauth.vk.com/blank.html are intercepted, and their '#' fragment is read as query parameters to
 * report either a token or error fields to the callback. The redirect, main-frame errors and HTTP
 * 401 all go through complete, which removes the view if it was added, runs onFinished, then
 * destroys the WebView via AppWebViewLoader. pageAdded is the only mutable state.
 */
package com.vk.webapp.helpers

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

internal class OAuthWebViewClient(private val attached: Boolean,
                                  private val container: ViewGroup?,
                                  private val webView: WebView,
                                  private val callback: AccessTokenListener?,
                                  private val onFinished: (() -> Unit)?) : WebViewClient() {
    /**
     * Set once the WebView is added to the container, so complete removes it only if it was
     * actually added.
     */
    private var pageAdded = false

    /**
     * The view is detached and onFinished runs before releaseView destroys the WebView.
     */
    private fun complete(view: WebView?) {
        if (pageAdded) {
            container?.removeView(view)
        }
        onFinished?.invoke()
        AppWebViewLoader.releaseView(view)
    }

    private fun handleRedirect(url: String?): Boolean {
        val uri = Uri.parse(url)
        // Any other URL returns false, so the WebView loads it normally.
        if ("oauth.vk.com" != uri.host || "/blank.html" != uri.path) {
            return false
        }
        val tokenUri = Uri.parse(url?.replace('#', '?'))
        val accessToken = tokenUri.getQueryParameter("access_token")
        if (accessToken != null) {
            callback?.onAccessToken(accessToken)
        } else {
            val errorDescription = tokenUri.getQueryParameter("error_description")
            val reason = tokenUri.getQueryParameter("error_reason")
            val error = tokenUri.getQueryParameter("error")
            // Any of the three error fields is null when its parameter is absent.
            callback?.onError(errorDescription, error, reason)
        }
        complete(webView)
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // When the loader is not attached, the WebView stays hidden and detached, and only the
        // callbacks report the outcome.
        if (!attached || container == null) return
        if (!pageAdded) {
            container.addView(webView)
            if (webView.layoutParams == null) {
                webView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                webView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                webView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            webView.visibility = View.VISIBLE
            webView.alpha = 0f
            // The view starts 12% of the container height lower. For a 1000 px container it starts
            // 120 px down, then slides up and fades in over 250 ms.
            webView.translationY = container.height * .12f
            webView.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .setDuration(250)
                    .start()

            pageAdded = true
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Subresource errors are ignored. A null request still ends the flow, because null ==
        // false is false.
        if (request?.isForMainFrame == false) return
        callback?.onError("connection_lost")
        complete(view)
    }

    @TargetApi(23)
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        errorResponse?.let {
            val resp = errorResponse
            // Only a 401 status ends the flow; other HTTP errors let the page keep loading.
            if (resp.statusCode == 401) {
                callback?.onError(VkAppsErrors.Client.UNKNOWN_ERROR.code)
                complete(view)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // When request is null, the URL string becomes "null". That string has no host, so
        // handleRedirect returns false.
        return handleRedirect(request?.url.toString())
    }

    /**
     * Both overloads share handleRedirect, so the redirect is caught whichever variant the
     * platform calls.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleRedirect(url)
    }
}
