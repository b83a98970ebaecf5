package com.vk.common.links

import android.content.Context

/**
 * Opens a link that leads out of the app, in the app that views it.
 */
object LinkRouter {

    @JvmStatic
    fun open(context: Context, link: String, options: LinkHandler.Options) {
        LinkHandler.open(context, link)
    }
}
