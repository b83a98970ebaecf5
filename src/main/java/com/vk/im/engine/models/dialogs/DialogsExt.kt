package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.MembersInfo

/**
 * Объект с расширенным списком диалогов с [Dialog] в формате [EntityIntMap]
 * и информацией по используемым в диалогах участникам [MembersInfo]
 */
class DialogsExt(

    /**
     * Список диалогов [Dialog] в формате [EntityIntMap]
     */
    val dialogs: EntityIntMap<Dialog>,

    /**
     * Данные для каждого участника диалога
     */
    val info: MembersInfo

) {

    /**
     * Never returns null. An id missing from dialogs gives a DialogExt over a new Dialog(dialogId)
     * with the same info. This method does not put that placeholder into dialogs.
     */
    fun getDialogExt(dialogId: Int): DialogExt {
        val dialog = dialogs.get(dialogId)
        return dialog?.let { DialogExt(dialog, info) }
            ?: DialogExt(Dialog(dialogId), info)
    }

    /**
     * Возвращает list диалогов в формате [EntityIntMap]
     */
    fun getDialogsRef(): EntityIntMap<Dialog> = dialogs

    /**
     * Возвращает [MembersInfo]
     */
    fun getMembersInfo(): MembersInfo = info

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogsExt) return false

        if (dialogs != other.dialogs) return false
        if (info != other.info) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialogs.hashCode()
        result = 31 * result + info.hashCode()
        return result
    }

    override fun toString(): String {
        return "DialogsExt(dialogs=$dialogs, info=$info)"
    }
}
