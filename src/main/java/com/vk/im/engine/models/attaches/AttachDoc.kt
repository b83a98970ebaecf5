package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

/**
 * A document attached to a message
 */
class AttachDoc : Attach, AttachWithId {
    override var localId = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE

    /**
     * Still to be uploaded (or failed to be): not on the server yet.
     */
    fun isPending(): Boolean = syncState != AttachSyncState.DONE
    override var ownerId = 0
    override var id = 0
    var title = ""
    var extension = ""
    var size = 0L
    override var url = ""
    var previewUrl = ""
    var date = 0L

    /**
     * The file on the device that is uploaded, while the doc is not on the server yet
     */
    var localFileUri = ""

    /**
     * The kind of document, as the server numbers them (4 is an image)
     */
    var type = 0

    val isPreviewable: Boolean
        get() = previewUrl.isNotEmpty()

    val isPhoto: Boolean
        get() = type == TYPE_IMAGE

    override val summary: String get() = title

    constructor()

    fun copy(): AttachDoc = Serializer.unmarshall(Serializer.marshall(this), javaClass.classLoader) as AttachDoc

    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        ownerId = s.readInt()
        id = s.readInt()
        title = s.readString()!!
        extension = s.readString()!!
        size = s.readLong()
        url = s.readString()!!
        previewUrl = s.readString()!!
        date = s.readLong()
        type = s.readInt()
        localFileUri = s.readString()!!
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.typeAsInt)
        s.writeInt(ownerId)
        s.writeInt(id)
        s.writeString(title)
        s.writeString(extension)
        s.writeLong(size)
        s.writeString(url)
        s.writeString(previewUrl)
        s.writeLong(date)
        s.writeInt(type)
        s.writeString(localFileUri)
    }

    override fun equals(other: Any?) = other is AttachDoc && localId == other.localId && id == other.id &&
            ownerId == other.ownerId && syncState == other.syncState

    override fun hashCode() = 31 * (31 * localId + id) + ownerId

    companion object {
        const val TYPE_IMAGE = 4

        @JvmField
        val CREATOR = object : Serializer.Creator<AttachDoc> {
            override fun createFromSerializer(s: Serializer) = AttachDoc(s)
            override fun newArray(size: Int) = arrayOfNulls<AttachDoc>(size)
        }
    }
}
