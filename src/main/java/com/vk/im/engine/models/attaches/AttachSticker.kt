/*
 * Ties a Sticker to a product id and carries a referrer string with it, plus the Attach sync
 * fields. Serialization writes localId, syncState, id, productId, the sticker and the referrer,
 * and the private constructor reads them back in that order. The copy constructor copies ownerId,
 * but ownerId is not serialized and is not part of equals or hashCode. As a result, a deserialized
 * sticker always has ownerId 0.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.ReferrerProvider
import com.vk.im.engine.models.Sticker

/**
 * Прикрепленный стикер
 */
class AttachSticker : Attach, AttachSyncable {
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachSticker> {
            override fun createFromSerializer(s: Serializer): AttachSticker {
                return AttachSticker(s)
            }

            override fun newArray(size: Int): Array<AttachSticker?> {
                return kotlin.arrayOfNulls(size)
            }
        }
    }

    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    override var ownerId: Int = 0
    var id: Int = 0
    var productId: Int = 0
    var sticker: Sticker = Sticker()
    /**
     * The initializer runs in every constructor before its body, so each instance asks
     * ReferrerProvider.Default once, even when the body then overwrites the value.
     */
    var referrer: String = ReferrerProvider.Default.referrer()

    constructor()

    /**
     * Leaves localId and ownerId at 0 and syncState at DONE.
     */
    constructor(id: Int, productId: Int, sticker: Sticker, referrer: String) {
        this.id = id
        this.productId = productId
        this.sticker = sticker
        this.referrer = referrer
    }

    /**
     * Takes sticker.copy() instead of the source's reference; the other fields are plain values or
     * immutable strings.
     */
    constructor(s: AttachSticker) {
        localId = s.localId
        syncState = s.syncState
        ownerId = s.ownerId
        id = s.id
        productId = s.productId
        sticker = s.sticker.copy()
        referrer = s.referrer
    }

    /**
     * Reads in serializeTo's order; ownerId is absent from the stream and stays 0.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        productId = s.readInt()
        sticker = s.readStreamParcelable<Sticker>(Sticker::class.java.classLoader)!!
        referrer = s.readString()!!
    }

    override val url: String get() {
        return ""
    }

    /**
     * Returns whatever sticker.images yields, with no new ImageList made here.
     */
    fun getImages(): ImageList = sticker.images

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(productId)
        s.writeStreamParcelable(sticker)
        s.writeString(referrer)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachSticker) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (productId != other.productId) return false
        if (sticker != other.sticker) return false
        if (referrer != other.referrer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + productId
        result = 31 * result + sticker.hashCode()
        result = 31 * result + referrer.hashCode()
        return result
    }

    /**
     * Includes every field that equals compares.
     */
    override fun toString(): String {
        return "AttachSticker(localId=$localId, syncState=$syncState, id=$id, productId=$productId, sticker=$sticker, referrer='$referrer')"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, dest, flags)
    }


}
