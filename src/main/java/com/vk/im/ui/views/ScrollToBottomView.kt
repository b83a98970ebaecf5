package com.vk.im.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import com.vk.core.util.Screen

/**
 * The round button over the message list that scrolls it to its bottom, with the count of unread messages below
 */
class ScrollToBottomView(context: Context) : TextView(context) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#5181b8"))
        }
        val size = Screen.dp(44)
        minWidth = size
        minHeight = size
        setCounter(0)
    }

    fun setCounter(count: Int) {
        text = if (count > 0) count.toString() else "\u2193"
    }
}
