package com.vk.common

import android.app.Activity
import com.vk.lifecycle.ActivityTracker

/**
 * The app's current activity and whether the app is in the foreground, as ActivityTracker follows
 * them; its listeners hear the app come to the foreground (opened) and leave it (closed).
 */
object CurrentActivityHolder {

    interface AppLifecycleListener {
        fun onAppOpened(currentTimeMillis: Long)
        fun onAppClosed(currentTimeMillis: Long)
    }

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
