/*
 * Adds the invited member to the base message, copying it in copyFrom and writing it as the extra
 * part of the message's serialized form.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/**
 * The service message of a chat: the member was invited to it
 */
class MsgChatMemberInvite() : Msg() {
    var member: Member = Member()

    override fun copy(): Msg = MsgChatMemberInvite().also { it.copyFrom(this) }

    override fun copyFrom(msg: Msg) {
        super.copyFrom(msg)
        // The member is taken only when the source is an invite too; copying from any other
        // message keeps the current member.
        if (msg is MsgChatMemberInvite) member = msg.member
    }

    override fun readExtra(s: Serializer) {
        member = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
    }

    override fun writeExtra(s: Serializer) {
        s.writeStreamParcelable(member)
    }

    override fun equals(other: Any?) = other is MsgChatMemberInvite && super.equals(other) && member == other.member

    override fun hashCode() = 31 * super.hashCode() + member.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatMemberInvite> {
            // Builds an empty instance and fills it with readFrom.
            override fun createFromSerializer(s: Serializer) = MsgChatMemberInvite().apply { readFrom(s) }
            override fun newArray(size: Int) = arrayOfNulls<MsgChatMemberInvite>(size)
        }
    }
}
