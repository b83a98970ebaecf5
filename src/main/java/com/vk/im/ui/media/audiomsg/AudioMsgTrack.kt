/*
 * Holds one audio message's identity (ids and file URIs) and length, plus mutable playback state:
 * loading, playing and a progress fraction. Tracks are built from an attachment, from explicit
 * values, from another track, or from a Serializer stream. The stream constructor and serializeTo
 * must agree field for field. Equality and hashing use only the identity fields, so a track's hash
 * stays the same while its playback state changes.
 */
package com.vk.im.ui.media.audiomsg

import android.support.annotation.FloatRange
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.AttachAudioMsg

/**
 * The no-argument primary constructor leaves zero ids, empty URIs, zero duration and an idle
 * playback state; every secondary constructor delegates to it before assigning fields.
 */
class AudioMsgTrack() : Serializer.StreamParcelableAdapter() {

    var localId: Int = 0
        private set
    var vkId: Int = 0
        private set
    var ownerId: Int = 0
        private set
    var localFileUri: String = ""
        private set
    var remoteFileUri: String = ""
        private set
    /**
     * Only serialization, copying, toString and getPlayedDuration use this field.
     */
    private var duration: Int = 0
    var isLoading: Boolean = false
    var isPlaying: Boolean = false
    /**
     * The annotation only documents the 0 to 1 range; the setter does not clamp, so callers must
     * keep values in range.
     */
    @FloatRange(from = 0.0, to = 1.0) var playProgress: Float = 0f

    constructor(localId: Int, vkId: Int, ownerId: Int, localFileUri: String, remoteFileUri: String, duration: Int) : this() {
        this.localId = localId
        this.vkId = vkId
        this.ownerId = ownerId
        this.localFileUri = localFileUri
        this.remoteFileUri = remoteFileUri
        this.duration = duration
        this.isLoading = false
        this.isPlaying = false
        this.playProgress = 0f
    }

    constructor(localId: Int, vkId: Int, ownerId: Int, localFileUri: String, remoteFileUri: String, duration: Int, isLoading: Boolean, isPlaying: Boolean, playProgress: Float) : this() {
        this.localId = localId
        this.vkId = vkId
        this.ownerId = ownerId
        this.localFileUri = localFileUri
        this.remoteFileUri = remoteFileUri
        this.duration = duration
        this.isLoading = isLoading
        this.isPlaying = isPlaying
        this.playProgress = playProgress
    }

    /**
     * Reads fields in the same order serializeTo writes them; changing the order on either side
     * misreads every field after the change.
     */
    constructor(s: Serializer) : this() {
        localId = s.readInt()
        vkId = s.readInt()
        ownerId = s.readInt()
        // A null string in the stream throws here, so the whole read fails rather than yielding a
        // null URI.
        localFileUri = s.readString()!!
        remoteFileUri = s.readString()!!
        duration = s.readInt()
        isLoading = s.readBoolean()
        isPlaying = s.readBoolean()
        playProgress = s.readFloat()
    }

    /**
     * Takes the identity, file and length fields from the attachment and starts the track idle
     * with zero progress.
     */
    constructor(msg: AttachAudioMsg) : this() {
        localId = msg.localId
        vkId = msg.id
        ownerId = msg.ownerId
        localFileUri = msg.localFile
        remoteFileUri = msg.url
        duration = msg.duration
        isLoading = false
        isPlaying = false
        playProgress = 0f
    }

    constructor(track: AudioMsgTrack) : this() {
        copyFrom(track)
    }

    /**
     * Overwrites all nine fields, including playback state, unlike equals, which compares only
     * five.
     */
    fun copyFrom(track: AudioMsgTrack) {
        localId = track.localId
        vkId = track.vkId
        ownerId = track.ownerId
        localFileUri = track.localFileUri
        remoteFileUri = track.remoteFileUri
        duration = track.duration
        isLoading = track.isLoading
        isPlaying = track.isPlaying
        playProgress = track.playProgress
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(vkId)
        s.writeInt(ownerId)
        s.writeString(localFileUri)
        s.writeString(remoteFileUri)
        s.writeInt(duration)
        s.writeBoolean(isLoading)
        s.writeBoolean(isPlaying)
        s.writeFloat(playProgress)
    }

    /**
     * Duration and playback state are ignored, so two tracks that differ only in progress or
     * isPlaying are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AudioMsgTrack) {
            return false
        }
        if (localId != other.localId) {
            return false
        }
        if (vkId != other.vkId) {
            return false
        }
        if (ownerId != other.ownerId) {
            return false
        }
        if (localFileUri != other.localFileUri) {
            return false
        }
        return remoteFileUri == other.remoteFileUri
    }

    /**
     * Combines the same five fields as equals with the multiply-by-31 scheme; adding a field to
     * one without the other breaks hashed collections.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + vkId
        result = 31 * result + ownerId
        result = 31 * result + localFileUri.hashCode()
        result = 31 * result + remoteFileUri.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudioMsgTrack(localId=$localId, vkId=$vkId, ownerId=$ownerId, localFileUri='$localFileUri', remoteFileUri='$remoteFileUri', duration=$duration, isLoading=$isLoading, isPlaying=$isPlaying, playProgress=$playProgress)"
    }

    /**
     * Example: duration 30 with progress 0.55 gives 16.5, which toInt truncates to 16.
     */
    fun getPlayedDuration(): Int {
        return (duration * playProgress).toInt()
    }

    /**
     * Produces a separate instance through the copy constructor, so changing its playback state
     * leaves this track unchanged.
     */
    fun copy(): AudioMsgTrack {
        return AudioMsgTrack(this)
    }

    companion object {
        /**
         * JvmField exposes CREATOR to Java callers as a static field instead of through the
         * companion object.
         */
        @JvmField
        val CREATOR: Serializer.Creator<AudioMsgTrack> = object : Serializer.Creator<AudioMsgTrack> {
            override fun createFromSerializer(s: Serializer): AudioMsgTrack {
                return AudioMsgTrack(s)
            }

            override fun newArray(size: Int): Array<AudioMsgTrack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
