/*
 * Message subtype with no data beyond the common Msg fields. It relies on Msg.readFrom and
 * copyFrom for reading from a stream and copying.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

class MsgChatAvatarRemove() : Msg() {
    /**
     * No extra hooks are overridden, so the stream holds only the common Msg fields.
     */
    private constructor(s: Serializer) : this() {
        readFrom(s)
    }

    constructor(remove: MsgChatAvatarRemove) : this() {
        copyFrom(remove)
    }

    override fun copy(): Msg {
        return MsgChatAvatarRemove(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same subclass, so a MsgChatAvatarUpdate with identical common fields is not
        // equal to this.
        if (other !is MsgChatAvatarRemove) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "MsgChatAvatarRemove() ${super.toString()}"
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatAvatarRemove> {
            override fun createFromSerializer(s: Serializer): MsgChatAvatarRemove = MsgChatAvatarRemove(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatAvatarRemove>(size)
        }
    }
}
