/*
 * Edits one stored dialog at a time by loading it through the dialogs storage, changing the loaded
 * Dialog in place and writing it back under the same id.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs.entry

import com.vk.im.engine.internal.storage.delegates.utils.EntityStorage
import com.vk.im.engine.internal.storage.models.DialogEntry
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.utils.collection.IntArrayList

/**
 * The stored dialogs' chat settings and members; a change to a dialog that is not stored does nothing
 */
class DialogEntryDelegate(private val dialogs: EntityStorage<Dialog>) {

    fun getEntry(dialogId: Int): DialogEntry? = get(dialogId)

    private fun get(dialogId: Int): Dialog? = dialogs.getByIds(IntArrayList.of(dialogId)).get(dialogId)

    /**
     * The block edits the loaded Dialog in place, and only the put afterwards stores that edit; an
     * id with no stored dialog returns before the block runs.
     */
    private fun change(dialogId: Int, block: (Dialog) -> Unit) {
        val dialog = get(dialogId) ?: return
        block(dialog)
        dialogs.put(dialogId, dialog)
    }

    /**
     * A dialog without chat settings keeps null; a count of 5 with delta -1 becomes 4, and with
     * delta 2 becomes 7.
     */
    fun updateMembersCount(dialogId: Int, delta: Int) = change(dialogId) { dialog ->
        dialog.chatSettings = dialog.chatSettings?.let { it.copy(membersCount = it.membersCount + delta) }
    }

    fun addMembers(dialogId: Int, members: DialogMembersList) = change(dialogId) { it.members = it.members + members }

    /**
     * Drops every entry whose member equals the given one, not only the first, and keeps the order
     * of the rest.
     */
    fun removeMember(dialogId: Int, member: Member) = change(dialogId) { dialog ->
        dialog.members = dialog.members.filter { it.member != member }
    }

    fun setMembersSyncState(dialogId: Int, state: Int) = change(dialogId) { it.membersSyncState = state }

    fun setPreviewMembers(dialogId: Int, members: List<Member>) = change(dialogId) { dialog ->
        dialog.chatSettings = dialog.chatSettings?.copy(previewMembers = members)
    }
}
