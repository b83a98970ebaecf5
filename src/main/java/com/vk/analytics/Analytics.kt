package com.vk.analytics

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object Analytics {

    @JvmStatic
    var tracker: AnalyticsTracker? = null
        private set

    // read from the current tracker on each call, so it turns true once init has made one ready
    @JvmStatic
    val ready: Boolean
        get() = tracker?.ready ?: false

    @JvmStatic
    fun init(ctx: Context, initCallback: Runnable): Analytics {
        AnalyticsConfig.getInstance().init(ctx)

        // Each call replaces the tracker, and until the first call setUserId does nothing because
        // tracker is null.
        tracker = AnalyticsTracker(ctx)
        tracker?.init(initCallback)

        return this
    }

    @JvmStatic
    fun setUserId(userId: Int) {
        tracker?.setUserId(userId)
    }
}
