package com.vk.im.ui.formatters

import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.PeerUtils

/**
 * A dialog's title: a chat's own title, else the name of the user or group it is with, else the
 * title the dialog was stored with.
 */
class DialogTitleFormatter {

    fun format(dialog: Dialog, members: MembersSimpleInfo): String {
        val chatTitle = dialog.chatSettings?.title
        if (!chatTitle.isNullOrEmpty()) {
            return chatTitle
        }
        val id = PeerUtils.getId(dialog.id)
        val name = when (PeerUtils.getPeerType(dialog.id)) {
            PeerType.USER -> members.users.get(id)?.fullName
            PeerType.GROUP -> members.groups.get(id)?.title
            else -> null
        }
        return if (name.isNullOrEmpty()) dialog.title else name
    }
}
