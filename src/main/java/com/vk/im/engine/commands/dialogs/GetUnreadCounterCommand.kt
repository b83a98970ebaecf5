package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.api_commands.account.GetCountersCommand
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Source

/**
 * How many dialogs have unread messages: the stored count (kept by the long poll), or for
 * [Source.ACTUAL] when none is stored and for [Source.NETWORK] the server's, which is then stored
 */
class GetUnreadCounterCommand(private val source: Source, private val isAwaitNetwork: Boolean) : Command<EntityValue<Int>>() {

    override fun execute(env: ImEngine2): EntityValue<Int> {
        val system = env.storageManager.system()
        val cached = system.getInt(KEY)
        if (source == Source.CACHE || (source == Source.ACTUAL && cached != null)) {
            return if (cached == null) EntityValue() else EntityValue(cached)
        }
        val count = GetCountersCommand(isAwaitNetwork).call(env.apiContext).messages
        system.putInt(KEY, count)
        return EntityValue(count)
    }

    companion object {
        const val KEY = "unread_dialogs_count"
    }
}
