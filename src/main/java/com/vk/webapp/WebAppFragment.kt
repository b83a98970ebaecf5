package com.vk.webapp

import android.content.Context
import com.vk.navigation.NavigationBuilder

/**
 * A web page of the app (a post's promotion page) in the app's web view.
 */
class WebAppFragment : BaseWebAppFragment() {

    class Builder(url: String) : NavigationBuilder(WebAppFragment::class.java) {
        init {
            args.putString(getUrlKey(), url)
        }

        fun open(context: Context) = start(context)
    }
}
