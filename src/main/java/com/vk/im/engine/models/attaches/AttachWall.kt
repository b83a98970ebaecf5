/*
 * Models a wall-post attachment with mutable fields that round-trip through Serializer. The
 * private constructor reads values in the exact order serializeTo writes them. The copy
 * constructor copies each field directly. equals and hashCode cover all eight fields, while
 * toString omits text and signature.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.SourceType

class AttachWall : Attach {
    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    var postId: Int = 0
    override var ownerId: Int = 0
    var sourceType: SourceType = SourceType.UNKNOWN
    var sourceId: Int = 0
    var text: String = ""
    var signature: String = ""

    constructor()

    /**
     * Must match the serializeTo order: localId, sync code, postId, ownerId, source code,
     * sourceId, text, signature. Both strings are forced non-null with !!, so a null read throws.
     */
    private constructor(serializer: Serializer) {
        localId = serializer.readInt()
        syncState = AttachSyncState.fromInt(serializer.readInt())
        postId = serializer.readInt()
        ownerId = serializer.readInt()
        sourceType = SourceType.fromInt(serializer.readInt())
        sourceId = serializer.readInt()
        text = serializer.readString()!!
        signature = serializer.readString()!!
    }

    /**
     * Copies all eight fields one by one, the same set that serializeTo writes.
     */
    constructor(copyFrom: AttachWall) {
        localId = copyFrom.localId
        syncState = copyFrom.syncState
        postId = copyFrom.postId
        ownerId = copyFrom.ownerId
        sourceType = copyFrom.sourceType
        sourceId = copyFrom.sourceId
        text = copyFrom.text
        signature = copyFrom.signature
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(localId)
        serializer.writeInt(syncState.typeAsInt)
        serializer.writeInt(postId)
        serializer.writeInt(ownerId)
        // sourceType, like syncState, is stored as its typeAsInt code and decoded with
        // SourceType.fromInt on read.
        serializer.writeInt(sourceType.typeAsInt)
        serializer.writeInt(sourceId)
        serializer.writeString(text)
        serializer.writeString(signature)
    }

    /**
     * Built from ownerId and postId, not sourceId; for example, ownerId 10 and postId 42 end the
     * link in 10_42.
     */
    override val url: String get() {
        return "https://vk.com/wall" + ownerId + "_" + postId
    }

    /**
     * The post text serves as the summary.
     */
    override val summary: String get() = text

    override fun toString(): String {
        return "AttachWall(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", postId=" + postId +
                ", ownerId=" + ownerId +
                ", sourceType=" + sourceType +
                ", sourceId=" + sourceId +
                ')'.toString()
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as AttachWall?

        if (localId != that!!.localId) return false
        // Compares syncState and sourceType by reference and the other fields by value; hashCode
        // mixes the same eight fields in the same order.
        if (syncState !== that.syncState) return false
        if (postId != that.postId) return false
        if (ownerId != that.ownerId) return false
        if (sourceType !== that.sourceType) return false
        if (sourceId != that.sourceId) return false
        if (text != that.text) return false
        return signature == that.signature
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + postId
        result = 31 * result + ownerId
        result = 31 * result + sourceType.hashCode()
        result = 31 * result + sourceId
        result = 31 * result + text.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachWall> = object : Serializer.Creator<AttachWall> {
            override fun createFromSerializer(serializer: Serializer): AttachWall {
                return AttachWall(serializer)
            }

            override fun newArray(size: Int): Array<AttachWall?> {
                return arrayOfNulls(size)
            }
        }
    }
}
