package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.PeerUtils

/**
 * Returns to a chat that was left: the own user is added to its members again on the server, and
 * the stored dialog is loaded again
 */
class DialogReturnCmd(private val dialogId: Int, private val isAwaitNetwork: Boolean, private val changerTag: Any?) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        ChatMemberRequest("messages.addChatUser", PeerUtils.getId(dialogId), "user_id",
                env.config.credentials.userId, isAwaitNetwork).call(env.apiManager)
        env.submitCommandDirect(this, DialogGetCmd(dialogId, Source.NETWORK, isAwaitNetwork, changerTag))
        env.changeNotifier.notifyDialog(changerTag, dialogId)
    }
}
