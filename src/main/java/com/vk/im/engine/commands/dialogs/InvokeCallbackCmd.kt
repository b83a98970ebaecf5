package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command

/**
 * Does what a button of the dialog's bar offers (its id is its callback) on the server, then loads
 * the dialog again, as the answer may change or drop the bar
 */
class InvokeCallbackCmd(
        private val peerId: Int,
        private val callback: String?,
        private val isAwaitNetwork: Boolean,
        private val changerTag: Any?
) : Command<Boolean>() {

    override fun execute(env: ImEngine2): Boolean =
            ConversationBarRequest("messages.invokeConversationBarCallback", peerId, callback.orEmpty(), isAwaitNetwork)
                    .call(env.apiManager)
                    .also { reloadDialog(env, peerId, isAwaitNetwork, changerTag) }
}
