/*
 * Holds a poll author's id, name and photo. It writes them to a Serializer stream, and CREATOR
 * reads them back in the same order.
 */
package com.vk.dto.polls

import com.vk.core.serialize.Serializer

/**
 * Who wrote a poll, as the feed's profiles and groups name them.
 */
data class Owner(val uid: Int, val name: String?, val photo: String?) : Serializer.StreamParcelableAdapter() {

    /**
     * The fields are written as id, name, photo, the order createFromSerializer reads them, so
     * both must change together.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(uid)
        s.writeString(name)
        s.writeString(photo)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Owner> {
            override fun createFromSerializer(s: Serializer): Owner = Owner(s.readInt(), s.readString(), s.readString())

            override fun newArray(size: Int): Array<Owner?> = arrayOfNulls(size)
        }
    }
}
