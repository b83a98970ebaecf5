/*
 * Models a map location attachment with coordinates and descriptive text, stored through
 * Serializer in a fixed field order. The private Serializer constructor must read localId,
 * syncState, latitude, longitude, title, address and provider in the same order that serializeTo
 * writes them. CREATOR is the entry point that calls that constructor.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class AttachMap : Attach {
    override var localId = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    /**
     * ownerId is always 0 and url always empty; neither is stored.
     */
    override val ownerId = 0

    override val url: String
        get() = ""
    var latitude = 0.0
    var longitude = 0.0
    var title = ""
    var address = ""
    var provider = ""

    constructor() {}
    /**
     * The !! calls throw if any of the three strings was stored as null.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        latitude = s.readDouble()
        longitude = s.readDouble()
        title = s.readString()!!
        address = s.readString()!!
        provider = s.readString()!!
    }

    /**
     * Copies all seven stored fields; each is a primitive or an immutable String, so the copy
     * shares nothing mutable.
     */
    constructor(l: AttachMap) {
        localId = l.localId
        syncState = l.syncState
        latitude = l.latitude
        longitude = l.longitude
        title = l.title
        address = l.address
        provider = l.provider
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.typeAsInt)
        s.writeDouble(latitude)
        s.writeDouble(longitude)
        s.writeString(title)
        s.writeString(address)
        s.writeString(provider)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val attachMap = o as AttachMap
        if (localId != attachMap.localId) return false
        if (syncState != attachMap.syncState) return false
        if (latitude != attachMap.latitude) return false
        if (longitude != attachMap.longitude) return false
        if (if (title != null) title != attachMap.title else attachMap.title != null) return false
        if (if (address != null) address != attachMap.address else attachMap.address != null) return false
        return if (provider != null) provider == attachMap.provider else attachMap.provider == null
    }

    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        result = localId
        result = 31 * result + syncState.hashCode()
        // Folds each double's 64 raw bits into an Int by XORing the high half into the low half,
        // as Double.hashCode does. A latitude of 0.0 has all bits zero and so adds nothing beyond
        // the multiply.
        temp = java.lang.Double.doubleToLongBits(latitude)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        temp = java.lang.Double.doubleToLongBits(longitude)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        result = 31 * result + if (title != null) title.hashCode() else 0
        result = 31 * result + if (address != null) address.hashCode() else 0
        result = 31 * result + if (provider != null) provider.hashCode() else 0
        return result
    }

    /**
     * Prints only localId and syncState; coordinates and text are left out.
     */
    override fun toString(): String {
        return "AttachMap(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ")"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachMap> = object : Serializer.Creator<AttachMap> {
            override fun createFromSerializer(s: Serializer): AttachMap {
                return AttachMap(s)
            }

            override fun newArray(size: Int): Array<AttachMap?> {
                return arrayOfNulls(size)
            }
        }
    }
}
