/*
 * Keeps the offset between the device clock and the server clock, stores it in the default
 * preferences and uses it to convert between the two. register must run first because it loads
 * prefs and the saved offset; calling updateTimeDiff before it fails on the uninitialized prefs. A
 * receiver clears isSynced whenever the device time or time zone changes, and updateTimeDiff sets
 * it again.
 */
package com.vk.core.network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.text.TextUtils
import com.vk.core.preference.Preference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.Volatile

@SuppressLint("StaticFieldLeak")
object ServerTimeDiff {

    private const val prefKey = "im_server_time_diff"

    var timeDiff: Long = 0
        private set

    private lateinit var prefs: SharedPreferences

    // Any change of the device clock or time zone invalidates the synced state
    private class TimeChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            ServerTimeDiff.markSynced(false)
        }

    }

    @Volatile
    @JvmStatic
    var isSynced: Boolean = true
        private set

    private val receiver = TimeChangeReceiver()

    // Parses durations such as "1h2m3s", "2m3s" or "3s" into milliseconds
    fun parseTimeDiff(time: String?): Long {

        // Null and empty input both give 0, as does any string that fails to parse.
        if (time == null || TextUtils.isEmpty(time))
            return 0

        var format: String? = time

        // Missing fields are padded so the string fits the pattern: "2m3s" becomes "00h2m3s",
        // which parses in UTC to 123000 ms.
        if (!time.contains("m"))
            format = "00h00m$format"
        else if (!time.contains("h"))
            format = "00h$format"

        try {
            val df = SimpleDateFormat("HH'h'mm'm'ss's'", Locale.ENGLISH)
            df.timeZone = TimeZone.getTimeZone("UTC")
            return df.parse(format).time
        } catch (e: Exception) {
            return 0
        }

    }

    fun updateTimeDiff(serverTime: Long) {
        // Positive when the device clock runs ahead: a device time of 1000500 and a server time of
        // 1000000 give 500, so serverTime subtracts 500 and applyTimeDiff adds it back to a server
        // timestamp.
        timeDiff = System.currentTimeMillis() - serverTime
        prefs.edit().putLong(prefKey, timeDiff).apply()
        isSynced = true
    }

    fun markSynced(isSynced: Boolean) {
        this.isSynced = isSynced
    }

    @JvmStatic
    fun applyTimeDiff(dateInMillis: Long): Long {
        return dateInMillis + timeDiff
    }

    @JvmStatic
    val serverTime: Long
        get() = System.currentTimeMillis() - timeDiff

    fun getTimeZoneOffset(): Int
            = TimeZone.getDefault().rawOffset

    fun register(context: Context) {
        prefs = Preference.getDefaultPrefs()
        timeDiff = prefs.getLong(prefKey, 0)
        context.registerReceiver(receiver, IntentFilter().apply {
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
        })
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(receiver)
    }
}
