/*
 * Orders dialog members so that those whose Member matches the given one come first, with ties and
 * the rest ordered by ascending joinDate.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.Member

/**
 * Ставит вперёд участников, совпадающих с [member], остальных упорядочивает по дате добавления
 */
internal class MemberComparator(
    private val member: Member
) : Comparator<DialogMember> {

    override fun compare(object1: DialogMember, object2: DialogMember): Int {
        val object1Contains = object1.member.matches(member)
        val object2Contains = object2.member.matches(member)
        // Matching decides the order only when exactly one side matches. If both or neither match,
        // joinDate decides; for example, join dates 5 and 9 give -1.
        if (!object1Contains || !object2Contains) {
            if (object1Contains) {
                return -1
            }
            if (object2Contains) {
                return 1
            }
        }
        val joinDate1 = object1.joinDate
        val joinDate2 = object2.joinDate
        return when {
            joinDate1 < joinDate2 -> -1
            joinDate1 == joinDate2 -> 0
            else -> 1
        }
    }
}
