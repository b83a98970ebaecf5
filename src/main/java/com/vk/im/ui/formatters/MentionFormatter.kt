package com.vk.im.ui.formatters

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersInfo

/**
 * The text a mention of a member takes in a message: "[id1|Anna]" for a user, "[club2|News]"
 * for a group
 */
object MentionFormatter {
    fun format(member: Member, membersInfo: MembersInfo): String {
        return if (member.isGroup) {
            "[club${member.id}|${membersInfo.groups.get(member.id)?.title ?: member.id}]"
        } else {
            "[id${member.id}|${membersInfo.users.get(member.id)?.firstNameNom ?: member.id}]"
        }
    }
}
