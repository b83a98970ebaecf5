package com.vk.core.datetime

import java.util.Calendar

/**
 * Compares the calendar days of two moments, each read in its own calendar's time zone.
 */
object CalendarUtils {

    fun isSameYear(a: Calendar, b: Calendar): Boolean =
            a.get(Calendar.ERA) == b.get(Calendar.ERA) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)

    fun isSameDay(a: Calendar, b: Calendar): Boolean =
            isSameYear(a, b) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /** True when [other] falls on the day before [now]. */
    fun isYesterday(now: Calendar, other: Calendar): Boolean {
        val yesterday = now.clone() as Calendar
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        return isSameDay(yesterday, other)
    }
}
