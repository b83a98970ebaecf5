package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.messages.Msg
import java.util.Calendar

/**
 * A message's scope: the start (ms) of its local day, so a date separator opens each day
 */
class ScopeBuilderImpl {
    private val calendar = Calendar.getInstance()

    fun getScope(msg: Msg): Long {
        calendar.timeInMillis = msg.time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
