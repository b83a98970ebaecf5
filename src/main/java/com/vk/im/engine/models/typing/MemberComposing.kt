/*
 * Holds which member is composing and in what way. equals and hashCode look only at member, so two
 * instances for the same member with different composingType are equal and collapse into one in a
 * set or map.
 */
package com.vk.im.engine.models.typing

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

/**
 * Информация о печатании
 */
class MemberComposing(
        val member: Member,
        val composingType: ComposingType
) {
    fun getMemberId(): Int {
        return member.id
    }

    fun isMemberType(type: MemberType): Boolean {
        return member.type == type
    }

    override fun hashCode(): Int {
        return member.hashCode()
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as MemberComposing?
        return this.member == that!!.member
    }
}
