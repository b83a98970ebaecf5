/*
 * Process-wide tracker of activity lifecycle that turns per-activity callbacks into foreground,
 * background and all-destroyed events for registered listeners. registerCallbacks must be called
 * once with the Application before any events flow. Resume and pause adjust a resumed count, and
 * backgrounding is confirmed only after a one-second delay, so quick switches between activities
 * are not reported. A created-minus-destroyed count signals when no activities remain, and the
 * most recently created activity is held weakly.
 */
package com.vk.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

object ActivityTracker {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile so threads other than the main thread read the latest value.
     */
    @Volatile
    @JvmStatic
    var isForeground: Boolean = false
        private set

    private val listeners = ArrayList<LifecycleListener>()
    private var lastActivity: WeakReference<Activity> = WeakReference(null)
    /**
     * Despite its name, this counts activities created minus those destroyed, not started ones.
     */
    private var startedCount = 0
    private var resumedCount = 0

    @JvmStatic
    fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : ActivityCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                startedCount++
                lastActivity = WeakReference(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                // Listeners hear onForeground only on the transition from background, not on every
                // resume.
                val wasInBackground = !isForeground
                resumedCount++
                isForeground = resumedCount > 0
                if (wasInBackground) {
                    for (listener in listeners) {
                        listener.onForeground(activity)
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                // If activity A pauses and B resumes within 1000 ms, resumedCount is back to 1
                // when the posted check runs, so no background event fires.
                resumedCount--
                // Report background only if nothing was resumed within the delay
                mainHandler.postDelayed({
                    if (resumedCount == 0 && isForeground) {
                        isForeground = false
                        for (listener in listeners) {
                            listener.onBackground()
                        }
                    }
                }, 1000L)
            }

            override fun onActivityDestroyed(activity: Activity) {
                startedCount--
                if (startedCount == 0) {
                    for (listener in listeners) {
                        listener.onAllDestroyed()
                    }
                }
            }
        })
    }

    /**
     * The most recently created activity, while it is still reachable.
     */
    @JvmStatic
    fun getLastActivity(): Activity? = lastActivity.get()

    /**
     * A listener added while the app is in the foreground gets an immediate onForeground with the
     * last activity, so it does not wait for the next transition.
     */
    @JvmStatic
    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
        val activity = lastActivity.get()
        if (isForeground && activity != null) {
            listener.onForeground(activity)
        }
    }

    interface LifecycleListener {
        fun onForeground(activity: Activity)
        fun onBackground()
        fun onAllDestroyed()
    }

}
