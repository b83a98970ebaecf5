/*
 * Told which bot keyboard button the user tapped.
 */
package com.vk.im.ui.components.bot_keyboard

import com.vk.im.engine.models.conversations.BotButton

interface ButtonCallback {
    fun onButtonClick(button: BotButton)
}
