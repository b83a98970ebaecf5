/*
 * Message subtype that carries an ImageList avatar alongside the common Msg fields. It joins Msg's
 * serialization by writing the avatar in writeExtra and reading it in readExtra, which readFrom
 * calls after the common fields.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

class MsgChatAvatarUpdate() : Msg() {
    /**
     * Starts as an empty ImageList until readFrom or the copy constructor replaces it.
     */
    var avatar = ImageList()
    private constructor(s: Serializer) : this() {
        readFrom(s)
    }

    constructor(update: MsgChatAvatarUpdate) : this() {
        copyFrom(update)
        // Common fields come from copyFrom first. The avatar then gets its own ImageList.copy()
        // instead of being shared with the source.
        avatar = update.avatar.copy()
    }

    override fun copy(): Msg {
        return MsgChatAvatarUpdate(this)
    }

    override fun writeExtra(s: Serializer) {
        super.writeExtra(s)
        s.writeStreamParcelable(avatar)
    }

    /**
     * Runs at the end of readFrom, matching writeExtra's position after the common fields. The !!
     * throws if the stream yields null.
     */
    override fun readExtra(s: Serializer) {
        super.readExtra(s)
        avatar = s.readStreamParcelable(ImageList::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgChatAvatarUpdate) return false
        if (!super.equals(other)) return false

        if (avatar != other.avatar) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + avatar.hashCode()
        return result
    }

    override fun toString(): String {
        return "MsgChatAvatarUpdate(avatar=$avatar)"
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatAvatarUpdate> {
            override fun createFromSerializer(s: Serializer): MsgChatAvatarUpdate = MsgChatAvatarUpdate(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatAvatarUpdate>(size)
        }

    }
}
