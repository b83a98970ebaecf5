package com.vk.im.ui.formatters

import android.annotation.SuppressLint
import android.content.Context
import com.vk.core.datetime.CalendarUtils
import com.vk.core.network.ServerTimeDiff
import com.vk.im.ui.R
import java.text.DateFormatSymbols
import java.text.FieldPosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Текстовый форматтер для отображения даты и времени сообщения
 *
 * @see R.string.vkim_msg_list_fwd_time_today
 *
 * @see R.string.vkim_msg_list_fwd_time_yesterday
 *
 * @see R.string.vkim_msg_list_fwd_time_this_year
 *
 * @see R.string.vkim_msg_list_fwd_time_etc
 */
@SuppressLint("SimpleDateFormat")
class FwdMessageTimeFormatter(context: Context) {
    /**
     * Calendars, date, buffer and formatters are reused across calls with no locking, so one
     * instance must be used from a single thread.
     */
    private val nowCalendar by lazy(LazyThreadSafetyMode.NONE) {
        Calendar.getInstance()
    }

    private val tempCalendar by lazy(LazyThreadSafetyMode.NONE) {
        Calendar.getInstance()
    }

    /**
     * Lazy so the formatter is built on first use, after init has set both month arrays; an eager
     * initializer here would run before symbols is assigned.
     */
    private val dfTodayAt: SimpleDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_today), symbols)
    }
    private val dfYesterdayAt: SimpleDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_yesterday), symbols)
    }
    private val dfThisYear: SimpleDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_this_year), symbols)
    }
    private val dfWithYear: SimpleDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_etc), symbols)
    }

    private val date: Date = java.util.Date(0L)
    private val fieldPosition = FieldPosition(0)
    private val buffer = StringBuffer()
    private val symbols = DateFormatSymbols()

    init {
        // Both short and full month names are replaced before any formatter is first built.
        symbols.shortMonths = context.resources.getStringArray(R.array.vkim_months_short)
        symbols.months = context.resources.getStringArray(R.array.vkim_months_full_dep)
    }

    /**
     * Форматирует дату и время заданные времени
     *
     * @param millis время сообщения, указанное в мс
     */
    private fun formatTo(millis: Long, buffer: StringBuffer) {
        // Today and yesterday are judged against server time, not the device clock.
        nowCalendar.timeInMillis = ServerTimeDiff.serverTime
        tempCalendar.timeInMillis = millis
        date.time = millis
        when {
            CalendarUtils.isSameDay(nowCalendar, tempCalendar) -> dfTodayAt.format(date, buffer, fieldPosition)
            // Checked before the same-year case so a message from Dec 31 viewed on Jan 1 still
            // reads as yesterday.
            CalendarUtils.isYesterday(nowCalendar, tempCalendar) -> dfYesterdayAt.format(date, buffer, fieldPosition)
            CalendarUtils.isSameYear(nowCalendar, tempCalendar) -> dfThisYear.format(date, buffer, fieldPosition)
            else -> dfWithYear.format(date, buffer, fieldPosition)
        }
    }

    /**
     * Форматирует дату и время заданные времени
     *
     * @param millis время сообщения, указанное в мс
     * @return строкой представление даты и времени
     */
    fun formatToString(millis: Long): String {
        // The shared buffer is cleared first, or the previous result would stay in front of the
        // new one.
        buffer.setLength(0)
        formatTo(millis, buffer)
        // toString makes a new String, so later calls leave the returned value unchanged.
        return buffer.toString()
    }

    /**
     * Форматирует дату и время заданные времени
     *
     * @param millis время сообщения, указанное в мс
     * @param builder куда добавлять
     */
    fun appendTo(millis: Long, builder: StringBuilder) {
        buffer.setLength(0)
        formatTo(millis, buffer)
        // The text is copied into builder, so the internal buffer can be reused on the next call.
        builder.append(buffer)
    }
}
