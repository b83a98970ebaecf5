package com.vk.common.links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens a link that a post, an attachment or a list row names, in the app that views it, with the
 * link's extras and the screen it was opened from (referrer).
 */
object LinkOpener {

    /**
     * False when there is no link or nothing here can open it.
     */
    @JvmStatic
    @JvmOverloads
    fun open(context: Context, url: String?, referrer: String? = null, extras: Bundle? = null): Boolean {
        if (url.isNullOrEmpty()) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        extras?.let { intent.putExtras(it) }
        referrer?.let { intent.putExtra("referrer", it) }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
