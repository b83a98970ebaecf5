package com.vk.analytics

import android.content.Context
import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker

/**
 * Reports a launch of the app to the analytics trackers.
 */
object AppLaunchTracker {

    @JvmStatic
    fun trackLaunch(context: Context) {
        VkTracker.logEvent(Event.Builder().setName("APP_LAUNCH").addParam("package", context.packageName).build())
    }
}
