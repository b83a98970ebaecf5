/*
 * Models an audio attachment with local bookkeeping (localId, syncState) plus remote identity and
 * track details, all mutable. serializeTo writes the ten fields in a fixed order. The private
 * serializer constructor, reached through CREATOR, reads them back in that same order. Adding a
 * field therefore means changing serializeTo, that constructor, the copy constructor, equals and
 * hashCode together. link returns url as the attachment's address.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.music.ContentRestrictionFormatter

class AttachAudio : AttachWithId {
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachAudio> {
            override fun createFromSerializer(serializer: Serializer): AttachAudio {
                return AttachAudio(serializer)
            }

            override fun newArray(size: Int): Array<AttachAudio?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The local identifier takes part in equals and hashCode, so the same track stored under two
     * local ids is not equal.
     */
    override var localId = 0

    override var syncState: AttachSyncState = AttachSyncState.DONE

    override var id = 0
    override var ownerId = 0
    var title = ""
    var artist = ""
    var durationInSeconds = 0
    override var url = ""
    var subtitle = ""
    var contentRestriction = 0

    constructor() {}

    private constructor(serializer: Serializer) {
        localId = serializer.readInt()
        // The sync state travels as an int through toInt and fromInt, so those two mappings must
        // stay inverse.
        syncState = AttachSyncState.fromInt(serializer.readInt())
        id = serializer.readInt()
        ownerId = serializer.readInt()
        // Each string that is read is asserted non-null, so a null in the stream throws here.
        title = serializer.readString()!!
        artist = serializer.readString()!!
        durationInSeconds = serializer.readInt()
        url = serializer.readString()!!
        subtitle = serializer.readString()!!
        contentRestriction = serializer.readInt()
    }

    /**
     * Copies every field, including localId and syncState, so the copy equals its source until
     * either one is changed.
     */
    constructor(audio: AttachAudio) {
        localId = audio.localId
        syncState = audio.syncState
        id = audio.id
        ownerId = audio.ownerId
        title = audio.title
        artist = audio.artist
        durationInSeconds = audio.durationInSeconds
        url = audio.url
        subtitle = audio.subtitle
        contentRestriction = audio.contentRestriction
    }

    override fun link(): String = url

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(localId)
        serializer.writeInt(syncState.toInt())
        serializer.writeInt(id)
        serializer.writeInt(ownerId)
        serializer.writeString(title)
        serializer.writeString(artist)
        serializer.writeInt(durationInSeconds)
        serializer.writeString(url)
        serializer.writeString(subtitle)
        serializer.writeInt(contentRestriction)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes instead of using is keeps a subclass instance from equalling
        // an AttachAudio.
        if (javaClass != other?.javaClass) return false
        other as AttachAudio
        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (ownerId != other.ownerId) return false
        if (title != other.title) return false
        if (artist != other.artist) return false
        if (durationInSeconds != other.durationInSeconds) return false
        if (url != other.url) return false
        if (subtitle != other.subtitle) return false
        if (contentRestriction != other.contentRestriction) return false
        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + title.hashCode()
        result = 31 * result + artist.hashCode()
        result = 31 * result + durationInSeconds
        result = 31 * result + url.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + contentRestriction
        return result
    }

    override fun toString(): String {
        // Title, artist, url and subtitle are left out of the text, and the restriction code is
        // shown through ContentRestrictionFormatter instead of as a raw number.
        return "AttachAudio(localId=$localId, syncState=$syncState, id=$id, ownerId=$ownerId, durationInSeconds=$durationInSeconds, contentRestriction=${ContentRestrictionFormatter.format(contentRestriction)})"
    }
}
