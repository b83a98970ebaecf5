package com.vk.im.engine.internal.storage.delegates.groups

import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.delegates.utils.EntityStorage
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.groups.GroupMsgReceiveEnabledPending
import com.vk.im.engine.utils.collection.IntCollectionUtils

/**
 * The stored groups, with whether the account lets each write to it: the flag that the server has, and the one
 * the account set that the server has yet to take, under the version of that change
 */
class GroupsStorage(private val sm: StorageManager) : EntityStorage<Group>(sm, "group") {

    fun putMsgReceiveEnabledPending(pending: GroupMsgReceiveEnabledPending) {
        sm.keyValue.putString(pendingKey(pending.groupId), "${pending.isEnabled}:${pending.version}")
    }

    fun getMsgReceiveEnabledPending(groupId: Int): GroupMsgReceiveEnabledPending? {
        val value = sm.keyValue.getString(pendingKey(groupId)) ?: return null
        return GroupMsgReceiveEnabledPending().apply {
            this.groupId = groupId
            isEnabled = value.substringBefore(':').toBoolean()
            version = value.substringAfter(':').toInt()
        }
    }

    fun setMsgReceiveEnabled(groupId: Int, enabled: Boolean) {
        val group = getByIds(IntCollectionUtils.single(groupId))[groupId] ?: return
        put(groupId, group.copy(isMsgReceiveEnabled = enabled))
    }

    /**
     * The change of this version is done with: its pending flag goes, unless a later change has come since
     */
    fun setMsgReceiveEnabledVersion(groupId: Int, version: Int) {
        val pending = getMsgReceiveEnabledPending(groupId)
        if (pending != null && pending.version <= version) sm.keyValue.putString(pendingKey(groupId), null)
    }

    private fun pendingKey(groupId: Int) = "group_msg_receive_pending_$groupId"
}
