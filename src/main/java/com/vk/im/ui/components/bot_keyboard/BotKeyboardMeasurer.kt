package com.vk.im.ui.components.bot_keyboard

import android.content.Context
import com.vk.im.engine.models.conversations.BotKeyboard

/**
 * The height a bot keyboard takes: its rows of buttons as vkim_bot_button lays them out, 40dp
 * tall with a 4dp margin on each side.
 */
object BotKeyboardMeasurer {
    private const val ROW_DP = 40 + 2 * 4

    @JvmStatic
    fun measureHeight(context: Context, keyboard: BotKeyboard): Int =
            (keyboard.rowCount * ROW_DP * context.resources.displayMetrics.density).toInt()
}
