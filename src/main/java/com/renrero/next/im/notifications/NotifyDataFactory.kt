package com.renrero.next.im.notifications

import android.content.Context
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Makes the notification of a dialog's message from the loaded dialog, message and members: a
 * chat shows its title over the sender's name, any other dialog the sender's name.
 */
object NotifyDataFactory {

    fun create(context: Context, info: DialogInfo): NotifyData {
        val dialog = info.dialog!!
        val msg = info.msg!!
        val members = info.members
        val sender = when (msg.memberType) {
            MemberType.USER -> members?.users?.get(msg.memberId)?.fullName
            MemberType.GROUP -> members?.groups?.get(msg.memberId)?.title
            MemberType.EMAIL -> members?.emails?.get(msg.memberId)?.email
            else -> null
        }
        val chat = dialog.chatSettings
        return NotifyData(dialog.id, msg.vkId, chat?.title ?: sender, (msg as? MsgFromUser)?.text, sender, null, null,
                chat != null, dialog.notificationsIsUseSound, msg.isSyncFailed(), chat?.isChannel == true)
    }
}
