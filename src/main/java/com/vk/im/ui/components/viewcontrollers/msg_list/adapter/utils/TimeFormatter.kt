package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.utils

import android.content.Context
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.formatters.MessageTimeFormatter

/**
 * Writes a message's time as the message list shows it (see MessageTimeFormatter); one thread only
 */
class TimeFormatter {
    private var formatter: MessageTimeFormatter? = null
    private val buffer = StringBuffer()

    fun format(msg: Msg?, context: Context, out: StringBuilder) {
        msg ?: return
        val f = formatter ?: MessageTimeFormatter(context.applicationContext).also { formatter = it }
        buffer.setLength(0)
        f.formatTo(msg.time, buffer)
        out.append(buffer)
    }

    companion object {
        @JvmField
        val DEFAULT = TimeFormatter()
    }
}
