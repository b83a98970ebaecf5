/*
 * Converts dialog info records to dialog models, classifies peer ids by the type
 * PeerUtils.getPeerType reports, and builds a log string of dialog ids. The functions are
 * independent top-level helpers with no shared state.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogInfo

/**
 * Преобразует [Collection] <[DialogInfo]>  в [List] <[Dialog]>
 */
fun Collection<DialogInfo>.toDialogs(): List<Dialog> {
    // Each DialogInfo becomes a new Dialog, in the same order. The notifications object is
    // flattened into two fields. Weight is not carried over: every converted dialog starts at
    // Weight.minimum().
    return map { dialogInfo ->
        dialogInfo.let { dialogInfo ->
            Dialog().apply {
                id = dialogInfo.id
                peerType = dialogInfo.peerType
                peerId = dialogInfo.peerId
                title = dialogInfo.title
                photo = dialogInfo.photo
                countUnread = dialogInfo.countUnread
                notificationsDisabledUntil = dialogInfo.notifications.disabledUntil
                notificationsIsUseSound = dialogInfo.notifications.isUseSound
                weight = Weight.minimum()
                writePermission = dialogInfo.writePermission
                flagA = dialogInfo.flagA
                flagB = dialogInfo.flagB
                flagC = dialogInfo.flagC
                flagD = dialogInfo.flagD
                flagE = dialogInfo.flagE
                flagF = dialogInfo.flagF
            }
        }
    }
}

/**
 * Является ли диалог чатом
 */
fun isChatPeer(peerId: Int): Boolean {
    return PeerUtils.getPeerType(peerId) === PeerType.CHAT
}

/**
 * Является ли диалог пользователем или нет
 */
fun isUserPeer(peerId: Int): Boolean {
    return PeerUtils.getPeerType(peerId) === PeerType.USER
}

/**
 * Является ли диалог группой или нет
 */
fun isGroupPeer(peerId: Int): Boolean {
    return PeerUtils.getPeerType(peerId) === PeerType.GROUP
}

/** Объединяет в строку список ИД диалогов */
fun Collection<Dialog>.joinDialogIds(): String {
    // The default separator is ", ", so dialogs with ids 3 and 7 give "ids=[3, 7]" and an empty
    // collection gives "ids=[]".
    val sb = joinTo(StringBuilder(), prefix = "ids=[", postfix = "]") {
        it.id.toString()
    }
    return sb.toString()
}
