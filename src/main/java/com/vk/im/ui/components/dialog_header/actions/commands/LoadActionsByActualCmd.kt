/*
 * Fetches a dialog from the actual source, waiting for the network, and then the delete-for-all
 * flag, and returns both in one ActualResponse. Equality and hashing use dialogId only, so payload
 * does not affect them.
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

class LoadActionsByActualCmd(
        private val dialogId: Int,
        private val payload: Any
) : Command<LoadActionsByActualCmd.ActualResponse>() {

    override fun execute(env: ImEngine2): ActualResponse {
        val dialogCmd = DialogGetCmd(dialogId, Source.ACTUAL, true, payload)
        // The two engine calls run in sequence, so the flag is requested only after the dialog
        // request returns.
        val dialogs = env.submitCommandDirect(this, DialogGetRequest(dialogCmd))
        val deleteForAllFlag = env.submitCommandDirect(this, DialogsDeleteForAllFlagGetCmd())
        return ActualResponse(dialogs, deleteForAllFlag)
    }

    /**
     * Commands for the same dialog compare equal even when their payloads differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadActionsByActualCmd) return false

        if (dialogId != other.dialogId) return false

        return true
    }

    /**
     * hashCode is dialogId alone, matching equals. For example, dialogId 42 hashes to 42.
     */
    override fun hashCode(): Int {
        return dialogId
    }

    override fun toString(): String = "LoadAllByActualCmd(dialogId=$dialogId)"

    /**
     * As a data class, its equality compares both dialogs and the flag. toString prints with the
     * shorter Response prefix.
     */
    data class ActualResponse(
            val dialogs: EntityIntMap<Dialog>,
            val deleteForAllFlag: Boolean
    ) {
        override fun toString(): String = "Response(dialogs=$dialogs, deleteForAllFlag=$deleteForAllFlag)"
    }

}
