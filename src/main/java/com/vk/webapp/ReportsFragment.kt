/*
 * Opens the reports web page inside the web app host and gives that page the user's access token
 * when it asks. The nested builder assembles an https URL on the shared host. It adds lang and
 * then any of the user, type, owner, ad data, item, ref and app id parameters, and after every
 * change it writes the whole URL into the navigation arguments under the base fragment's URL key.
 * The inner bridge answers the page's token request with an event that carries the token and
 * secret.
 */
package com.vk.webapp

import android.net.Uri
import android.webkit.JavascriptInterface
import com.vk.core.util.LanguageUtils
import com.vk.navigation.NavigationBuilder
import org.json.JSONObject

class ReportsFragment : BaseWebAppFragment() {

    companion object {}

    /**
     * Created with the fragment and returned by getAndroidBridge, so one bridge instance serves
     * the page for the fragment's lifetime.
     */
    private val androidBridge = ReportsBridge()

    override fun getAndroidBridge(): WebAppBridge {
        return androidBridge
    }


    class ReportsFragmentBuilder : NavigationBuilder(ReportsFragment::class.java) {

        private var uri: Uri

        init {
            uri = Uri.Builder()
                    .scheme("https")
                    .authority(ResponseBuilder.getHost())
                    .appendPath("reports")
                    .appendEncodedPath("#")
                    .appendQueryParameter("lang", LanguageUtils.getLanguage())
                    .build()
            // Writing the URL here means the arguments already hold a usable URL even if no with*
            // method is ever called.
            assertMainThread()
        }

        fun withUserId(userId: Int): ReportsFragmentBuilder {
            // Each with* call rebuilds from the current uri and appends to it, so calling one
            // twice yields the key twice. For example, withUserId(5) adds user_id=5.
            uri = uri.buildUpon()
                    .appendQueryParameter("user_id", userId.toString())
                    .build()
            assertMainThread()
            return this
        }

        fun withType(type: String?): ReportsFragmentBuilder {
            uri = uri.buildUpon()
                    .appendQueryParameter("type", type)
                    .build()
            assertMainThread()
            return this
        }

        fun withOwnerId(ownerId: Int): ReportsFragmentBuilder {
            uri = uri.buildUpon()
                    .appendQueryParameter("owner_id", ownerId.toString())
                    .build()
            assertMainThread()
            return this
        }

        fun withAdData(adData: String?): ReportsFragmentBuilder {
            uri = uri.buildUpon()
                    .appendQueryParameter("ad_data", adData)
                    .build()
            assertMainThread()
            return this
        }

        fun withItemId(itemId: Int): ReportsFragmentBuilder {
            uri = uri.buildUpon()
                    .appendQueryParameter("item_id", itemId.toString())
                    .build()
            assertMainThread()
            return this
        }

        fun withRef(ref: String?): ReportsFragmentBuilder {
            uri = uri.buildUpon()
                    .appendQueryParameter("ref", ref)
                    .build()
            assertMainThread()
            return this
        }

        fun withAppId(appId: Int): ReportsFragmentBuilder {
            uri = uri.buildUpon()
                    .appendQueryParameter("app_id", appId.toString())
                    .build()
            assertMainThread()
            return this
        }

        // Stores the current uri as the url argument
        private fun assertMainThread() {
            args.putString(BaseWebAppFragment.getUrlKey(), uri.toString())
        }
    }

    private inner class ReportsBridge : BaseJsBridge() {

        @JavascriptInterface
        override fun VKWebAppGetAuthToken(appId: String?) {
            // Replies with the fragment's own token and secret; the appId the page passes is not
            // read.
            val data = JSONObject()
            data.put("access_token", getAccessToken())
            data.put("secret", getSecret())
            sendEvent("VKWebAppAccessTokenReceived", data)
        }
    }
}
