/*
 * Runs the wrapped DialogGetCmd, then derives member ids from the requested dialog ids, not just
 * those found. It loads those users and groups with a GetMembersCommand using the same source,
 * await flag and changer tag. Both results are returned together in a DialogsExt.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.etc.GetMembersCommand
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Runs the [DialogGetCmd] given and loads, from the same source, the users and groups the dialogs are with
 */
class DialogGetCmdWrapper(private val cmd: DialogGetCmd) : Command<DialogsExt>() {
    override fun execute(env: ImEngine2): DialogsExt {
        val dialogs = env.submitCommandDirect(this, cmd)
        val ids = ContentIds()
        cmd.dialogIds.forEach(object : IntCollection.IdListener {
            override fun onItem(id: Int) {
                // A negative id is a group and is stored as -id, so -15 becomes group 15. Ids
                // below 2000000000 are users, and chat ids at or above that are skipped.
                if (id < 0) ids.groupIds.add(-id) else if (id < 2000000000) ids.userIds.add(id)
            }
        })
        val members = GetMembersCommand.Builder().setIds(ids).setSource(cmd.source)
                .setAwaitNetwork(cmd.isAwaitNetwork).setChangerTag(cmd.changerTag).build()
        return DialogsExt(dialogs, env.submitCommandDirect(this, members))
    }
}
