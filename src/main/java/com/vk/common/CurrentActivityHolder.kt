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

    @JvmStatic
    fun addLifecycleListener(listener: AppLifecycleListener) {
        ActivityTracker.addListener(object : ActivityTracker.LifecycleListener {
            override fun onForeground(activity: Activity) = listener.onAppOpened(System.currentTimeMillis())
            override fun onBackground() = listener.onAppClosed(System.currentTimeMillis())
            override fun onAllDestroyed() {}
        })
    }
}
