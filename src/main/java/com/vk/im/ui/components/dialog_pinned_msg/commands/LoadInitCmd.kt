/*
 * Loads one dialog cache-first. It runs a DialogGetCmd against Source.CACHE. Only when the result
 * reports that dialog id as missed does it run a second DialogGetCmd against Source.ACTUAL, with
 * true as the third argument, and return that result instead. Both requests go through
 * submitCommandDirect with this command as parent.
 */
package com.vk.im.ui.components.dialog_pinned_msg.commands

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetCmdWrapper
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsExt

internal class LoadInitCmd(
        private val dialogId: Int,
        private val key: Any
) : Command<DialogsExt>() {

    override fun execute(env: ImEngine2): DialogsExt {
        var cmd = DialogGetCmd(dialogId, Source.CACHE, false, key)
        var dialogsExt = env.submitCommandDirect(this, DialogGetCmdWrapper(cmd))
        // Any cache result where the id is not missed is returned as is, so only a cache miss
        // costs the second request.
        if (dialogsExt.dialogs.isMissed(dialogId)) {
            cmd = DialogGetCmd(dialogId, Source.ACTUAL, true, key)
            dialogsExt = env.submitCommandDirect(this, DialogGetCmdWrapper(cmd))
        }
        return dialogsExt
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        when (other) {
            !is LoadInitCmd -> return false
        }
        // As in the other load commands, dialogId and key together define identity, and hashCode
        // combines them as 31 * dialogId + key hash.
        if (dialogId != other.dialogId) return false
        if (key != other.key) return false
        return true
    }

    override fun hashCode(): Int {
        var result = dialogId.hashCode()
        result = 31 * result + key.hashCode()
        return result
    }

    override fun toString(): String {
        return "LoadInitCmd(dialogId=$dialogId)"
    }
}
