/*
 * Cancels a notification by its id alone, so one posted with a tag, like the messages', stays.
 */
package com.vk.pushes.notifications

import android.content.Context
import android.support.v4.app.NotificationManagerCompat

/**
 * Removes the app's notifications
 */
object NotificationDismisser {
    @JvmStatic
    fun cancel(context: Context, id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }
}
