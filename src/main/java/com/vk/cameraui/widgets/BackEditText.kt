package com.vk.cameraui.widgets

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent

/**
 * A text field that tells its listener when the back key hides the keyboard.
 */
class BackEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface OnKeyboardHiddenListener {
        fun onKeyboardHidden()
    }

    private var keyboardHiddenListener: OnKeyboardHiddenListener? = null

    fun setOnKeyboardHidden(listener: OnKeyboardHiddenListener?) {
        keyboardHiddenListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            keyboardHiddenListener?.onKeyboardHidden()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
