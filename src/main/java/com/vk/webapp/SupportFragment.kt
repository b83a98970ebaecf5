/*
 * Hosts the support web page, keeping support pages inside the WebView and sending every other
 * link to the app's link handler. open packs an optional access token, secret and the built URL
 * into the arguments, and it hides bottom navigation when a token is given. The bridge is created
 * in onCreate and takes the token and secret from those arguments, falling back to the current
 * auth session when either is null or empty. Resume and pause open and close the support section
 * of the app-use time tracker.
 */
package com.vk.webapp

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.vk.common.links.LinkHandler
import com.vk.core.util.LanguageUtils
import com.vk.navigation.NavigationBuilder
import com.vk.stats.AppUseTime
import com.renrero.next.R
import com.renrero.next.auth.AuthManager

class SupportFragment : BaseWebAppFragment() {

    companion object {

        @JvmStatic
        fun open(context: Context?, accessToken: String?, secret: String?, url: String?) {
            val args = Bundle().apply {
                putString("accessToken", accessToken)
                putString("secret", secret)
                putString(BaseWebAppFragment.getUrlKey(), buildUrl(url))
            }
            val builder = NavigationBuilder(SupportFragment::class.java, args)
            if (accessToken != null) {
                builder.withoutBottomNavigation(true)
            }
            builder.start(context)
        }

        fun buildUrl(url: String?): String {
            var uri = Uri.Builder().scheme("https").authority(ResponseBuilder.getHost())
                    .appendPath("support").appendEncodedPath("#")
                    .appendPath("support").appendQueryParameter("lang", LanguageUtils.getLanguage())
            if (!TextUtils.isEmpty(url)) {
                // Carry over the query parameters of the given url
                val parsed = Uri.parse(url)
                parsed.queryParameterNames.forEach {
                    uri = uri.appendQueryParameter(it, parsed.getQueryParameter(it))
                }
            }
            return uri.build().toString()
        }
    }

    /**
     * Assigned in onCreate because SupportBridge reads the fragment arguments in its init; reading
     * it before onCreate throws.
     */
    private lateinit var androidBridge: WebAppBridge

    override val showToolbar = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setTitle(R.string.menu_support)
    }

    override fun shouldOverrideUrl(url: String?): Boolean {
        val uri = Uri.parse(url!!)
        val host = uri.host
        if ((host == "static.vkontakte.com" || host == "static.vk.com") && uri.path?.startsWith("/support") == true) {
            return false
        }
        LinkHandler.handleLink(activity!!, url)
        return true
    }

    override fun getAndroidBridge(): WebAppBridge {
        return androidBridge
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        androidBridge = SupportBridge()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with openSection in onResume, so the support section stays open only between
        // resume and pause.
        AppUseTime.closeSection(AppUseTime.Section.support)
    }

    override fun onResume() {
        super.onResume()
        AppUseTime.openSection(AppUseTime.Section.support)
    }

    inner class SupportBridge : BaseJsBridge() {

        private val secret: String?
        private val accessToken: String?

        init {
            val secret = arguments?.getString("secret")
            // TextUtils.isEmpty is true for null and for "", so both fall back to the current
            // session's secret.
            this.secret = if (TextUtils.isEmpty(secret)) AuthManager.getCurrent().secret else secret
            // Unlike the secret lookup, arguments is dereferenced with !!, so a fragment without
            // arguments throws here.
            val accessToken = arguments!!.getString("accessToken")
            this.accessToken = if (TextUtils.isEmpty(accessToken)) AuthManager.getCurrent().accessToken else accessToken
        }

        override fun getAccessToken(): String? {
            return accessToken
        }

        override fun getSecret(): String? {
            return secret
        }
    }
}
