/*
 * Shows a push notification that, when tapped, opens PushOpenActivity with the "open_url" action,
 * the target URL and a flag to force an external browser. UrlParams gets these values from the
 * push payload map or from explicit constructor arguments. The content intent is built once, on
 * the first getContentIntent call, and the same instance is returned after that.
 */
package com.vk.pushes.messages.url

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import com.vk.core.util.AppPrefs
import com.vk.pushes.PushOpenActivity
import com.vk.pushes.messages.base.BaseNotification

import kotlin.LazyThreadSafetyMode

open class UrlPushNotification(context: Context, private val params: UrlParams, bitmap: Bitmap?) : BaseNotification(context, params, bitmap) {
    /**
     * Built on first access with no synchronization, so it assumes getContentIntent is called from
     * one thread. AppPrefs.nextNotificationId() is called twice, once for the action and once for
     * the request code.
     */
    private val pendingIntent: PendingIntent by lazy(LazyThreadSafetyMode.NONE) {
        val intent = PushOpenActivity.getIntent(context, notificationKey, "open_url", params.getParam("type"), params.getParam("stat"))
                .putExtra("url", params.url)
                .putExtra("force_browser", params.externalUrl)
        // Intent equality compares the action, so a new action per notification stops
        // FLAG_UPDATE_CURRENT from rewriting the extras of another notification's pending intent,
        // provided the ids differ.
        intent.action = AppPrefs.nextNotificationId().toString()
        PendingIntent.getActivity(context, AppPrefs.nextNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    constructor(context: Context, map: Map<String, String>, bitmap: Bitmap?) : this(context, UrlParams(map), bitmap)

    final override fun getContentIntent(): PendingIntent {
        return pendingIntent
    }

    open class UrlParams : BaseNotification.Params {
        val url: String
        val externalUrl: Boolean

        constructor(
                clickAction: String,
                notificationTitle: String,
                notificationMessage: String,
                notificationDisplayTime: String,
                notificationChannelImportance: String,
                notificationColor: String,
                url: String,
                externalUrl: Boolean,
                bundle: Bundle? = null
        ) : super(clickAction, notificationTitle, notificationMessage, notificationDisplayTime, notificationChannelImportance, notificationColor, bundle) {
            this.url = url
            this.externalUrl = externalUrl
        }

        constructor(map: Map<String, String>) : super(map) {
            // A payload without "url" gives an empty string, not null.
            this.url = map["url"] ?: ""
            // Only the exact string "true" sets the flag. "True", "1" or a missing key all give
            // false.
            this.externalUrl = "true" == map["external_url"]
        }
    }
}
