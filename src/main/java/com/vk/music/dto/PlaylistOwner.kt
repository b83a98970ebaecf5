/*
 * Describes a playlist owner built from a user profile, a group or a stream. It has a display
 * name, an optional genitive name and photo URL, and a sort weight. serializeTo and the Serializer
 * constructor keep the same field order for the stream.
 */
package com.vk.music.dto

import com.vk.core.serialize.Serializer
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group

class PlaylistOwner(val id: Int, val name: String, val genitiveName: String? = null, val photoUrl: String? = null, val sortWeight: Int = 100) : Serializer.StreamParcelableAdapter() {

    /**
     * Sort weight is 1 for a visible profile and 0 for a hidden one, while the other constructors
     * default to 100.
     */
    constructor(profile: UserProfile) : this(profile.uid, profile.firstName, profile.extra.getString("first_name_gen"), profile.photo, if (!profile.isHidden) 1 else 0)

    /**
     * Group ids are negated, so group 42 becomes owner -42. The genitive name and photo stay null,
     * and the weight is 100.
     */
    constructor(group: Group) : this(-group.id, group.name)

    /**
     * Read order matches serializeTo. A null name read back becomes "".
     */
    constructor(serializer: Serializer) : this(serializer.readInt(), serializer.readString() ?: "", serializer.readString(), serializer.readString(), serializer.readInt()) {
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(this.id)
        serializer.writeString(this.name)
        serializer.writeString(this.genitiveName)
        serializer.writeString(this.photoUrl)
        serializer.writeInt(this.sortWeight)
    }

    companion object {

        @JvmField
        final val CREATOR: Serializer.Creator<PlaylistOwner> = object : Serializer.Creator<PlaylistOwner> {
            override fun createFromSerializer(serializer: Serializer): PlaylistOwner {
                return PlaylistOwner(serializer)
            }

            override fun newArray(size: Int): Array<PlaylistOwner?> {
                return arrayOfNulls<PlaylistOwner>(size)
            }
        }
    }
}

/** The owner's name as "whose" (its genitive form where known); empty without an owner. */
fun PlaylistOwner?.resolveOwnerNameGen(): String = this?.genitiveName ?: this?.name.orEmpty()
