package com.vk.performance.watchdog

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.renrero.next.utils.L

/**
 * Asks the system whether it holds this process as not responding, and logs it when it does.
 */
class ActivityWatchdog(context: Context) {
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    fun check() {
        val states = activityManager.processesInErrorState ?: return
        for (state in states) {
            if (state.pid == Process.myPid() && state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                L.w("ANR reported by the system", state.shortMsg)
            }
        }
    }
}
