/*
 * Sends the server a messages.setActivity call for a dialog, marking the account as recording
 * audio or typing. The static send builds the command and hands it to the engine's fireCommand.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.typing.ComposingType

/**
 * Tells the dialog's members that the own account is typing or recording a voice message
 */
class SendComposingCmd(private val dialogId: Int, private val type: ComposingType) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        // Only ComposingType.AUDIO maps to "audiomessage"; every other type is sent as "typing".
        SetActivityRequest(dialogId, if (type == ComposingType.AUDIO) "audiomessage" else "typing").call(env.apiManager)
    }

    private class SetActivityRequest(private val dialogId: Int, private val type: String) : ApiRequest<Unit>() {
        override fun execute(context: ApiCallContext) {
            // The response body is ignored; failures reach the caller only as exceptions from the
            // call.
            context.execute(ApiExtendedRequest.Builder()
                    .method("messages.setActivity")
                    .param("peer_id", dialogId)
                    .param("type", type)
                    .version("5.84")
                    .build()) { }
        }
    }

    companion object {
        @JvmStatic
        fun send(engine: ImEngine, dialogId: Int, type: ComposingType) {
            engine.fireCommand(SendComposingCmd(dialogId, type))
        }
    }
}
