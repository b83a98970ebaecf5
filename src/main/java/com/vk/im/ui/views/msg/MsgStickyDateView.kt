package com.vk.im.ui.views.msg

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.format.DateUtils
import android.util.AttributeSet

/**
 * Shows the day of a time in milliseconds, above the message list
 */
class MsgStickyDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var date: Long = 0
        set(value) {
            field = value
            text = DateUtils.formatDateTime(context, value, DateUtils.FORMAT_SHOW_DATE)
        }
}
