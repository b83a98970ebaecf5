package com.vk.pushes.notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * The system's notification settings for this app.
 */
object NotificationChannelHelper {

    /** Opens the system's notification settings page of this app. */
    @JvmStatic
    fun openSystemSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
