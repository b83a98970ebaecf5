package com.vk.analytics.eventtracking

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Remembers, per user, which limited events were sent: once ever and once per app version (in
 * preferences), once per day (with the date), once per session (in memory).
 */
internal class EventStorage(context: Context, private val appVersion: Int) {

    private val prefs = context.getSharedPreferences("vk_tracker_events", Context.MODE_PRIVATE)
    private val sessionKeys = HashSet<String>()
    private var userId = 0L

    fun setUserId(userId: Long) {
        this.userId = userId
    }

    private fun key(event: Event) = "${userId}_${event.name}"

    private fun trackIfNew(key: String, value: String, action: () -> Unit) {
        if (prefs.getString(key, null) != value) {
            prefs.edit().putString(key, value).apply()
            action()
        }
    }

    fun trackOnce(event: Event, action: () -> Unit) = trackIfNew("once_" + key(event), "1", action)

    fun trackOncePerVersion(event: Event, action: () -> Unit) = trackIfNew("version_" + key(event), appVersion.toString(), action)

    fun trackOncePerDay(event: Event, action: () -> Unit) =
        trackIfNew("day_" + key(event), SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()), action)

    fun trackOncePerSession(event: Event, action: () -> Unit) {
        if (sessionKeys.add(key(event))) action()
    }
}
