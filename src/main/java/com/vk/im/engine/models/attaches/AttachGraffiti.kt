/*
 * Models a graffiti attachment with server images, locally held images and a text, identified by
 * id and ownerId. The copy constructor and copy() both go through copyFrom. A new field must
 * therefore be added there, in serializeTo and the Serializer constructor in matching order, and
 * in equals and hashCode. url and toImageList read only the server imageList, while
 * getFirstLocalImage reads the local one. Whether the attachment is syncable is left to
 * AttachRules.UserInfoHelper.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.AttachRules
import com.vk.im.engine.utils.CollectionUtils

class AttachGraffiti : AttachWithId, AttachSyncable {

    override var localId: Int = 0
    override var syncState = AttachSyncState.DONE
    override var id: Int = 0
    override var ownerId: Int = 0
    var text: String = ""
    var imageList: List<Image> = ArrayList()
    var localImageList: List<Image> = ArrayList()

    /**
     * Assigns the same values the property initializers already give; syncState stays DONE and
     * both lists start empty.
     */
    constructor() {
        this.localId = 0
        this.id = 0
        ownerId = 0
        text = ""
    }

    constructor(graffiti: AttachGraffiti) {
        copyFrom(graffiti)
    }

    //////////////////////////////////////////////////////////////////
    // Serialization
    //////////////////////////////////////////////////////////////////

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, parcel, flags)
    }

    /**
     * Read order must mirror serializeTo: localId, syncState, id, ownerId, imageList,
     * localImageList, then text. A null list or string throws at the !! operator.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        ownerId = s.readInt()
        imageList = s.readArrayList(Image.CREATOR)!!
        localImageList = s.readArrayList(Image.CREATOR)!!
        text = s.readString()!!
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeList(imageList)
        s.writeList(localImageList)
        s.writeString(text)
    }

    /**
     * Overwrites every field of this instance. Both lists are copied into new ArrayLists, while
     * the Image elements and the text are shared.
     */
    fun copyFrom(graffiti: AttachGraffiti) {
        localId = graffiti.localId
        syncState = graffiti.syncState
        id = graffiti.id
        ownerId = graffiti.ownerId
        imageList = ArrayList(graffiti.imageList)
        localImageList = ArrayList(graffiti.localImageList)
        text = graffiti.text
    }

    /**
     * Falls back to an empty string when there is no first image or when that image's url is null.
     */
    override val url: String
        get() {
            val image = CollectionUtils.firstOrNull(imageList)
            return image?.url ?: ""
        }

    override fun describeContents(): Int {
        return 0
    }

    fun copy(): AttachGraffiti {
        return AttachGraffiti(this)
    }

    fun getFirstLocalImage(): Image? {
        return CollectionUtils.firstOrNull(localImageList)
    }

    fun toImageList(): ImageList {
        return ImageList(imageList)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val graffiti = other as AttachGraffiti?

        if (localId != graffiti!!.localId) return false
        if (syncState !== graffiti.syncState) return false
        if (id != graffiti.id) return false
        if (ownerId != graffiti.ownerId) return false
        if (imageList != graffiti.imageList) return false
        if (localImageList != graffiti.localImageList) return false
        return text == graffiti.text

    }

    /**
     * Mixes the same seven fields that equals compares, so equal graffiti always give equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + imageList.hashCode()
        result = 31 * result + localImageList.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    /**
     * imageList and text are not printed, so two unequal objects can produce the same text.
     */
    override fun toString(): String {
        return "AttachGraffiti(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", id=" + id +
                ", ownerId=" + ownerId +
                ", localImageList=" + localImageList +
                ")"
    }

    /**
     * The helper is called on every read, so the result follows the current field values.
     */
    override val isSyncable: Boolean
        get() = AttachRules.UserInfoHelper.isSyncable(this)

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachGraffiti> = object : Serializer.Creator<AttachGraffiti> {
            override fun createFromSerializer(s: Serializer): AttachGraffiti {
                return AttachGraffiti(s)
            }

            override fun newArray(size: Int): Array<AttachGraffiti?> {
                return arrayOfNulls(size)
            }
        }
    }
}
