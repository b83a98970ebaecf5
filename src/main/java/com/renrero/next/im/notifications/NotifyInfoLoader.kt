/*
 * Gets the dialog and one message by id from the IM engine with Source.ACTUAL, for use in a
 * notification. It merges the member info from both results and returns all three as a DialogInfo,
 * or null if either item is missing. Engine errors reach the caller.
 */
package com.renrero.next.im.notifications

import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetCmdWrapper
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.models.messages.MsgsExt

object NotifyInfoLoader {
    private val tag = NotifyInfoLoader::class.java.simpleName

    @Throws(Exception::class)
    fun load(imEngine: ImEngine, dialogId: Int, msgId: Int): DialogInfo? {
        val dgetCmd = DialogGetCmd(dialogId, Source.ACTUAL, true, tag)
        // The result is cast directly, so a result of any other type throws ClassCastException to
        // the caller.
        val dgetResult = imEngine.submitCommand(this, DialogGetCmdWrapper(dgetCmd)) as DialogsExt
        val mgetCmd = MsgGetByIdExtCmd(msgId, Source.ACTUAL, true, tag)
        val mgetResult = (imEngine.submitCommand(this, mgetCmd) as MsgsExt)

        val dialog = dgetResult.dialogs.get(dialogId)
        val msg = mgetResult.msgs.get(msgId)

        val info = dgetResult.info
        // The return value is unused, so this merges into the dialog result's info object, and
        // toSimpleInfo sees members from both lookups.
        info.mergeWith(mgetResult.info)
        // Both commands have already run by this point, even when the dialog was not found.
        if (dialog != null && msg != null) {
            return DialogInfo(dialog, msg, info.toSimpleInfo())
        }
        return null
    }
}
