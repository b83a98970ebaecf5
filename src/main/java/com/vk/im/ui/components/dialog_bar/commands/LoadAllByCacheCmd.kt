/*
 * Reads one dialog, chosen by dialogId, from the cache without waiting for the network, and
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

class LoadAllByCacheCmd(
        private val dialogId: Int,
        private val payload: Any
) : Command<EntityIntMap<Dialog>>() {

    /**
     * Wraps a cache-only DialogGetCmd in a DialogGetRequest and submits it with this command as
     * the caller. payload goes along as the changer tag.
     */
    override fun execute(env: ImEngine2): EntityIntMap<Dialog> {
        val cmd = DialogGetCmd(
                dialogId = dialogId,
                source = Source.CACHE,
                isAwaitNetwork = false,
                changerTag = payload
        )
        return env.submitCommandDirect(this, DialogGetRequest(cmd))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadAllByCacheCmd) return false

        if (dialogId != other.dialogId) return false
        if (payload != other.payload) return false

        return true
    }

    /**
     * Matches equals. For dialogId 3 and a payload hash of 10, the result is 31 * 3 + 10 = 103.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + payload.hashCode()
        return result
    }

    /**
     * payload is left out of the text even though it takes part in equality.
     */
    override fun toString(): String = "LoadAllByCacheCmd(dialogId=$dialogId)"

}
