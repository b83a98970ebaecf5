/*
 * Holds a call attachment: ids, sync state, call state, the initiating and receiving members,
 * duration, and read and video flags. The copy constructor duplicates an instance and serializeTo
 * writes it out. CREATOR rebuilds it through readFromSerializer, which must read fields in the
 * order serializeTo writes them. equals and hashCode cover every field.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.CallState
import com.vk.im.engine.models.Member

class AttachCall : Attach {
    override var localId = 0
    override var syncState = AttachSyncState.DONE
    override var ownerId = 0
    var state = CallState.DONE
    var initiator = Member()
    var receiver = Member()
    var duration = 0
    var isRead = false
    var isVideo = false

    constructor()

    /**
     * Copies each field; initiator and receiver go through Member.copy() instead of reusing the
     * source's Member references.
     */
    constructor(call: AttachCall) {
        localId = call.localId
        syncState = call.syncState
        ownerId = call.ownerId
        state = call.state
        initiator = call.initiator.copy()
        receiver = call.receiver.copy()
        duration = call.duration
        isRead = call.isRead
        isVideo = call.isVideo
    }

    private constructor(s: Serializer) {
        readFromSerializer(s)
    }

    /**
     * Mirrors serializeTo step by step; the two members are nested stream parcelables read with
     * Member's class loader.
     */
    private fun readFromSerializer(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        ownerId = s.readInt()
        // state is stored as its id; if CallState.fromInt returns null for that id, the !! throws
        // NullPointerException.
        state = CallState.fromInt(s.readInt())!!
        initiator = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
        receiver = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
        duration = s.readInt()
        isRead = s.readBoolean()
        isVideo = s.readBoolean()
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(ownerId)
        s.writeInt(state.id)
        s.writeStreamParcelable(initiator)
        s.writeStreamParcelable(receiver)
        s.writeInt(duration)
        s.writeBoolean(isRead)
        s.writeBoolean(isVideo)
    }

    override fun describeContents() = 0

    override val summary: String
        get() = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An is-check is enough here because AttachCall is final by Kotlin default, so other can
        // never be a subclass.
        if (other !is AttachCall) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (ownerId != other.ownerId) return false
        if (state != other.state) return false
        if (initiator != other.initiator) return false
        if (receiver != other.receiver) return false
        if (duration != other.duration) return false
        if (isRead != other.isRead) return false
        if (isVideo != other.isVideo) return false

        return true
    }

    /**
     * Booleans add 1 or 0 at their step, and isVideo comes last, so two calls differing only in
     * isVideo hash exactly 1 apart (31 * r + 1 versus 31 * r + 0).
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + ownerId
        result = 31 * result + state.hashCode()
        result = 31 * result + initiator.hashCode()
        result = 31 * result + receiver.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + if (isRead) 1 else 0
        result = 31 * result + if (isVideo) 1 else 0
        return result
    }

    override fun toString(): String {
        return "AttachCall(localId=$localId, syncState=$syncState, ownerId=$ownerId, state=$state, initiator=$initiator, receiver=$receiver, duration=$duration)"
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachCall> = object : Serializer.Creator<AttachCall> {
            override fun createFromSerializer(s: Serializer): AttachCall {
                return AttachCall(s)
            }

            override fun newArray(size: Int): Array<AttachCall?> {
                return arrayOfNulls(size)
            }
        }
    }
}
