/*
 * Adapter that shows a bot keyboard's buttons as one flat list, with one BotButtonViewHolder per
 * entry of flatButtons. Each holder is bound with the current callback. Replacing either the
 * keyboard or the callback rebinds every item.
 */
package com.vk.im.ui.components.bot_keyboard

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.ui.R

class BotButtonsAdapter(private val context: Context, private var callback: ButtonCallback, private var keyboard: BotKeyboard) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    fun setKeyboard(keyboard: BotKeyboard) {
        this.keyboard = keyboard
        notifyDataSetChanged()
    }

    fun setCallback(callback: ButtonCallback) {
        this.callback = callback
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = keyboard.flatButtons.size

    /**
     * The cast holds because onCreateViewHolder only ever creates BotButtonViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BotButtonViewHolder).bind(keyboard.flatButtons[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BotButtonViewHolder(inflater.inflate(R.layout.vkim_bot_button, parent, false))
    }
}
