package com.vk.voip

import com.renrero.next.utils.L

/** The calls' log: tagged lines to the app's log. */
object VoipLogger {
    fun log(tag: String, message: String) {
        L.logVerbose(tag, message)
    }
}
