package com.vk.core.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * The separators and marks of the lines that join several values.
 */
object Separators {

    /** The dot between two values on one line, with a space on each side. */
    @JvmStatic
    fun middleDot(): String = " \u00b7 "

    /** The text in the accent colour, as a line that opens something. */
    @JvmStatic
    fun highlight(text: CharSequence, color: Int): CharSequence {
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
