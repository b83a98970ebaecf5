/*
 * Pairs a dialog members list, held in an EntityValue, with the MembersInfo for those members.
 * equals and hashCode combine both fields, so two instances match only when both the list value
 * and the info match.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.MembersInfo

/**
 * Расширенный список участников
 */
class DialogMembersListExt(

    /**
     * Список участников диалога
     */
    val list: EntityValue<DialogMembersList> = EntityValue(DialogMembersList()),

    /**
     * Информация по участникам - [MembersInfo]
     */
    val info: MembersInfo = MembersInfo()

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogMembersListExt) return false

        if (list != other.list) return false
        if (info != other.info) return false

        return true
    }

    override fun hashCode(): Int {
        var result = list.hashCode()
        result = 31 * result + info.hashCode()
        return result
    }

    override fun toString(): String {
        return "DialogMembersListExt(list=$list, info=$info)"
    }
}
