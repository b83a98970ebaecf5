/*
 * Wraps a Poll as an attachment with a local id, sync state and owner; by default it starts as
 * UPLOAD_REQUIRED rather than DONE. As a data class it still gets a generated copy and componentN
 * functions. The explicit equals, hashCode and toString below replace the generated ones. The
 * Serializer constructor reads localId, syncState, ownerId and the poll in the order serializeTo
 * writes them.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.dto.polls.Poll

/**
 * Опрос
 */
data class AttachPoll(override var localId: Int = 0,
                      override var syncState: AttachSyncState = AttachSyncState.UPLOAD_REQUIRED,
                      override val ownerId: Int = 0,
                      val poll: Poll) : Attach {

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachPoll> {
            override fun createFromSerializer(s: Serializer): AttachPoll {
                return AttachPoll(s)
            }

            override fun newArray(size: Int): Array<AttachPoll?> {
                return kotlin.arrayOfNulls(size)
            }
        }
    }

    constructor(a: AttachPoll) : this(a.localId, a.syncState, a.ownerId, a.poll)

    /**
     * The arguments are evaluated left to right, which keeps the reads in step with serializeTo; a
     * null poll in the stream throws through !!.
     */
    private constructor(s: Serializer) : this(
            s.readInt(),
            AttachSyncState.fromInt(s.readInt()),
            s.readInt(),
            s.readStreamParcelable<Poll>(Poll::class.java.classLoader)!!)

    /**
     * Polls expose no link here, so url is always empty.
     */
    override val url: String get() {
        return ""
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(ownerId)
        s.writeStreamParcelable(poll)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the four constructor properties, the poll through Poll's own equals; hashCode mixes
     * the same four.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AttachPoll) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (ownerId != other.ownerId) return false
        if (poll != other.poll) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + ownerId
        result = 31 * result + poll.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachPoll(localId=$localId, syncState=$syncState, ownerId=$ownerId, poll=$poll)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, dest, flags)
    }
}
