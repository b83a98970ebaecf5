/*
 * Measures app start durations and reports them as events through the tracker. recordStartTime
 * marks the start, and registerLifecycleCallbacks listens to ActivityTracker. The first foreground
 * Activity sends a cold start event timed from startTime. After all Activities are destroyed, the
 * next foreground sends a warm start event timed from warmStartTime, which only the public
 * onBackground sets.
 */
package com.vk.analytics.timing

import android.app.Activity
import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.EventListener
import com.vk.analytics.eventtracking.VkTracker
import com.vk.lifecycle.ActivityTracker
import java.util.concurrent.TimeUnit

class StartupTracker {

    private var clock = Clock2

    private var tracker: EventListener = VkTracker

    private var startTime: Long = 0
    private var warmStartTime: Long = 0
    /**
     * The cold flag starts true and is cleared once sent or cancelled. The warm flag is armed only
     * by onAllDestroyed. Both are checked on every foreground event, so one foreground can send
     * both events.
     */
    private var coldStartPending = true
    private var warmStartPending = false

    /**
     * Cold start only counts if the app goes to the background less than 10000 ms after
     * recordStartTime.
     */
    private val warmThreshold: Long = TimeUnit.SECONDS.toMillis(10L)

    /**
     * Must run before the first foreground Activity. Otherwise startTime stays 0 and the cold
     * duration equals the raw clock reading.
     */
    fun recordStartTime() {
        startTime = Clock2.now()
    }

    fun registerLifecycleCallbacks() {
        ActivityTracker.addListener(object : ActivityTracker.LifecycleListener {
            override fun onForeground(activity: Activity) {
                if (coldStartPending) {
                    // первый показ Activity после запуска
                    coldStartPending = false
                    sendColdStartEvent(activity.componentName.shortClassName)
                }
                if (warmStartPending) {
                    // первый показ Activity после закрытия всех Activity
                    warmStartPending = false
                    sendWarmStartEvent(activity.componentName.shortClassName)
                }
            }

            override fun onAllDestroyed() {
                // следующий показ Activity считается тёплым запуском
                warmStartPending = true
            }

            override fun onBackground() {
            }
        })
    }

    /**
     * Example: startTime 1000 and background at 12000 give 11000, which is not below 10000. The
     * cold flag turns false, and no cold event is ever sent.
     */
    fun onBackground() {
        warmStartTime = Clock2.now()

        // холодный запуск учитывается, только если уход в фон случился раньше порога
        coldStartPending = coldStartPending && Clock2.now() - startTime < warmThreshold
    }

    private fun sendColdStartEvent(activityName: String) {
        // Requested with ONCE_PER_SESSION, so repeats within a session are meant to be suppressed
        // downstream.
        tracker.logEvent(Event.Builder()
                .setName("PERF.APP.COLD_START")
                .setLogType(Event.LogType.ONCE_PER_SESSION)
                .addParam("activityName", activityName)
                .addParam("duration", Clock2.now() - this.startTime)
                .build()
        )
    }

    /**
     * Warm events carry no log type, so each warm start produces a separate event.
     */
    private fun sendWarmStartEvent(activityName: String) {
        tracker.logEvent(Event.Builder()
                .setName("PERF.APP.WARM_START")
                .addParam("activityName", activityName)
                .addParam("duration", Clock2.now() - this.warmStartTime)
                .build()
        )
    }

    companion object {
        @JvmField
        val instance = StartupTracker()
    }
}
