/*
 * Turns engine changes into typed actions and posts them through engine.post, each tagged with the
 * caller's changer tag. Some methods post data the caller already has. Others first load the
 * current state and then post it: dialogs and cached groups are loaded by submitting a command to
 * the engine, and single groups are read straight from the storage manager. notifyMembers splits
 * one member set into up to three separate posts. The class keeps no state of its own beyond the
 * engine reference.
 */
package com.vk.im.engine.internal

import android.util.SparseArray
import android.util.SparseIntArray
import com.vk.core.extensions.isNotEmpty
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.commands.groups.GroupsGetByIdCmd
import com.vk.im.engine.events.ChangeMessagesAction
import com.vk.im.engine.events.ChatTypingAction
import com.vk.im.engine.events.DialogsAction
import com.vk.im.engine.events.EmailsAction
import com.vk.im.engine.events.EventAction
import com.vk.im.engine.events.FlagAction
import com.vk.im.engine.events.GroupsAction
import com.vk.im.engine.events.OnlineAction
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.vk.im.engine.utils.collection.intListFromCollection

/**
 * Класс, упрощающий нотификацию об изменениях
 */
internal class ChangeNotifier(private val engine: ImEngine2) {

    /**
     * The change tag is null here, so the posted event carries only its code.
     */
    fun notifyEvent(event: Int) {
        engine.post(this, EventAction(null, event))
    }

    fun notifyChanged(changerTag: Any?) {
        engine.post(this, FlagAction(changerTag))
    }

    fun notifyDialog(changerTag: Any?, dialogId: Int) {
        notifyDialogs(changerTag, IntCollectionUtils.single(dialogId))
    }

    /**
     * Posts one action per entry. For example, {5→2, 9→-1} posts (5, 2) and then (9, -1). An empty
     * array posts nothing.
     */
    fun notifyCounters(changerTag: Any?, events: SparseIntArray) {
        val size = events.size()
        for (i in 0 until size) {
            val dialogId = events.keyAt(i)
            val delta = events.valueAt(i)
            engine.post(this, ChangeMessagesAction(changerTag, dialogId, delta))
        }
    }

    fun notifyMembers(changerTag: Any?, info: MembersSimpleInfo) {
        val users = info.users
        // Each kind is posted separately, and empty kinds are skipped. An info with no members
        // posts nothing.
        if (users.isNotEmpty) {
            notifyUsers(changerTag, EntityIntMap(users))
        }

        val emails = info.emails
        if (emails.isNotEmpty) {
            notifyEmails(changerTag, EntityIntMap(emails))
        }

        val groups = info.groups
        if (groups.isNotEmpty) {
            notifyGroups(changerTag, EntityIntMap(groups))
        }
    }

    fun notifyDialogs(changerTag: Any?, dialogs: EntityIntMap<Dialog>) {
        engine.post(this, DialogsAction(changerTag, dialogs))
    }

    /**
     * The dialogs are loaded first. submit returns the loaded map, and that map is what gets
     * posted, not the ids.
     */
    fun notifyDialogs(changerTag: Any?, dialogIds: IntCollection) {
        val command = DialogGetCmd(dialogIds)
        val req = DialogGetRequest(command)
        val dialogs = engine.submit<EntityIntMap<Dialog>>(this, req)
        engine.post(this, DialogsAction(changerTag, dialogs))
    }

    fun notifyMessages(changerTag: Any?, msgs: Collection<Msg>) {
        // A LinkedHashMap keeps dialogs in first-seen order. For example, messages (dialog 1, id
        // 10), (2, 11), (1, 12) group to {1: [10, 12], 2: [11]}, and all of it goes out in a
        // single action. An empty input still posts an action with an empty map.
        val msgsByDialog = LinkedHashMap<Int, MutableList<Msg>>()
        msgs.forEach {
            val list = msgsByDialog.getOrPut(it.dialogId) { ArrayList() }
            list += it
        }
        val changeMap = SparseArray<IntCollection>(msgsByDialog.size)
        msgsByDialog.forEach { entry ->
            val dialogId = entry.key
            val dialogMsgs = entry.value
            val changedMsgIds = ArrayList<Int>(dialogMsgs.size)
            dialogMsgs.forEach { changedMsgIds.add(it.id) }
            changeMap.put(dialogId, changedMsgIds.intListFromCollection())
        }
        engine.post(this, ChangeMessagesAction(changerTag, changeMap))
    }

    fun loadAndNotifyGroups(changerTag: Any?, groupId: Int) {
        // Source.CACHE limits the load to cached data before the groups are posted.
        val cmd = GroupsGetByIdCmd(IntCollectionUtils.single(groupId), Source.CACHE)
        val groups = engine.submit<EntityIntMap<Group>>(this, cmd)
        engine.post(this, GroupsAction(changerTag, groups))
    }

    fun notifyUsers(changerTag: Any?, users: EntityIntMap<User>) {
        engine.post(this, ChatTypingAction(changerTag, users))
    }

    fun notifyEmails(changerTag: Any?, emails: EntityIntMap<Email>) {
        engine.post(this, EmailsAction(changerTag, emails))
    }

    fun notifyGroups(changerTag: Any?, groups: EntityIntMap<Group>) {
        engine.post(this, GroupsAction(changerTag, groups))
    }

    /**
     * The group is loaded from the storage, so the posted action carries its stored state
     */
    fun emitGroupChanged(changerTag: Any?, groupId: Int) {
        // This reads the storage manager directly instead of submitting a command.
        val groups = engine.storageManager.groups.getByIds(IntCollectionUtils.single(groupId))
        notifyGroups(changerTag, EntityIntMap(groups))
    }

    /**
     * The weight and status are passed through unchanged in an OnlineAction.
     */
    fun notifyMemberChanged(changerTag: Any?, weight: Weight, status: Int) {
        engine.post(this, OnlineAction(changerTag, weight, status))
    }

}
