package com.vk.im.engine.commands.dialogs

import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.Source
import org.json.JSONObject

/**
 * Hides the dialog's bar on the server, then loads the dialog again, stores it and tells of the
 * change, so whoever shows the bar sees it gone
 */
class HideBarCmd(
        private val peerId: Int,
        private val isAwaitNetwork: Boolean,
        private val changerTag: Any?
) : Command<Boolean>() {

    override fun execute(env: ImEngine2): Boolean =
            ConversationBarRequest("messages.hideConversationBar", peerId, null, isAwaitNetwork).call(env.apiManager)
                    .also { reloadDialog(env, peerId, isAwaitNetwork, changerTag) }
}

/**
 * A call about a dialog's bar; the server answers 1 when done
 */
internal class ConversationBarRequest(
        private val method: String,
        private val peerId: Int,
        private val buttonId: String?,
        private val awaitNetwork: Boolean
) : ApiRequest<Boolean>() {
    override fun execute(context: ApiCallContext): Boolean = context.execute(ApiExtendedRequest.Builder()
            .method(method)
            .param("peer_id", peerId)
            .apply { if (buttonId != null) param("button_id", buttonId) }
            .awaitNetwork(awaitNetwork)
            .version("5.84")
            .build()) { JSONObject(it).optInt("response") == 1 }
}

/**
 * The dialog as the server now has it (its bar too), stored, and told to the engine's listeners
 */
internal fun reloadDialog(env: ImEngine2, peerId: Int, isAwaitNetwork: Boolean, changerTag: Any?) {
    val dialogs = env.submitCommandDirect(changerTag, DialogGetCmd(peerId, Source.NETWORK, isAwaitNetwork, changerTag))
    env.changeNotifier.notifyDialogs(changerTag, dialogs)
}
