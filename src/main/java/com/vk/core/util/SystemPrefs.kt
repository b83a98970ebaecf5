/*
 * Stores a device id and app launch and close times in the default preferences, writing each
 * change with apply so it is queued asynchronously.
 */
package com.vk.core.util

import com.vk.core.preference.Preference

class SystemPrefs {

    private companion object {

        private const val KEY_LATEST_APP_LAUNCH_TIME = "latest_app_launch_time"
        private const val KEY_LATEST_APP_CLOSE_TIME = "latest_app_close_time"
        private const val KEY_SYSTEM_DEVICE_ID = "system_device_id"
    }

    fun getSystemDeviceId(): String {
        // Empty string when no id has been stored.
        return Preference.getDefaultPrefs().getString(KEY_SYSTEM_DEVICE_ID, "") ?: ""
    }

    fun setSystemDeviceId(deviceId: String?) {
        // A null deviceId removes the key, so the getter then returns an empty string.
        Preference.getDefaultPrefs().edit().putString(KEY_SYSTEM_DEVICE_ID, deviceId).apply()
    }

    fun getLatestAppCloseTime(): Long {
        // 0 when no close time has been recorded.
        return Preference.getDefaultPrefs().getLong(KEY_LATEST_APP_CLOSE_TIME, 0)
    }

    fun setLatestAppCloseTime(time: Long) {
        putLong2(KEY_LATEST_APP_CLOSE_TIME, time)
    }

    fun setLatestAppLaunchTime(time: Long) {
        putLong2(KEY_LATEST_APP_LAUNCH_TIME, time)
    }

    private fun putLong2(key: String, value: Long) {
        Preference.getDefaultPrefs().edit().putLong(key, value).apply()
    }
}
