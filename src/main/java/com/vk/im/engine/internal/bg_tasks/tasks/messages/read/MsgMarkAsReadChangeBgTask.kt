package com.vk.im.engine.internal.bg_tasks.tasks.messages.read

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.exceptions.CancelBgTaskException
import com.vk.im.engine.internal.GroupIds
import com.vk.im.engine.internal.TaskKeys
import com.vk.im.engine.internal.api_commands.messages.MessagesMarkAsRead
import com.vk.im.engine.internal.bg_tasks.BgTask
import com.renrero.next.mods.DNR

class MsgMarkAsReadChangeBgTask : BgTask {
    val dialogId: Int
    val tillMsgVkId: Int
    val pendingTillMsgVkId: Int?
    val pendingCountUnread: Int?

    companion object {
        private const val ownerTag = "a"
    }

    constructor(
        dialogId: Int,
        tillMsgVkId: Int,
        pendingTillMsgVkId: Int?,
        pendingCountUnread: Int?
    ) {
        this.dialogId = dialogId
        this.tillMsgVkId = tillMsgVkId
        this.pendingTillMsgVkId = pendingTillMsgVkId
        this.pendingCountUnread = pendingCountUnread
        // Fields are set before the checks. An invalid dialogId or tillMsgVkId throws, while the
        // pending values are never checked.
        if (!GroupIds.isValidDialogId(dialogId)) {
            throw IllegalArgumentException("Illegal dialogId value: $dialogId")
        }
        if (!GroupIds.isValidMsgVkId(tillMsgVkId)) {
            throw IllegalArgumentException("Illegal tillMsgVkId value: $tillMsgVkId")
        }
    }

    override fun getTaskName(): String {
        // Every task for the same dialog gets the same name.
        return TaskKeys.markAsReadServerKey(dialogId)
    }

    override fun onRejected(engine: ImEngine2, error: Throwable?) {
        // Если ошибка была не из-за отмены задания
        if (error !is CancelBgTaskException) {
            // Any failure other than cancellation drops the pending read state and emits an
            // update. A cancelled task leaves pending state in place.
            engine.storage.dialogs.readState().clearPending(dialogId)
            engine.changeNotifier.notifyDialog(ownerTag, dialogId)
        }
    }

    override fun onExecute(engine: ImEngine2) {
        // When DNR.isDNREnabled is true for the dialog, nothing is sent and pending state is left
        // untouched.
        if (DNR.isDNREnabled(dialogId)) {
            return
        }

        MessagesMarkAsRead(dialogId, tillMsgVkId, true)
            .call(engine.apiManager)
        // Reached only if the server call did not throw. Pending state is applied only when both
        // pending values are non-null.
        if (pendingTillMsgVkId != null && pendingCountUnread != null) {
            // Применяем отложенное состояние прочтения и сбрасываем его
            engine.storage.dialogs.readState().applyPending(dialogId, pendingTillMsgVkId, pendingCountUnread)

            engine.storage.dialogs.readState().clearPending(dialogId)
            engine.changeNotifier.notifyDialog(ownerTag, dialogId)
        }
    }

    override fun toString(): String {
        return "MsgMarkAsReadChangeBgTask(dialogId=$dialogId, tillMsgVkId=$tillMsgVkId," +
                " pendingTillMsgVkId=$pendingTillMsgVkId, pendingCountUnread=$pendingCountUnread)"
    }
}
