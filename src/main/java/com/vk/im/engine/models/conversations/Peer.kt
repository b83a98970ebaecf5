/*
 * Identifies a conversation peer by dialog id, peer type and object id, and writes those three
 * ints to a Serializer stream. The secondary constructors fill in the missing values through
 * PeerUtils. One splits a dialog id into a type and an id, and the other combines a type and an id
 * into a dialog id. equals and hashCode use all three fields, so peers built by different
 * constructors match only if they agree on each one.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.utils.PeerUtils

class Peer(
        val dialogId: Int = 0,
        private val type: PeerType = PeerType.UNKNOWN,
        val id: Int = 0
) : Serializer.StreamParcelable {
    /**
     * Конструктор для создания модели по ее id диалога
     *
     * @param dialogId - id диалога
     */
    constructor(dialogId: Int) : this(dialogId, PeerUtils.getType(dialogId), PeerUtils.getId(dialogId))

    /**
     * Конструктор для создания модели диалога руками в коде
     *
     * @param type - тип диалога
     * @param id   - id объекта
     */
    constructor(type: PeerType, id: Int) : this(PeerUtils.getDialogId(id, type), type, id)

    /**
     * Reads dialogId, the int form of the type, and id in the same order serializeTo writes them.
     */
    private constructor(s: Serializer) : this(
            s.readInt(),
            PeerType.fromTypeAsInt(s.readInt()),
            s.readInt()
    )

    override fun serializeTo(s: Serializer) {
        s.writeInt(dialogId)
        s.writeInt(type.typeAsInt)
        s.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is Peer) {
            return false
        }
        val peer = o as Peer?
        if (dialogId != peer!!.dialogId) {
            return false
        }
        return if (type != peer.type) {
            false
        } else id == peer.id
    }

    /**
     * Combines the same three fields that equals compares, so equal peers share a hash.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + type.hashCode()
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "Peer(" +
                "dialogId=" + dialogId +
                ", type=" + type +
                ", id=" + id +
                ')'
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Peer> {
            override fun createFromSerializer(s: Serializer): Peer {
                return Peer(s)
            }

            override fun newArray(size: Int): Array<Peer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
