/*
 * Loads a dialog for first display together with the delete-for-all flag. It tries the cache first
 * and goes to the actual source only when the cached map reports the dialog as missed. The same
 * payload goes into both requests, and equality covers dialogId and payload.
 */
package com.vk.im.ui.components.dialog_header.actions.commands

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

class LoadActionsInitCmd(
        private val dialogId: Int,
        private val payload: Any
) : Command<LoadActionsInitCmd.InitResponse>() {

    override fun execute(env: ImEngine2): InitResponse {
        val cacheCmd = DialogGetCmd(dialogId, Source.CACHE, false, payload)
        // Constructor arguments are evaluated left to right, so the cached dialogs are read before
        // the flag.
        var response = InitResponse(
                env.submitCommandDirect(this, DialogGetRequest(cacheCmd)),
                loadDeleteForAllFlag(env)
        )
        // Not in the cache: load from the actual source
        if (response.dialogs.isMissed(dialogId)) {
            // On a miss, both fields are rebuilt. The dialog comes from the network-awaiting
            // request and the flag is fetched a second time, so the first response is replaced
            // whole.
            val actualCmd = DialogGetCmd(dialogId, Source.ACTUAL, true, payload)
            response = InitResponse(
                    env.submitCommandDirect(this, DialogGetRequest(actualCmd)),
                    loadDeleteForAllFlag(env)
            )
        }
        return response
    }

    /**
     * Used by both branches of execute, so each response gets a freshly read flag.
     */
    private fun loadDeleteForAllFlag(env: ImEngine2): Boolean = env.submitCommandDirect(this, DialogsDeleteForAllFlagGetCmd())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadActionsInitCmd) return false

        if (dialogId != other.dialogId) return false
        if (payload != other.payload) return false

        return true
    }

    /**
     * Matches equals as 31 * dialogId + payload.hashCode(). For dialogId 4 and a payload hash of
     * 5, the result is 129.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + payload.hashCode()
        return result
    }

    override fun toString(): String = "LoadInitCmd(dialogId=$dialogId)"

    /**
     * As a data class, its equality compares both dialogs and the flag. toString prints with the
     * shorter Response prefix.
     */
    data class InitResponse(
            val dialogs: EntityIntMap<Dialog>,
            val deleteForAllFlag: Boolean
    ) {
        override fun toString(): String = "Response(dialogs=$dialogs, deleteForAllFlag=$deleteForAllFlag)"
    }

}
