/*
 * Defines the sender view of a message; MsgFlags gives static helpers that derive the type, the id
 * and the matches from the from field.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

/**
 * A message, or a forwarded one, sent by a member
 */
interface MemberOwner {
    var localId: Int
    var from: Member
    val memberType: MemberType
    val memberId: Int

    fun matchesMember(member: Member): Boolean

    object MsgFlags {
        @JvmStatic
        fun getMemberType(owner: MemberOwner): MemberType = owner.from.type

        @JvmStatic
        fun getMemberId(owner: MemberOwner): Int = owner.from.id

        @JvmStatic
        fun matchesMember(owner: MemberOwner, member: Member): Boolean = owner.from == member

        /**
         * Delegates to Member's is check on type and id, so no Member is needed to compare with.
         */
        @JvmStatic
        fun matchesType(owner: MemberOwner, type: MemberType, id: Int): Boolean = owner.from.`is`(type, id)
    }
}
