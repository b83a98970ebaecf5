/*
 * Loads a chat's invite link together with its dialog. execute first fetches the dialog through
 * the engine's command runner with Source.ACTUAL, then calls the invite-link API, and packs both
 * into one ChatInviteLinkResult. Both requests wait for the network. equals, hashCode and toString
 * use the same four values, so commands with the same dialog, invalidate flag and changer tag
 * compare equal.
 */
package com.vk.im.engine.commands.chats

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.internal.TaskKeys
import com.vk.im.engine.internal.api_commands.messages.MessagesGetInviteLinkCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.chats.ChatInviteLinkResult

class ChatLoadInviteLinkCmd(
        private val dialogId: Int,
        private val invalidate: Boolean,
        awaitNetwork: Boolean,
        private val changerTag: Any?
) : Command<ChatInviteLinkResult>() {

    // The passed awaitNetwork flag is ignored: this command always waits for the network.
    private val isAwaitNetwork: Boolean = true

    @Throws(Exception::class)
    override fun execute(env: ImEngine2): ChatInviteLinkResult {
        // This runs as a nested command under this one. The result map is indexed by dialogId, and
        // the !! throws if that id has no entry.
        val dialog = env.runCommand(this, DialogGetRequest(DialogGetCmd(dialogId, Source.ACTUAL, isAwaitNetwork, changerTag)))[dialogId]!!

        // The dialog is fetched first, so a failure there stops execution before any link request
        // is sent. invalidate is passed to the API command unchanged.
        val inviteLink = MessagesGetInviteLinkCmd(dialogId, invalidate, isAwaitNetwork).call(env.apiManager)

        return ChatInviteLinkResult(dialog, inviteLink)
    }

    /**
     * chatInviteKey() takes no dialog argument, so every instance reports the same command name.
     */
    override val commandName: String
        get() = TaskKeys.chatInviteKey()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatLoadInviteLinkCmd) return false

        if (dialogId != other.dialogId) return false
        if (invalidate != other.invalidate) return false
        // isAwaitNetwork is true for every instance, so this check never rejects. It mirrors the
        // field list used in hashCode.
        if (isAwaitNetwork != other.isAwaitNetwork) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + invalidate.hashCode()
        result = 31 * result + isAwaitNetwork.hashCode()
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChatLoadInviteLinkCmd(dialogId=$dialogId, invalidate=$invalidate, isAwaitNetwork=$isAwaitNetwork, changerTag=$changerTag)"
    }
}
