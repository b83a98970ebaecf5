/*
 * Holds dialog predicates exposed to Java as static methods through @JvmStatic.
 * isDialogNotAccessible combines three checks: the engine's own membership, the dialog's peer
 * type, and the service flag of the cached peer user.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.User

object DialogPredicates {
    /**
     * Является ли пользователь участников или нет
     */
    @JvmStatic
    fun isDialogNotAccessible(imEngine: ImEngine?, dialog: Dialog?, info: MembersInfo?): Boolean {
        // A missing engine, dialog or members info gives false, so the dialog is reported as
        // accessible.
        if (imEngine == null || dialog == null || info == null) {
            return false
        }
        val member: Member = imEngine.ownMember
        val isMember = dialog.isMember(member)
        val isUserDialog = dialog.hasPeerType(PeerType.USER)
        val isService = when (dialog.peerType) {
            PeerType.USER -> {
                // Only the cached users map is read. A user absent from the cache counts as
                // non-service, so such a dialog can still be reported as not accessible.
                val user: User? = info.users.cached[dialog.peerId]
                user != null && user.isService
            }
            else -> false
        }
        // True only for a user dialog the own member is not part of, whose peer is not a cached
        // service user.
        return !isMember && isUserDialog && !isService
    }

    /**
     * Является ли диалог чатом
     */
    @JvmStatic
    fun isChatPeer(peer: Int): Boolean {
        return PeerUtils.getPeerType(peer) === PeerType.CHAT
    }
}
