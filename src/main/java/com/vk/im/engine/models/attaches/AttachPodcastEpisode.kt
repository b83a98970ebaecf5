/*
 * Wraps a PodcastEpisode as an attachment whose id, ownerId and episode are fixed, while localId
 * and syncState stay mutable for local bookkeeping. CREATOR rebuilds it by reading id, ownerId,
 * localId, syncState and the episode in the order serializeTo writes them. Equality is left to
 * Any, so two instances are equal only when they are the same object.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.AttachRules
import com.vk.im.engine.models.content.PodcastEpisode

/**
 * Подкаст / эпизод подкаста
 */
class AttachPodcastEpisode(override val id: Int = 0,
                           override val ownerId: Int = 0,
                           override var localId: Int = 0,
                           override var syncState: AttachSyncState = AttachSyncState.DONE,
                           val episode: PodcastEpisode) : AttachWithId {

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachPodcastEpisode> {
            override fun createFromSerializer(s: Serializer): AttachPodcastEpisode {
                // Kotlin evaluates these arguments left to right, so the reads happen in
                // serializeTo's order and land on the matching parameters.
                return AttachPodcastEpisode(
                        s.readInt(),
                        s.readInt(),
                        s.readInt(),
                        AttachSyncState.fromInt(s.readInt()),
                        s.readStreamParcelable<PodcastEpisode>(PodcastEpisode::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<AttachPodcastEpisode?> {
                return kotlin.arrayOfNulls(size)
            }
        }
    }

    constructor(t: AttachPodcastEpisode) : this(t.id, t.ownerId, t.localId, t.syncState, t.episode)

    /**
     * Joins ownerId and id with an underscore; ownerId 3 and id 9 give a path ending in
     * podcast3_9.
     */
    override val url: String get() {
        return "https://vk.com/podcast${ownerId}_$id"
    }

    /**
     * Availability is decided entirely by AttachRules.UserInfoHelper for this attachment.
     */
    override val isAvailable: Boolean
        get() = AttachRules.UserInfoHelper.isAvailable(this)

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeStreamParcelable(episode)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, dest, flags)
    }
}
