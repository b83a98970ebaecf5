/*
 * Models a music playlist attachment: identity (ownerId and id), display text, type, track count
 * and a cover ImageList, plus the local sync bookkeeping from Attach. Data leaves through
 * serializeTo and comes back through CREATOR and the private Serializer constructor, which must
 * read the fields in the same order. The images field is private and is reached only through
 * getImages, which hands out a new ImageList built from it. The copy constructor, by contrast,
 * passes the same ImageList instance on to the new object.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

/**
 * Плейлист
 */
class AttachPlaylist : Attach, AttachSyncable {
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachPlaylist> {
            override fun createFromSerializer(s: Serializer): AttachPlaylist {
                return AttachPlaylist(s)
            }

            override fun newArray(size: Int): Array<AttachPlaylist?> {
                return kotlin.arrayOfNulls(size)
            }
        }
    }

    override var localId = 0
    override var syncState = AttachSyncState.DONE
    override var ownerId = 0
    var id: Int = 0
    var title: String = ""
    var artist: String = ""
    var type = 0
    var count = 0
    /**
     * Kept private so callers can neither replace the held list nor reach it directly; see
     * getImages.
     */
    private var images = ImageList()
    var description = ""

    constructor()

    /**
     * Full-value constructor; localId stays 0, and syncState is set to DONE explicitly, matching
     * the field default.
     */
    constructor(
            ownerId: Int,
            id: Int,
            title: String,
            artist: String,
            type: Int,
            count: Int,
            images: ImageList,
            description: String
    ) {
        this.ownerId = ownerId
        this.id = id
        this.syncState = AttachSyncState.DONE
        this.title = title
        this.artist = artist
        this.type = type
        this.count = count
        this.images = images
        this.description = description
    }

    /**
     * Copies every field; images is assigned by reference, so the copy and the source share one
     * ImageList object.
     */
    constructor(p: AttachPlaylist) {
        localId = p.localId
        syncState = p.syncState
        id = p.id
        ownerId = p.ownerId
        title = p.title
        artist = p.artist
        type = p.type
        count = p.count
        images = p.images
        description = p.description
    }

    /**
     * The field order must mirror serializeTo: localId, syncState, id, ownerId, title, artist,
     * type, count, images, description. The image list is read as a stream parcelable with
     * ImageList's class loader. Any null string or list read here throws through !!.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        ownerId = s.readInt()
        title = s.readString()!!
        artist = s.readString()!!
        type = s.readInt()
        count = s.readInt()
        images = s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!
        description = s.readString()!!
    }

    /**
     * Puts ownerId into both the path and the query and joins it to id with an underscore; for
     * ownerId 5 and id 7 the tail reads audios5?z=audio_playlist5_7.
     */
    override val url: String get() {
        return "https://vk.com/audios$ownerId?z=audio_playlist${ownerId}_$id"
    }

    /**
     * Returns a new ImageList built from the private field, never the field itself.
     */
    fun getImages() = ImageList(images)

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(title)
        s.writeString(artist)
        s.writeInt(type)
        s.writeInt(count)
        s.writeStreamParcelable(images)
        s.writeString(description)
    }

    /**
     * Compares every stored field, images included through ImageList's equals; hashCode below
     * mixes the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachPlaylist) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (ownerId != other.ownerId) return false
        if (title != other.title) return false
        if (artist != other.artist) return false
        if (type != other.type) return false
        if (count != other.count) return false
        if (images != other.images) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + title.hashCode()
        result = 31 * result + artist.hashCode()
        result = 31 * result + type
        result = 31 * result + count
        result = 31 * result + images.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    /**
     * Leaves title, artist, images and description out of the text.
     */
    override fun toString(): String {
        return "AttachPlaylist(localId=$localId, syncState=$syncState, id=$id, ownerId=$ownerId, type=$type, count=$count)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
