package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.etc.GetMembersCommand
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.collection.IntCollectionUtils

/**
 * Loads, from the server, the members a dialog is with: the user or group of a dialog, the known
 * members of a chat; the own member is left out. Those loaded are stored
 */
class DialogMembersCmd(
        private val dialogId: Int,
        private val ownMember: Member,
        private val isAwaitNetwork: Boolean,
        private val changerTag: Any?
) : Command<MembersInfo>() {

    override fun execute(env: ImEngine2): MembersInfo {
        val members = ArrayList<Member>()
        when {
            dialogId < 0 -> members.add(Member.ofGroup(-dialogId))
            dialogId < 2000000000 -> members.add(Member.ofUser(dialogId))
            else -> {
                val dialog = env.storageManager.database().dialogs().getByIds(IntCollectionUtils.single(dialogId)).get(dialogId)
                dialog?.chatSettings?.let { members.addAll(it.previewMembers) }
            }
        }
        val ids = ContentIds()
        for (m in members) {
            if (m.matches(ownMember)) continue
            if (m.isUser) ids.userIds.add(m.id) else if (m.isGroup) ids.groupIds.add(m.id)
        }
        return env.submitCommandDirect(this, GetMembersCommand.Builder().setIds(ids).setSource(Source.NETWORK)
                .setAwaitNetwork(isAwaitNetwork).setChangerTag(changerTag).build())
    }
}
