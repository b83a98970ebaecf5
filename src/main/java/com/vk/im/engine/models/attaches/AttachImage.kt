/*
 * Models a photo attachment with an album, a date, an access key, a track code and two image
 * lists, one from the server and one held locally. Copying goes through copyFrom, and
 * serialization writes and reads ten fields in one fixed order. equals and hashCode cover all of
 * those same fields. Readers get an image list from toImageList, which prefers server images and
 * falls back to local ones, while url is built from ownerId and id alone.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.AttachRules
import com.vk.im.engine.utils.CollectionUtils

class AttachImage : AttachWithId, AttachSyncable {

    override var localId: Int = 0
    override var syncState = AttachSyncState.DONE
    override var id: Int
    var albumId: Int
    override var ownerId: Int
    var date: Long
    var imageList: List<Image> = ArrayList()
    var localImageList: List<Image> = ArrayList()
    var accessKey: String
    var trackCode: String

    /**
     * id, albumId, ownerId, date, accessKey and trackCode are declared without initializers, so
     * this block gives them values before any constructor body runs.
     */
    init {
        localId = 0
        id = 0
        albumId = 0
        ownerId = 0
        date = 0L
        accessKey = ""
        trackCode = ""
    }

    constructor() {}

    constructor(image: AttachImage) {
        copyFrom(image)
    }

    //////////////////////////////////////////////////////////////////
    // Serialization
    //////////////////////////////////////////////////////////////////

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, parcel, flags)
    }

    /**
     * Field order must match serializeTo exactly, including date read as a long between ownerId
     * and the lists. Reading out of order shifts every later field, and a null list or string
     * throws at the !! operator.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        albumId = s.readInt()
        ownerId = s.readInt()
        date = s.readLong()
        imageList = s.readArrayList(Image.CREATOR)!!
        localImageList = s.readArrayList(Image.CREATOR)!!
        accessKey = s.readString()!!
        trackCode = s.readString()!!
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(albumId)
        s.writeInt(ownerId)
        s.writeLong(date)
        s.writeList(imageList)
        s.writeList(localImageList)
        s.writeString(accessKey)
        s.writeString(trackCode)
    }

    /**
     * Replaces every field of this instance. The lists become new ArrayLists, but the Image
     * elements are shared with the source.
     */
    fun copyFrom(image: AttachImage) {
        localId = image.localId
        syncState = image.syncState
        id = image.id
        albumId = image.albumId
        ownerId = image.ownerId
        date = image.date
        imageList = ArrayList(image.imageList)
        localImageList = ArrayList(image.localImageList)
        accessKey = image.accessKey
        trackCode = image.trackCode
    }

    /**
     * Example: ownerId 5 and id 7 give a url ending in photo5_7. A negative ownerId keeps
     * its minus sign, as in photo-5_7.
     */
    override val url: String
        get() = "https://social.example/photo" + ownerId + '_'.toString() + id

    override fun describeContents(): Int {
        return 0
    }

    fun copy(): AttachImage {
        return AttachImage(this)
    }

    /**
     * Depends only on the local list; server images do not affect the result.
     */
    fun hasLocalImages(): Boolean {
        return !localImageList.isEmpty()
    }

    fun getFirstLocalImage(): Image? {
        return CollectionUtils.firstOrNull(localImageList)
    }

    fun getFirstImage(): Image? {
        return CollectionUtils.firstOrNull(imageList)
    }

    /**
     * Example: with imageList empty and two local images, the result wraps those two local images.
     * If both lists are empty, it wraps the empty localImageList.
     */
    fun toImageList(): ImageList {
        if (imageList.isNotEmpty()) {
            return ImageList(imageList)
        } else {
            return ImageList(localImageList)
        }
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Uses an is-check rather than a class comparison, so an instance of a subclass of
        // AttachImage can compare equal here.
        if (o !is AttachImage) return false

        val that = o as AttachImage?

        if (localId != that!!.localId) return false
        if (syncState !== that.syncState) return false
        if (id != that.id) return false
        if (albumId != that.albumId) return false
        if (ownerId != that.ownerId) return false
        if (date != that.date) return false
        if (imageList != that.imageList) return false
        if (localImageList != that.localImageList) return false
        if (accessKey != that.accessKey) return false
        return trackCode == that.trackCode

    }

    /**
     * Uses the same ten fields as equals; date, a Long, contributes through its own hashCode.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + albumId
        result = 31 * result + ownerId
        result = 31 * result + date.hashCode()
        result = 31 * result + imageList.hashCode()
        result = 31 * result + localImageList.hashCode()
        result = 31 * result + accessKey.hashCode()
        result = 31 * result + trackCode.hashCode()
        return result
    }

    /**
     * imageList, accessKey and trackCode are left out of the text.
     */
    override fun toString(): String {
        return "AttachImage(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", id=" + id +
                ", albumId=" + albumId +
                ", ownerId=" + ownerId +
                ", date=" + date +
                ", localImageList=" + localImageList +
                ")"
    }

    /**
     * The helper is asked on every read, so the result tracks the current field values.
     */
    override val isSyncable: Boolean
        get() = AttachRules.UserInfoHelper.isSyncable(this)

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachImage> = object : Serializer.Creator<AttachImage> {
            override fun createFromSerializer(s: Serializer): AttachImage {
                return AttachImage(s)
            }

            override fun newArray(size: Int): Array<AttachImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
