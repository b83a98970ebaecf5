/*
 * Builds the navigation arguments for PostPreviewFragment from an app id and a query string.
 * withAppIdAndParams rejects a zero id or empty params, then stores the id under "appId" and a
 * query string under "params".
 */
package com.vk.newsfeed.postpreview

import android.net.Uri
import com.vk.core.extensions.getQueryParam
import com.vk.navigation.NavigationBase
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.markers.NavigationHost
import com.renrero.next.auth.AuthManager

class PostPreviewBuilder : NavigationBuilder(PostPreviewFragment::class.java), NavigationHost {

    @Throws(IllegalArgumentException::class)
    fun withAppIdAndParams(appId: Int, params: String?): PostPreviewBuilder {
        if (appId == 0) throw IllegalArgumentException("Wrong application id")
        if (params == null || params.isEmpty()) throw IllegalArgumentException("Params is empty")

        val uri = Uri.parse(params)
        val caughtNames: Set<String> = uri.queryParameterNames

        // Params that already carry PARAMS_KEY with an integer value are stored unchanged.
        if (caughtNames.contains(NavigationBase.PARAMS_KEY) && getQueryParam(uri, NavigationBase.PARAMS_KEY)?.toIntOrNull() != null) {
            args.putInt("appId", appId)
            args.putString("params", params)
            return this
        }

        // Otherwise the query is rebuilt with PARAMS_KEY set to the signed-in user's id first,
        // followed by every other key, with missing values as empty strings. For example, "?a=1"
        // for user 5 becomes "?<PARAMS_KEY>=5&a=1".
        val builder = Uri.Builder()
        builder.appendQueryParameter(NavigationBase.PARAMS_KEY, AuthManager.instance().userId().toString())
        for (key in caughtNames) {
            if (key != NavigationBase.PARAMS_KEY) {
                builder.appendQueryParameter(key, getQueryParam(uri, key) ?: "")
            }
        }
        val uriString = builder.build().toString()
        args.putInt("appId", appId)
        args.putString("params", uriString)

        return this
    }

    companion object
}
