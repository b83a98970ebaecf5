package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendBgTask
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendUncheckedBgTask
import com.vk.im.engine.models.attaches.Attach

/**
 * Shares an item to a dialog: a message with the text given and the item's attach, sent by the background
 * task queue (kept until the network lets it go). The title names the item; messages.send takes none.
 */
class ShareCommand(
        private val peerId: Int,
        val title: String?,
        private val message: String,
        private val attach: Attach?,
        val source: String
) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        val attachment = MsgSendBgTask.attachment(listOfNotNull(attach))
        env.bgTaskManager.submit(callback, MsgSendUncheckedBgTask(peerId, message, attachment))
    }
}
