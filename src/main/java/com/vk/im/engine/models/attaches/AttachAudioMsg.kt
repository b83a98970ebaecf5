/*
 * Holds an audio message attachment: ids, sync state, duration, waveform bytes, access key, title,
 * local file path and url. Instances are built empty, copied through copyFrom, or rebuilt from a
 * Serializer by CREATOR. That rebuild goes through the private constructor, which must read fields
 * in the order serializeTo writes them. Equality and hashing cover every field.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import java.util.Arrays

class AttachAudioMsg : AttachWithId {
    override var localId = 0
    override var syncState = AttachSyncState.DONE
    override var id = 0
    override var ownerId = 0
    var duration = 0
    /**
     * Compared and hashed by content below.
     */
    var waveForm = byteArrayOf()
    var accessKey = ""
    var title = ""
    var localFile = ""
    override var url = ""

    constructor()

    constructor(msg: AttachAudioMsg) {
        copyFrom(msg)
    }

    /**
     * Reads the ten fields in the same order serializeTo writes them, so reordering either side
     * shifts every later read; each !! turns a null array or string from the stream into a
     * NullPointerException.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        ownerId = s.readInt()
        duration = s.readInt()
        waveForm = s.readByteArray()!!
        accessKey = s.readString()!!
        title = s.readString()!!
        localFile = s.readString()!!
        url = s.readString()!!
    }

    override val summary: String
        get() = accessKey

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeInt(duration)
        s.writeByteArray(waveForm)
        s.writeString(accessKey)
        s.writeString(title)
        s.writeString(localFile)
        s.writeString(url)
    }

    /**
     * Overwrites every field from msg, assigning ints, strings and the enum directly but cloning
     * the waveform so the copy and its source never share one mutable array.
     */
    fun copyFrom(msg: AttachAudioMsg) {
        localId = msg.localId
        syncState = msg.syncState
        id = msg.id
        ownerId = msg.ownerId
        duration = msg.duration
        waveForm = msg.waveForm.clone()
        accessKey = msg.accessKey
        title = msg.title
        localFile = msg.localFile
        url = msg.url
    }

    fun copy(): AttachAudioMsg {
        return AttachAudioMsg(this)
    }

    override fun describeContents() = 0

    /**
     * Comparing javaClass rejects any other class outright; the waveform needs contentEquals
     * because == on arrays compares identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttachAudioMsg

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (ownerId != other.ownerId) return false
        if (duration != other.duration) return false
        if (!waveForm.contentEquals(other.waveForm)) return false
        if (accessKey != other.accessKey) return false
        if (title != other.title) return false
        if (localFile != other.localFile) return false
        if (url != other.url) return false

        return true
    }

    /**
     * Folds each field in with the 31 multiplier; contentHashCode matches the contentEquals used
     * in equals, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + duration
        result = 31 * result + waveForm.contentHashCode()
        result = 31 * result + accessKey.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + localFile.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachAudioMsg(localId=$localId, syncState=$syncState, id=$id, ownerId=$ownerId, duration=$duration, waveForm=${Arrays.toString(waveForm)}, localFile='$localFile')"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachAudioMsg> {
            override fun createFromSerializer(s: Serializer) = AttachAudioMsg(s)
            override fun newArray(size: Int) = arrayOfNulls<AttachAudioMsg>(size)
        }
    }

}
