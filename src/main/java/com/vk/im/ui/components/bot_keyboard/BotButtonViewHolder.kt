/*
 * Binds one bot keyboard button to a list item. The label is passed through EmojiManager for emoji
 * replacement. The text is black on the default background and white on every other colour. A
 * background drawable is chosen by colour, and a click hands the button to the callback.
 */
package com.vk.im.ui.components.bot_keyboard

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.vk.core.extensions.setLockedClickHandler
import com.vk.emoji.EmojiManager
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.ButtonColor
import com.vk.im.ui.R

class BotButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val textView: TextView = view.findViewById(R.id.vkim_bot_button_text)

    fun bind(button: BotButton, callback: ButtonCallback) {
        with(textView) {
            text = EmojiManager.getInstance().replaceEmoji(button.text)
            setTextColor(if (button.color == ButtonColor.DEFAULT) Color.BLACK else Color.WHITE)
        }

        with(itemView) {
            // Because this when is used as a value, it must cover every ButtonColor, so a new
            // colour will not compile until it gets a drawable here.
            val res = when (button.color) {
                ButtonColor.PRIMARY -> context.resources.getDrawable(R.drawable.vkui_bg_button_primary)
                ButtonColor.DEFAULT -> context.resources.getDrawable(R.drawable.vkui_bg_button_white)
                ButtonColor.POSITIVE -> context.resources.getDrawable(R.drawable.vkui_bg_button_green)
                ButtonColor.NEGATIVE -> context.resources.getDrawable(R.drawable.vkui_bg_button_red)
            }
            setBackgroundDrawable(res)
            setLockedClickHandler {
                callback.onButtonClick(button)
            }
        }
    }
}
