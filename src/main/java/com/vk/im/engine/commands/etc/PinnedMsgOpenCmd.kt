package com.vk.im.engine.commands.etc

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.messages.Msg

/**
 * Opens pinned messages: their stored copies, at most [limit] of them, by local id
 */
class PinnedMsgOpenCmd(
        val changerTag: Any?,
        val msgs: Collection<Msg>,
        val limit: Int
) : Command<List<Msg>>() {

    override fun execute(env: ImEngine2): List<Msg> =
            msgs.take(limit).mapNotNull { env.storageManager.database().msgs().getByLocalId(it.localId) }
}
