package com.vk.common

import android.app.Activity
import com.vk.lifecycle.ActivityTracker

/**
 * Tells listeners when the app comes to the foreground and when it leaves it, as ActivityTracker sees it.
 */
object CurrentActivityHolder {

    interface AppLifecycleListener {
        fun onAppOpened(currentTimeMillis: Long)
        fun onAppClosed(currentTimeMillis: Long)
    }

    /**
     * The app's current activity (the last one made that is still reachable).
     */
    @JvmStatic
    fun getCurrentActivity(): Activity? = ActivityTracker.getLastActivity()

    @JvmStatic
    fun isInForeground(): Boolean = ActivityTracker.isForeground

    @JvmStatic
    fun addLifecycleListener(listener: AppLifecycleListener) {
        ActivityTracker.addListener(object : ActivityTracker.LifecycleListener {
            override fun onForeground(activity: Activity) = listener.onAppOpened(System.currentTimeMillis())
            override fun onBackground() = listener.onAppClosed(System.currentTimeMillis())
            override fun onAllDestroyed() {}
        })
    }
}
