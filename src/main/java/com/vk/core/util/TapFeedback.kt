package com.vk.core.util

import android.content.Context
import android.os.Vibrator

/**
 * A short buzz that answers a long press, where the device can vibrate.
 */
object TapFeedback {
    @JvmStatic
    fun perform() {
        val vibrator = AppContextHolder.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (vibrator.hasVibrator()) {
            @Suppress("DEPRECATION")
            vibrator.vibrate(20)
        }
    }
}
