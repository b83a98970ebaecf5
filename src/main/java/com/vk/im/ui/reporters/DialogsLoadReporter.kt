/*
 * Times the cache and network loads separately: each Started call stamps elapsedRealtime, and the
 * matching Finished call logs im_dialogs_load with the milliseconds elapsed since then.
 */
package com.vk.im.ui.reporters

import android.os.SystemClock
import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker

/**
 * Statistics of the dialogs list's first load: how long the cache and the network took.
 */
object DialogsLoadReporter {

    /**
     * Shared across the whole object; a Finished call with no Started before it measures from 0,
     * which is the time since boot.
     */
    private var cacheStart = 0L
    private var networkStart = 0L

    @JvmStatic
    fun onCacheLoadStarted() {
        cacheStart = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun onCacheLoadFinished() = report("cache", cacheStart)

    @JvmStatic
    fun onNetworkLoadStarted() {
        networkStart = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun onNetworkLoadFinished() = report("network", networkStart)

    /**
     * elapsedRealtime is monotonic, so changes to the wall clock do not skew the duration.
     */
    private fun report(source: String, start: Long) {
        VkTracker.logEvent(Event.Builder()
                .setName("im_dialogs_load")
                .addParam("source", source)
                .addParam("duration", SystemClock.elapsedRealtime() - start)
                .build())
    }
}
