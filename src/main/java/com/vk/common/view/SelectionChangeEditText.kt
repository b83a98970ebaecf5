package com.vk.common.view

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * An edit text that tells its listener each time its cursor or selection moves.
 */
class SelectionChangeEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface SelectionChangeListener {
        fun onSelectionChanged(start: Int, end: Int)
    }

    private var selectionChangeListener: SelectionChangeListener? = null

    fun setSelectionChangeListener(listener: SelectionChangeListener?) {
        selectionChangeListener = listener
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Called from the super constructor too, before the listener field is set.
        selectionChangeListener?.onSelectionChanged(selStart, selEnd)
    }
}
