/*
 * Keeps the difference between the device wall clock and server time, so serverTimeMillis is
 * device time minus that difference. init restores the saved difference, starts a sync or waits
 * for connectivity, listens for time, date and timezone broadcasts and schedules an inexact
 * repeating alarm. A sync runs listener.fetch on a single-thread executor with results routed
 * through MainThreadDispatcher. A successful sync saves the new difference and drops the
 * connectivity watch. init must run first, since before it the listener is null and submitted
 * syncs do nothing.
 */
package com.vk.debug.time

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.SystemClock
import android.support.annotation.MainThread
import com.vk.debug.time.mainthread.MainThreadDispatcher
import com.vk.debug.time.mainthread.TimeSyncTask
import receivers.ConnectivityCheckerReceiver
import receivers.TimeChangedReceiver
import receivers.TimeSyncRequestedReceiver
import java.util.concurrent.Executors

object ServerTimeProvider {

    /**
     * Null until init; while null, listener?.fetch skips the sync.
     */
    private var listener: TimeSyncRequest? = null
    private var maxRetries = 3
    private var retryDelayMs: Long = 1000
    /**
     * 60*60*1000 = 3,600,000 ms, one hour, used as both the first delay and the repeat interval.
     */
    private var resyncIntervalMs: Long = 60*60*1000

    @Volatile private var timeDiff: Long = 0L
    /**
     * Wall-clock time at boot; it only moves when the wall clock is set, since both clocks
     * otherwise advance together.
     */
    private var bootOffset: Long = 0L
    private var prefs: SharedPreferences? = null
    private val executor = Executors.newSingleThreadExecutor()
    private var connectivityReceiver: ConnectivityCheckerReceiver? = null

    @JvmStatic
    val serverTimeMillis: Long
        get() = System.currentTimeMillis() - timeDiff

    @JvmStatic
    fun init(application: Application, listener: TimeSyncRequest) {
        bootOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        this.listener = listener
        // The default of 0 means server time equals device time until the first sync.
        timeDiff = getPrefs(application).getLong("ServerTimeProvider_KEY_TIME_DIFF", 0L)
        startNetworkWatch(application)
        application.registerReceiver(
                TimeChangedReceiver(),
                IntentFilter().apply {
                    addAction(Intent.ACTION_TIMEZONE_CHANGED)
                    addAction(Intent.ACTION_TIME_CHANGED)
                    addAction(Intent.ACTION_DATE_CHANGED)
                }
        )
        val am = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = PendingIntent.getBroadcast(
                application, 0, Intent(application, TimeSyncRequestedReceiver::class.java), 0
        )
        // Clears any alarm set earlier with an equal PendingIntent, so calling init again
        // reschedules rather than adds one.
        am.cancel(intent)
        // ELAPSED_REALTIME follows time since boot, so setting the wall clock does not shift the
        // schedule.
        am.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + resyncIntervalMs,
                resyncIntervalMs,
                intent
        )
    }

    @JvmStatic
    fun startNetworkWatch(context: Context) {
        syncWhenConnected(context, object : TimeSyncRequest.Callback {
            override fun onSuccess(diffInMillis: Long) {}
            override fun onFailure() {}
        })
    }

    @JvmStatic
    fun syncWhenConnected(context: Context, @MainThread callback: TimeSyncRequest.Callback) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val active = cm.getActiveNetworkInfo()
        if (active == null || !active.isConnectedOrConnecting()) {
            // Offline: wait for connectivity to come back before syncing
            if (connectivityReceiver == null) {
                connectivityReceiver = ConnectivityCheckerReceiver()
                context.getApplicationContext().registerReceiver(
                        connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                )
            }
        } else {
            val dispatcher = MainThreadDispatcher(object : TimeSyncRequest.Callback {
                override fun onSuccess(diffInMillis: Long) {
                    updateTimeDiff(context, diffInMillis)
                    unregisterConnectivityReceiver(context)
                    callback.onSuccess(diffInMillis)
                }
                override fun onFailure() {
                    callback.onFailure()
                }
            })
            val task = TimeSyncTask(listener, maxRetries, dispatcher)
            // A single thread runs the fetches one at a time, in the order they are submitted.
            executor.submit(Runnable {
                listener?.fetch(task)
            })
        }
    }

    private fun unregisterConnectivityReceiver(context: Context) {
        try {
            if (connectivityReceiver != null) {
                context.getApplicationContext().unregisterReceiver(connectivityReceiver)
            }
        } catch (ignored: Exception) {}
        connectivityReceiver = null
    }

    @JvmStatic
    private fun getPrefs(context: Context): SharedPreferences {
        // Cached after the first call; later contexts are ignored.
        return prefs ?: context.getSharedPreferences("ServerTimeProvider_LIB_TIME_CONFIG", Context.MODE_PRIVATE)
                .also { prefs = it }
    }

    @JvmStatic
    fun getMaxRetries() = maxRetries

    @JvmStatic
    fun getRetryDelay() = retryDelayMs

    fun updateTimeDiff(context: Context, serverTimeMs: Long) {
        // Example: device time 1,000,500 and server time 1,000,000 give timeDiff 500; bootOffset
        // is reset so clock jumps are measured from here.
        timeDiff = System.currentTimeMillis() - serverTimeMs
        bootOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        getPrefs(context).edit().putLong("ServerTimeProvider_KEY_TIME_DIFF", timeDiff).apply()
    }

    // Shifts the stored difference by how far the wall clock moved relative to boot time
    fun resyncOnClockChange() {
        val now = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        // Example: bootOffset 1,000 and the clock set forward by 5,000 make now 6,000, so timeDiff
        // rises by 5,000 and serverTimeMillis stays the same.
        timeDiff += now - bootOffset
        bootOffset = now
    }
}
