/*
 * Models a sticker-product gift as a local id, a sync state, a product id and an image list, with
 * a fixed url and an owner id that stays 0. The copy constructor duplicates an instance with its
 * own list, and equals and hashCode use the same four fields. serializeTo and the private
 * Serializer constructor must agree on field order, and CREATOR is the factory the Serializer uses
 * to rebuild an instance.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image

class AttachGiftStickersProduct : Attach {

    override var localId: Int = 0
    override var syncState = AttachSyncState.DONE
    var stickersProductId: Int = 0
    override val ownerId: Int = 0
    var imageList: List<Image> = ArrayList()

    override val url: String
        get() = "https://social.example"

    constructor() {}

    constructor(product: AttachGiftStickersProduct) {
        localId = product.localId
        syncState = product.syncState
        stickersProductId = product.stickersProductId
        // The list is copied into a new ArrayList, so the two objects do not share a list object,
        // though they share the Image elements.
        imageList = ArrayList(product.imageList)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as AttachGiftStickersProduct?

        if (localId != that!!.localId) return false
        if (syncState !== that.syncState) return false
        if (stickersProductId != that.stickersProductId) return false
        // Lists compare element by element, so two products whose separate list objects hold equal
        // images are still equal.
        if (imageList != that.imageList) return false

        return true
    }

    /**
     * Combines the same fields that equals checks, multiplying by 31 at each step, so equal
     * objects always give equal hashes.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + stickersProductId
        result = 31 * result + imageList.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachGiftStickersProduct(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", stickersProductId=" + stickersProductId +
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
     * Read order mirrors serializeTo: localId, syncState as an int, stickersProductId, then
     * imageList. Reading out of order would shift every later field, and a null list throws at the
     * !! operator.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        stickersProductId = s.readInt()
        imageList = s.readArrayList(Image.CREATOR)!!
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(stickersProductId)
        s.writeList(imageList)
    }


    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachGiftStickersProduct> = object : Serializer.Creator<AttachGiftStickersProduct> {
            override fun createFromSerializer(s: Serializer): AttachGiftStickersProduct {
                return AttachGiftStickersProduct(s)
            }

            override fun newArray(size: Int): Array<AttachGiftStickersProduct?> {
                return arrayOfNulls(size)
            }
        }
    }
}
