/*
 * A plain TextView whose one added method sets its text; null shows an empty text.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The time under a message's content
 */
class MsgTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun setTimeText(time: CharSequence?) {
        text = time
    }
}
