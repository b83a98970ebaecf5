/*
 * Loads one dialog by running a DialogGetCmd against Source.ACTUAL, with true as its third
 * argument, synchronously through the engine as a sub-command of this one. Equality and hashing
 * use both dialogId and key, so commands for the same dialog with different keys are distinct.
 */
package com.vk.im.ui.components.dialog_pinned_msg.commands

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetCmdWrapper
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsExt

internal class LoadAllByActualCmd(
        private val dialogId: Int,
        private val key: Any
) : Command<DialogsExt>() {

    override fun execute(env: ImEngine2): DialogsExt {
        val cmd = DialogGetCmd(dialogId, Source.ACTUAL, true, key)
        return env.submitCommandDirect(this, DialogGetCmdWrapper(cmd))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        when (other) {
            !is LoadAllByActualCmd -> return false
        }
        if (dialogId != other.dialogId) return false
        if (key != other.key) return false
        return true
    }

    override fun hashCode(): Int {
        var result = dialogId.hashCode()
        // Example: dialogId 5 and a key hashing to 7 give 31 * 5 + 7 = 162.
        result = 31 * result + key.hashCode()
        return result
    }

    override fun toString(): String {
        // key takes part in equality but is left out of this text.
        return "LoadAllByActualCmd(dialogId=$dialogId)"
    }
}
