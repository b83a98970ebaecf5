package com.vk.im.ui.components.common

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.utils.PeerUtils

/**
 * The actions a dialog's menu in the dialogs list offers.
 */
object DialogActionsFactory {

    /**
     * A shortcut needs the dialog's title, so an email dialog offers it only once its email is
     * known. Chats are left or returned to; communities' messages are allowed or denied.
     */
    @JvmStatic
    fun create(dialog: Dialog, emails: EntityIntMap<Email>): List<DialogAction> {
        val actions = ArrayList<DialogAction>()
        val type = PeerUtils.getPeerType(dialog.id)
        if (type != PeerType.EMAIL || emails.isPresent(PeerUtils.getId(dialog.id))) {
            actions.add(DialogAction.CREATE_SHORTCUT)
        }
        actions.add(if (dialog.isMuted(System.currentTimeMillis())) DialogAction.NOTIFICATIONS_ON else DialogAction.NOTIFICATIONS_OFF)
        actions.add(DialogAction.CLEAR_HISTORY)
        when (type) {
            PeerType.CHAT -> {
                val channel = dialog.chatSettings?.isChannel ?: false
                if (dialog.writePermission == WritePermission.DISABLED_SENDER_LEFT) {
                    actions.add(if (channel) DialogAction.RETURN_TO_CHANNEL else DialogAction.RETURN)
                } else {
                    actions.add(if (channel) DialogAction.LEAVE_CHANNEL else DialogAction.LEAVE)
                    if (!channel) actions.add(DialogAction.CLEAR_HISTORY_AND_LEAVE)
                }
            }
            PeerType.GROUP -> actions.add(
                    if (dialog.writePermission == WritePermission.DISABLED_RECEIVER_MSG_NOT_ENABLED) DialogAction.MSGS_RECEIVE_ENABLED_ON
                    else DialogAction.MSGS_RECEIVE_ENABLED_OFF)
            else -> Unit
        }
        return actions
    }
}
