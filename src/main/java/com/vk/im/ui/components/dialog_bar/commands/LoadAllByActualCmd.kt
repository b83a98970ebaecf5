/*
 * Loads one dialog, chosen by dialogId, from the actual source while waiting for the network, and
 * returns the engine's map of dialogs. Equality and hashing both use dialogId and payload.
 */
package com.vk.im.ui.components.dialog_bar.commands

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

class LoadAllByActualCmd(
        private val dialogId: Int,
        private val payload: Any
) : Command<EntityIntMap<Dialog>>() {

    /**
     * Wraps a DialogGetCmd in a DialogGetRequest and submits it with this command as the caller.
     * The engine's map is returned as is, and payload travels along as the changer tag.
     */
    override fun execute(env: ImEngine2): EntityIntMap<Dialog> {
        val cmd = DialogGetCmd(
                dialogId = dialogId,
                source = Source.ACTUAL,
                isAwaitNetwork = true,
                changerTag = payload
        )
        return env.submitCommandDirect(this, DialogGetRequest(cmd))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadAllByActualCmd) return false

        if (dialogId != other.dialogId) return false
        if (payload != other.payload) return false

        return true
    }

    /**
     * Matches equals. For dialogId 5 and a payload whose hash is 7, the result is 31 * 5 + 7 =
     * 162.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + payload.hashCode()
        return result
    }

    /**
     * payload is left out of the text even though it takes part in equality.
     */
    override fun toString(): String = "LoadAllByActualCmd(dialogId=$dialogId)"

}
