package com.vk.analytics.timing

import android.os.SystemClock

/**
 * The clock the start timings are measured with: milliseconds since boot, which no change of the
 * wall clock moves.
 */
object Clock2 {
    fun now(): Long = SystemClock.elapsedRealtime()
}
