/*
 * Loads one dialog for first display. It tries the cache first and falls back to the actual source
 * only when the cached map reports the dialog as missed. Both requests carry the same payload as
 * changer tag, and equality covers dialogId and payload.
 */
package com.vk.im.ui.components.dialog_bar.commands

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

class LoadInitCmd(
        private val dialogId: Int,
        private val payload: Any
) : Command<EntityIntMap<Dialog>>() {

    override fun execute(env: ImEngine2): EntityIntMap<Dialog> {
        val cacheCmd = DialogGetCmd(
                dialogId = dialogId,
                source = Source.CACHE,
                isAwaitNetwork = false,
                changerTag = payload
        )
        // This is a cache read without a network wait. Its map is returned unchanged unless the
        // dialog is missed.
        var dialogs = env.submitCommandDirect(this, DialogGetRequest(cacheCmd))
        // Not in the cache: load from the actual source
        if (dialogs.isMissed(dialogId)) {
            // This second request waits for the network. Its map replaces the cached one entirely,
            // so cached entries are dropped, not merged.
            val actualCmd = DialogGetCmd(
                    dialogId = dialogId,
                    source = Source.ACTUAL,
                    isAwaitNetwork = true,
                    changerTag = payload
            )
            dialogs = env.submitCommandDirect(this, DialogGetRequest(actualCmd))
        }
        return dialogs
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadInitCmd) return false

        if (dialogId != other.dialogId) return false
        if (payload != other.payload) return false

        return true
    }

    /**
     * Matches equals as 31 * dialogId + payload.hashCode(). For dialogId 2 and a payload hash of
     * 1, the result is 63.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + payload.hashCode()
        return result
    }

    override fun toString(): String = "LoadInitCmd(dialogId=$dialogId)"

}
