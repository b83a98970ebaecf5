/*
 * Stands in for an attachment the engine cannot represent, keeping a debug string and offering no
 * link. It starts in the DONE sync state. The copy constructor, the stream form, equals, hashCode
 * and toString all work from localId, syncState and debug.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class AttachUnsupported : Attach {
    override var ownerId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    var debug: String = ""
    override var localId: Int = 0

    constructor(debug: String) {
        this.debug = debug
    }

    constructor(unsupported: AttachUnsupported) {
        localId = unsupported.localId
        syncState = unsupported.syncState
        debug = unsupported.debug
    }

    /**
     * Private, so it is reached through CREATOR. It reads the three fields in the order
     * serializeTo writes them, and the !! makes it throw on a null debug string.
     */
    private constructor(serializer: Serializer) {
        localId = serializer.readInt()
        syncState = AttachSyncState.fromInt(serializer.readInt())
        debug = serializer.readString()!!
    }

    /**
     * Always empty, since there is no link to offer.
     */
    override val url: String
        get() = ""

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(localId)
        serializer.writeInt(syncState.toInt())
        serializer.writeString(debug)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttachUnsupported

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (debug != other.debug) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + debug.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachUnsupported(localId=$localId, syncState=$syncState, debug='$debug')"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachUnsupported> = object : Serializer.Creator<AttachUnsupported> {
            override fun createFromSerializer(serializer: Serializer): AttachUnsupported = AttachUnsupported(serializer)

            override fun newArray(size: Int): Array<AttachUnsupported?> = arrayOfNulls(size)
        }
    }
}
