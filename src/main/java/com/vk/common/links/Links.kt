package com.vk.common.links

import android.content.Context

/**
 * Opens a link through LinkHandler and tells the callback whether it could be opened.
 */
object Links {
    @JvmStatic
    fun open(context: Context, url: String?, callback: LinkCallback?) {
        callback?.onStart()
        try {
            LinkHandler.open(context, url ?: throw IllegalArgumentException("No link to open"))
        } catch (e: Exception) {
            callback?.onError(e)
            return
        }
        callback?.onSuccess()
    }
}
