/*
 * Swaps the sticker in the last attachment of a user message for a new one, saves the message in a
 * storage transaction and then posts a change event. The type check in execute is made on the
 * message passed in, while the transaction edits the stored copy found by that message's local id.
 * Equality and hashing go by message and sticker only.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.events.ChangedAction
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.StorageTransaction
import com.vk.im.engine.internal.storage.delegates.messages.entry.MessagesEntryStorage
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

class UpdateStickerCmd(
        private val msg: Msg,
        private val sticker: Sticker,
        private val caller: Any
) : Command<Unit>() {

    private class StickerUpdateAction(
            private val cmd: UpdateStickerCmd,
            private val entry: MessagesEntryStorage
    ) : StorageTransaction<Unit> {

        override fun execute(sm: StorageManager) {
            // Works on the stored copy, not on the passed message; the casts rely on it matching
            // the type check that execute made on the passed message.
            val msg = entry.getByLocalId(cmd.msg.id) as MsgFromUser
            val attach = msg.attachList.last() as AttachSticker
            attach.sticker = cmd.sticker
            entry.put(msg)
        }
    }

    override fun execute(env: ImEngine2) {
        // Any other message, or one whose last attachment is not a sticker, makes the command do
        // nothing, with no transaction and no event.
        if (msg is MsgFromUser && msg.attachList.lastOrNull() is AttachSticker) {
            val entry = env.storageManager.database().msgs()
            val action = StickerUpdateAction(this, entry)
            env.storageManager.execTransaction(action)
            // Posted only after the transaction has run, so listeners that reload the message read
            // the new sticker.
            env.post(this, ChangedAction(caller, msg.dialogId, msg.id))
        }
    }

    /**
     * The caller is left out, so two commands for the same message and sticker from different
     * callers are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UpdateStickerCmd

        if (msg != other.msg) return false
        if (sticker != other.sticker) return false

        return true
    }

    override fun hashCode() = msg.hashCode() + 31 * sticker.hashCode()

    override fun toString() = "UpdateStickerCmd(msg=$msg, sticker=$sticker)"
}
