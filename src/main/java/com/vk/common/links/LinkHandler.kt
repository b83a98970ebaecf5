package com.vk.common.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a link that a screen shows, in the app that views it. */
class LinkHandler {
    companion object {
        @JvmStatic
        fun open(context: Context, link: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openLink(context: Context, link: String) = open(context, link)

        @JvmStatic
        fun handleLink(context: Context, link: String) = open(context, link)
    }
}
