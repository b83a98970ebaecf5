/*
 * Models an attachment that points at one comment under a wall post, with the wall-post fields
 * plus commentId. Fields round-trip through Serializer, and the private constructor reads them in
 * exactly the order serializeTo writes, with commentId placed before postId. equals and hashCode
 * cover all nine fields, and toString leaves out text and signature.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.SourceType

class AttachWallReply : Attach {
    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    var commentId: Int = 0
    var postId: Int = 0
    override var ownerId: Int = 0
    var sourceType: SourceType = SourceType.UNKNOWN
    var sourceId: Int = 0
    var text: String = ""
    var signature: String = ""

    constructor()

    /**
     * Any change to the field order here must be mirrored in serializeTo, or every later value
     * lands in the wrong field. text and signature are forced non-null with !!, so a null read
     * throws.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        commentId = s.readInt()
        postId = s.readInt()
        ownerId = s.readInt()
        sourceType = SourceType.fromInt(s.readInt())
        sourceId = s.readInt()
        text = s.readString()!!
        signature = s.readString()!!
    }

    /**
     * Copies all nine fields one by one.
     */
    constructor(copyFrom: AttachWallReply) {
        localId = copyFrom.localId
        syncState = copyFrom.syncState
        commentId = copyFrom.commentId
        postId = copyFrom.postId
        ownerId = copyFrom.ownerId
        sourceType = copyFrom.sourceType
        sourceId = copyFrom.sourceId
        text = copyFrom.text
        signature = copyFrom.signature
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.typeAsInt)
        s.writeInt(commentId)
        s.writeInt(postId)
        s.writeInt(ownerId)
        s.writeInt(sourceType.typeAsInt)
        s.writeInt(sourceId)
        s.writeString(text)
        s.writeString(signature)
    }

    /**
     * Adds the comment as a reply parameter after the post part; for example, ownerId 1, postId 2
     * and commentId 3 give a path ending in 1_2 with a reply value of 3.
     */
    override val url: String get() {
        return "https://vk.com/wall" + ownerId + "_" + postId + "?reply=" + commentId
    }

    override fun toString(): String {
        return "AttachWallReply(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", commentId=" + commentId +
                ", postId=" + postId +
                ", ownerId=" + ownerId +
                ", sourceType=" + sourceType +
                ", sourceId=" + sourceId +
                ')'.toString()
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as AttachWallReply?

        if (localId != that!!.localId) return false
        // Compares syncState and sourceType by reference; hashCode folds in the same nine fields
        // in the same order.
        if (syncState !== that.syncState) return false
        if (commentId != that.commentId) return false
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
        result = 31 * result + commentId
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
        val CREATOR: Serializer.Creator<AttachWallReply> = object : Serializer.Creator<AttachWallReply> {
            // Rebuilds instances from Serializer through the private constructor; newArray returns
            // an array of nulls.
            override fun createFromSerializer(s: Serializer): AttachWallReply {
                return AttachWallReply(s)
            }

            override fun newArray(size: Int): Array<AttachWallReply?> {
                return arrayOfNulls(size)
            }
        }
    }
}
