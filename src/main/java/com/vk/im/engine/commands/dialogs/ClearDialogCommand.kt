package com.vk.im.engine.commands.dialogs

import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.PeerUtils

/**
 * Leaves a chat: the own user is taken out of its members on the server, and the stored dialog is
 * loaded again
 */
class ClearDialogCommand(private val dialogId: Int, private val isAwaitNetwork: Boolean, private val changerTag: Any?) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        ChatMemberRequest("messages.removeChatUser", PeerUtils.getId(dialogId), "member_id",
                env.config.credentials.userId, isAwaitNetwork).call(env.apiManager)
        env.submitCommandDirect(this, DialogGetCmd(dialogId, Source.NETWORK, isAwaitNetwork, changerTag))
        env.changeNotifier.notifyDialog(changerTag, dialogId)
    }
}

/**
 * Adds a user to a chat, or takes one out of it
 */
internal class ChatMemberRequest(private val method: String, private val chatId: Int, private val userKey: String,
                                 private val userId: Int, private val awaitNetwork: Boolean) : ApiRequest<Unit>() {
    override fun execute(context: ApiCallContext) {
        context.execute(ApiExtendedRequest.Builder()
                .method(method)
                .param("chat_id", chatId)
                .param(userKey, userId)
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build()) { }
    }
}
