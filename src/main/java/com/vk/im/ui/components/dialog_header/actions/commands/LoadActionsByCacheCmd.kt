/*
 * Reads a dialog from the cache without waiting for the network, then reads the delete-for-all
 * flag, and returns both as a CacheResponse. Only dialogId identifies the command, since no
 * payload is kept.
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

class LoadActionsByCacheCmd(
        private val dialogId: Int
) : Command<LoadActionsByCacheCmd.CacheResponse>() {

    override fun execute(env: ImEngine2): CacheResponse {
        // null is passed where the other dialog commands pass a payload.
        val dialogGetCmd = DialogGetCmd(dialogId, Source.CACHE, false, null)
        val dialogs = env.submitCommandDirect(this, DialogGetRequest(dialogGetCmd))
        // The flag is read only after the dialog request has returned.
        val deleteForAllFlag = env.submitCommandDirect(this, DialogsDeleteForAllFlagGetCmd())
        return CacheResponse(dialogs, deleteForAllFlag)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadActionsByCacheCmd) return false

        if (dialogId != other.dialogId) return false

        return true
    }

    /**
     * hashCode is dialogId alone, matching equals. For example, dialogId 7 hashes to 7.
     */
    override fun hashCode(): Int {
        return dialogId
    }

    override fun toString(): String = "LoadAllByCacheCmd(dialogId=$dialogId)"

    /**
     * As a data class, its equality compares both dialogs and the flag. toString prints with the
     * shorter Response prefix.
     */
    data class CacheResponse(
            val dialogs: EntityIntMap<Dialog>,
            val deleteForAllFlag: Boolean
    ) {
        override fun toString(): String = "Response(dialogs=$dialogs, deleteForAllFlag=$deleteForAllFlag)"
    }

}
