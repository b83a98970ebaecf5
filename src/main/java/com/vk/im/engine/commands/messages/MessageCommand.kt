/*
 * Removes a dialog on the server through messages.deleteConversation, then drops it from the
 * stored dialog list and tells listeners of the change under the caller's tag. The steps run in
 * this order, so if the request throws, the stored dialog stays and no one is told.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command

/**
 * Deletes a dialog's whole history: on the server, and the dialog is taken off the stored list
 */
class MessageCommand(private val dialogId: Int, private val isAwaitNetwork: Boolean, private val changerTag: Any?) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        DeleteConversationRequest(dialogId, isAwaitNetwork).call(env.apiManager)
        env.storageManager.database().dialogs().delete(dialogId)
        env.changeNotifier.notifyDialog(changerTag, dialogId)
    }

    private class DeleteConversationRequest(private val peerId: Int, private val awaitNetwork: Boolean) : ApiRequest<Unit>() {
        override fun execute(context: ApiCallContext) {
            // The response body is ignored; only a failed call, thrown from execute, stops the
            // command.
            context.execute(ApiExtendedRequest.Builder()
                    .method("messages.deleteConversation")
                    .param("peer_id", peerId)
                    .awaitNetwork(awaitNetwork)
                    .version("5.84")
                    .build()) { }
        }
    }
}
