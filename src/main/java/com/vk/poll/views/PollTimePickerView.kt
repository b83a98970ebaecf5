/*
 * A horizontal date-and-time picker that hands its two text views to a TimeChooser, which holds
 * the chosen moment. Every constructor inflates the layout, builds the chooser with fixed limits
 * and error strings, and sets it to one day past the current server time. Times go in and out as
 * Unix seconds: setUnitTime feeds the chooser, and unixTime reads its date back.
 */
package com.vk.poll.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.network.ServerTimeDiff
import com.renrero.next.R
import com.renrero.next.ui.TimeChooser

class PollTimePickerView : LinearLayout {
    private val startDateView: TextView
    private val startTimeView: TextView

    private val timeChooser: TimeChooser

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.poll_time_picker_view, this)

        startDateView = findViewById(R.id.btn_start_date)
        startTimeView = findViewById(R.id.btn_start_time)

        // The cast throws ClassCastException if the context is not an Activity. The two limits are
        // 300,000 ms and 2,592,000,000 ms. The second is above Int.MAX_VALUE (2,147,483,647), so
        // the L suffix is what keeps the multiplication from overflowing.
        timeChooser = TimeChooser(startDateView, startTimeView, context as Activity, true,
                5L * 60 * 1000,
                30L * 24 * 60 * 60 * 1000,
                context.getString(R.string.poll_start_limit_error),
                context.getString(R.string.poll_end_limit_error))
        // Default to one day after the current server time
        timeChooser.setTime((ServerTimeDiff.serverTime / 1000).toInt() + 24 * 3600)
    }

    /**
     * Same setup as the one-argument constructor; attrs go only to the LinearLayout superclass.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.poll_time_picker_view, this)

        startDateView = findViewById(R.id.btn_start_date)
        startTimeView = findViewById(R.id.btn_start_time)

        timeChooser = TimeChooser(startDateView, startTimeView, context as Activity, true,
                5L * 60 * 1000,
                30L * 24 * 60 * 60 * 1000,
                context.getString(R.string.poll_start_limit_error),
                context.getString(R.string.poll_end_limit_error))
        // Default to one day after the current server time
        timeChooser.setTime((ServerTimeDiff.serverTime / 1000).toInt() + 24 * 3600)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.poll_time_picker_view, this)

        startDateView = findViewById(R.id.btn_start_date)
        startTimeView = findViewById(R.id.btn_start_time)

        timeChooser = TimeChooser(startDateView, startTimeView, context as Activity, true,
                5L * 60 * 1000,
                30L * 24 * 60 * 60 * 1000,
                context.getString(R.string.poll_start_limit_error),
                context.getString(R.string.poll_end_limit_error))
        // Default to one day after the current server time
        timeChooser.setTime((ServerTimeDiff.serverTime / 1000).toInt() + 24 * 3600)
    }

    fun reset() {
        timeChooser.reset()
    }

    /**
     * Integer division drops the milliseconds, so 1,700,000,000,999 ms reads back as
     * 1,700,000,000.
     */
    val unixTime: Long
        get() = timeChooser.date.timeInMillis / 1000

    /**
     * Narrowed to Int because setTime takes seconds as an Int, as in the constructor calls.
     */
    fun setUnitTime(time: Long) {
        timeChooser.setTime(time.toInt())
    }
}
