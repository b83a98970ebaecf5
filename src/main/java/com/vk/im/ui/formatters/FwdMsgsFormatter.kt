/*
 * Turns the count of forwarded messages into a label: formatMsg takes the forward list only from
 * MessageAttaches messages, and formatList passes its size to formatCount, which picks an empty,
 * singular or plural string.
 */
package com.vk.im.ui.formatters

import android.content.Context
import android.support.annotation.UiThread
import com.vk.im.engine.models.messages.FwdMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MessageAttaches
import com.vk.im.ui.R

@UiThread
class FwdMsgsFormatter(private val context: Context) {

    fun formatCount(count: Int): String {
        return when (count) {
            0 -> ""
            1 -> context.getString(R.string.vkim_msg_fwd_single)
            else -> context.resources.getQuantityString(R.plurals.vkim_msg_fwd_multiple, count, count)
        }
    }

    fun formatMsg(msg: Msg): String {
        // Any other Msg type gives an empty label, as zero forwards do.
        return if (msg is MessageAttaches) {
            formatList(msg.getForwardMsgs())
        } else {
            ""
        }
    }

    fun formatList(fwdList: List<FwdMsg>): String {
        return formatCount(fwdList.size)
    }
}
