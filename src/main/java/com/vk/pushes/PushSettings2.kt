package com.vk.pushes

import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import com.vk.core.util.AppContextHolder

/** What the system lets the app's notifications do. */
object PushSettings2 {
    /** True when the app's notifications are turned off in the system's settings: no sound or vibration can follow then. */
    fun isPushDisabled(): Boolean = !NotificationManagerCompat.from(AppContextHolder.context).areNotificationsEnabled()

    /** Notification channels (Android 8 and later), each with its own system settings. */
    fun areChannelsSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
