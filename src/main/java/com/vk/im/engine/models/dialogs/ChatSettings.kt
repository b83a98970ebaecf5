package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/**
 * A chat's settings: its title, whether it is a channel, its members' count and the first of them,
 * whether the account left it and may change its title and photo
 */
data class ChatSettings(
        val title: String = "",
        val isChannel: Boolean = false,
        val membersCount: Int = 0,
        val previewMembers: List<Member> = emptyList(),
        val isLeft: Boolean = false,
        val canChangeInfo: Boolean = false
) : Serializer.StreamParcelableAdapter() {

    private constructor(s: Serializer) : this(s.readString()!!, s.readBoolean(), s.readInt(),
            s.readArrayList<Member>(Member::class.java.classLoader)!!, s.readBoolean(), s.readBoolean())

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeBoolean(isChannel)
        s.writeInt(membersCount)
        s.writeStreamParcelableList(previewMembers)
        s.writeBoolean(isLeft)
        s.writeBoolean(canChangeInfo)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ChatSettings> {
            override fun createFromSerializer(s: Serializer) = ChatSettings(s)
            override fun newArray(size: Int) = arrayOfNulls<ChatSettings>(size)
        }
    }
}
