package com.vk.common.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.core.util.AppContextHolder

/** Opens a link that a screen shows, in the app that views it. */
class LinkHandler {

    /** How a link is opened; the plain one takes no settings. */
    class Options

    companion object {
        /** Whether this app itself has a screen that views the link. */
        @JvmStatic
        fun isInternal(uri: Uri): Boolean {
            val context = AppContextHolder.context
            return Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName).resolveActivity(context.packageManager) != null
        }

        /** Opens the link in this app's own screen where it has one, else in the app that views it. */
        @JvmStatic
        fun handle(context: Context, link: String) {
            if (!isInternal(Uri.parse(link))) return open(context, link)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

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
