/*
 * Describes one dialog participant: who they are, who invited them, when they joined and two
 * permission flags. It can be written to and read back from a Serializer stream. serializeTo and
 * the private reading constructor must handle the fields in the same order, and CREATOR rebuilds
 * instances from a stream.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

/**
 * Описание участника диалога
 */
class DialogMember(

    /**
     * Мета-данные участника
     */
    val member: Member = Member(),

    /**
     * Мета-данные того, кто добавил участника в диалог
     */
    val invitedBy: Member = Member(),

    /**
     * Дата добавления в диалог участника
     */
    val joinDate: Long = 0L,

    /**
     * Признак того, что участник является администратором диалога
     */
    val isAdmin: Boolean = false,

    val canKick: Boolean = false

) : Serializer.StreamParcelableAdapter() {

    /**
     * Writes the two nested Member objects first, then joinDate and the two flags. The private
     * Serializer constructor reads them back in exactly this order, so reordering or adding a
     * field here needs the same change there.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeStreamParcelable(member)
        serializer.writeStreamParcelable(invitedBy)
        serializer.writeLong(joinDate)
        serializer.writeBoolean(isAdmin)
        serializer.writeBoolean(canKick)
    }

    /**
     * type and memberId are read from member on each access, so they are neither serialized
     * separately nor checked by equals.
     */
    val type: MemberType
        get() = member.type

    val memberId: Int
        get() = member.id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogMember) return false

        if (member != other.member) return false
        if (invitedBy != other.invitedBy) return false
        if (joinDate != other.joinDate) return false
        if (isAdmin != other.isAdmin) return false
        if (canKick != other.canKick) return false

        return true
    }

    override fun hashCode(): Int {
        var result = member.hashCode()
        result = 31 * result + invitedBy.hashCode()
        result = 31 * result + joinDate.hashCode()
        result = 31 * result + (if (isAdmin) 1 else 0)
        result = 31 * result + (if (canKick) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DialogMember(member=$member, invitedBy=$invitedBy, joinDate=$joinDate, isAdmin=$isAdmin, canKick=$canKick)"
    }

    /**
     * A null nested Member in the stream makes the !! throw instead of falling back to the default
     * Member().
     */
    private constructor(s: Serializer) : this(
        member = s.readStreamParcelable(Member::class.java.classLoader)!!,
        invitedBy = s.readStreamParcelable(Member::class.java.classLoader)!!,
        joinDate = s.readLong(),
        isAdmin = s.readBoolean(),
        canKick = s.readBoolean()
    )

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<DialogMember> = object : Serializer.Creator<DialogMember> {
            override fun createFromSerializer(serializer: Serializer): DialogMember = DialogMember(serializer)

            override fun newArray(size: Int): Array<DialogMember?> = arrayOfNulls(size)
        }
    }
}
