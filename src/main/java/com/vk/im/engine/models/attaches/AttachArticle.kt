/*
 * Holds an article attach and serializes local id, sync state as int, owner id, id, title and
 * link, in the order the private constructor reads them back.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

/**
 * An article attached to a message
 */
data class AttachArticle(
        override var localId: Int = 0,
        override var syncState: AttachSyncState = AttachSyncState.DONE,
        override var ownerId: Int = 0,
        override var id: Int = 0,
        var title: String = "",
        var link: String = ""
) : AttachWithId {

    /**
     * AttachSyncState.fromInt throws for a number no state has, and a null title or link fails the
     * !! check.
     */
    private constructor(s: Serializer) : this(s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(), s.readInt(), s.readString()!!, s.readString()!!)

    /**
     * The link serves as the attach's url, which link() also returns.
     */
    override val url: String get() = link

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(ownerId)
        s.writeInt(id)
        s.writeString(title)
        s.writeString(link)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachArticle> {
            override fun createFromSerializer(s: Serializer) = AttachArticle(s)
            override fun newArray(size: Int) = arrayOfNulls<AttachArticle>(size)
        }
    }
}
