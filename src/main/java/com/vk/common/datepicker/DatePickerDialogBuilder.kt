package com.vk.common.datepicker

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import com.squareup.timessquare.CalendarPickerView
import com.renrero.next.R
import java.util.Date

/**
 * A dialog with a calendar to pick a date or a period between two dates; OK hands the first and the
 * last date picked to the listener.
 */
class DatePickerDialogBuilder(private val context: Context) {
    interface Listener {
        fun onDateSelected(start: Date, end: Date)
    }

    private var minDate = Date()
    private var maxDate = Date()
    private var mode = CalendarPickerView.SelectionMode.SINGLE
    private var selected: List<Date> = emptyList()
    private var listener: Listener? = null
    private var negativeText: CharSequence? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    @StringRes private var title = 0

    /** The dates that can be picked, from min up to (not including) max. */
    fun setDateRange(min: Date, max: Date) = apply { minDate = min; maxDate = max }

    fun setSelectionMode(mode: CalendarPickerView.SelectionMode) = apply { this.mode = mode }

    fun setSelectedDates(vararg dates: Date) = apply { selected = dates.toList() }

    fun setListener(listener: Listener) = apply { this.listener = listener }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener) = apply {
        negativeText = text
        negativeListener = listener
    }

    fun setTitle(@StringRes title: Int) = apply { this.title = title }

    fun create(): Dialog {
        val calendar = CalendarPickerView(context, null)
        calendar.id = R.id.calendar_view
        calendar.init(minDate, maxDate).inMode(mode).withSelectedDates(selected)
        val builder = AlertDialog.Builder(context)
            .setView(calendar)
            .setPositiveButton(R.string.ok) { _, _ ->
                val dates = calendar.selectedDates
                if (dates.isNotEmpty()) listener?.onDateSelected(dates.first(), dates.last())
            }
            .setNegativeButton(negativeText, negativeListener)
        if (title != 0) builder.setTitle(title)
        return builder.create()
    }
}
