/*
 * Holds a simple gift attachment made of a local id, a sync state, a remote id and an image list,
 * with a fixed url and an owner id that is always 0. New copies come from the copy constructor.
 * Equality and hashing cover the four mutable fields. The private Serializer constructor must read
 * back exactly what serializeTo writes, in the same order, and CREATOR is the factory that
 * rebuilds an instance from a Serializer.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image

class AttachGiftSimple : Attach {

    override var localId: Int = 0
    override val ownerId: Int = 0
    override var syncState = AttachSyncState.DONE
    var remoteId: Int
    var imageList: List<Image> = ArrayList()

    /**
     * remoteId has no initializer, so this block gives it a value before any constructor body
     * runs.
     */
    init {
        localId = 0
        remoteId = 0
    }

    constructor() {}

    constructor(simple: AttachGiftSimple) {
        localId = simple.localId
        syncState = simple.syncState
        remoteId = simple.remoteId
        // A new ArrayList is built so the copy has its own list object; the Image elements inside
        // it are still shared.
        imageList = ArrayList(simple.imageList)
    }

    override val url: String
        get() = "https://social.example"

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Comparing javaClass makes an instance of any subclass unequal to an instance of this
        // class.
        if (o == null || javaClass != o.javaClass) return false

        val simple = o as AttachGiftSimple?

        if (localId != simple!!.localId) return false
        if (syncState !== simple.syncState) return false
        if (remoteId != simple.remoteId) return false
        return imageList == simple.imageList

    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + remoteId
        result = 31 * result + imageList.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachGiftSimple(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", id=" + remoteId +
                ", imageList=" + imageList +
                ")"
    }

    /////////////////////////////////////////////////////////////////////////
    ////  Serialisation
    ///////////////////////////////////////////////////////////////////////

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, dest, flags)
    }

    /**
     * Fields must be read in the order serializeTo writes them: localId, syncState as an int,
     * remoteId, then the image list. A null list from readArrayList throws at the !! operator.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        remoteId = s.readInt()
        imageList = s.readArrayList(Image.CREATOR)!!
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(remoteId)
        s.writeList(imageList)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachGiftSimple> = object : Serializer.Creator<AttachGiftSimple> {
            override fun createFromSerializer(s: Serializer): AttachGiftSimple {
                return AttachGiftSimple(s)
            }

            override fun newArray(size: Int): Array<AttachGiftSimple?> {
                return arrayOfNulls(size)
            }
        }
    }
}
