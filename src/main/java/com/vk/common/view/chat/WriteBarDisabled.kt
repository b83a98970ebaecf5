package com.vk.common.view.chat

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity

/**
 * Stands in place of the write bar where a dialog can't be written to: the reason, with an icon
 * when tapping it does something (joining or muting a channel).
 */
class WriteBarDisabled @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    @JvmOverloads
    fun bind(text: String, iconRes: Int = 0) {
        this.text = text
        setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
    }
}
