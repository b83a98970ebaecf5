package com.vk.core.util

import android.content.Context
import android.os.Vibrator

/**
 * A short tap of the vibrator that confirms an action.
 */
class UiFeedback {
    companion object {
        fun perform() {
            val vibrator = AppContextHolder.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            vibrator?.vibrate(15L)
        }
    }
}
