package com.vk.core.keyboard

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.vk.core.util.AppContextHolder

/** What the app knows of the soft keyboard. */
object KeyboardController {

    /** The keyboard is up: the input method takes text for a field of the app. */
    @JvmStatic
    fun isKeyboardVisible(): Boolean =
            (AppContextHolder.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isAcceptingText
}
