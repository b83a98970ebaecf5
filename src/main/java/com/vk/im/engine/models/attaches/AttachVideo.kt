/*
 * Models a video attachment as mutable fields that round-trip through the Serializer binary
 * format. The private Serializer constructor must read the fields in exactly the order serializeTo
 * writes them. Server-side images live in imageList and locally produced ones in localImageList,
 * and getPreviewImages picks between them. The copy constructor and copy() both go through
 * copyFrom, so a copy gets new image lists holding the same Image objects. Equality and hashing
 * cover every field, while toString prints only a subset.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.utils.CollectionUtils

/**
 * Exposes id and ownerId through AttachWithId, and localId and syncState through AttachSyncable; a
 * new instance starts with localId 0 and syncState DONE.
 */
class AttachVideo : AttachWithId, AttachSyncable {
    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE

    override var id: Int = 0
    override var ownerId: Int = 0
    var title: String = ""
    var description: String = ""
    var duration: Int = 0
    var width: Int = 0
    var height: Int = 0
    var platform: String = ""

    var imageList: List<Image> = ArrayList()
    var localImageList: List<Image> = ArrayList()
    var localFile: String = ""
    var isProcessing: Boolean = false

    var accessKey: String = ""

    var views: Int = 0
    var isLive: Boolean = false
    var isEmbeddable: Boolean = false
    var canDownload: Boolean = false
    var isAdult: Boolean = false

    constructor()

    /**
     * Reads in the same order serializeTo writes. A new field must be added at the same position
     * in both, or every later value is read into the wrong field. Each readString or readArrayList
     * result is forced non-null with !!, so a null read throws instead of leaving the field empty.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        ownerId = s.readInt()
        title = s.readString()!!
        description = s.readString()!!
        duration = s.readInt()
        width = s.readInt()
        height = s.readInt()
        platform = s.readString()!!
        imageList = s.readArrayList(Image.CREATOR)!!
        localImageList = s.readArrayList(Image.CREATOR)!!
        localFile = s.readString()!!
        isProcessing = s.readBoolean()
        accessKey = s.readString()!!
        views = s.readInt()
        isLive = s.readBoolean()
        isEmbeddable = s.readBoolean()
        canDownload = s.readBoolean()
        isAdult = s.readBoolean()
    }

    constructor(video: AttachVideo) {
        copyFrom(video)
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        // Stores the sync state as its integer code, which the Serializer constructor turns back
        // into a state through AttachSyncState.fromInt.
        s.writeInt(syncState.typeAsInt)
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(title)
        s.writeString(description)
        s.writeInt(duration)
        s.writeInt(width)
        s.writeInt(height)
        s.writeString(platform)
        s.writeList(imageList)
        s.writeList(localImageList)
        s.writeString(localFile)
        s.writeBoolean(isProcessing)
        s.writeString(accessKey)
        s.writeInt(views)
        s.writeBoolean(isLive)
        s.writeBoolean(isEmbeddable)
        s.writeBoolean(canDownload)
        s.writeBoolean(isAdult)
    }

    /**
     * Overwrites every field of this instance from video. The two image lists are copied into new
     * ArrayLists, so this object never shares a list instance with video, though the Image
     * elements themselves are shared.
     */
    fun copyFrom(video: AttachVideo) {
        localId = video.localId
        syncState = video.syncState
        id = video.id
        ownerId = video.ownerId
        title = video.title
        description = video.description
        duration = video.duration
        width = video.width
        height = video.height
        platform = video.platform
        imageList = ArrayList(video.imageList)
        localImageList = ArrayList(video.localImageList)
        localFile = video.localFile
        isProcessing = video.isProcessing
        accessKey = video.accessKey
        views = video.views
        isLive = video.isLive
        isEmbeddable = video.isEmbeddable
        canDownload = video.canDownload
        isAdult = video.isAdult
    }

    /**
     * Joins ownerId and id with an underscore after a fixed prefix; for example, ownerId -5 and id
     * 7 end the link in -5_7.
     */
    override val url: String get() {
        return "https://vk.com/video" + ownerId + "_" + id
    }

    override val summary: String get() = title

    /**
     * Prefers server images and falls back to local ones only when imageList is empty; if both are
     * empty, the result wraps the empty localImageList.
     */
    fun getPreviewImages(): ImageList {
        return if (!imageList.isEmpty()) ImageList(imageList) else ImageList(localImageList)
    }

    /**
     * Compares all twenty fields one by one and returns false at the first difference; syncState
     * is compared by reference. hashCode folds in the same fields, so equal objects get equal
     * hashes.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as AttachVideo?

        if (localId != that!!.localId) return false
        if (syncState !== that.syncState) return false
        if (id != that.id) return false
        if (ownerId != that.ownerId) return false
        if (title != that.title) return false
        if (description != that.description) return false
        if (duration != that.duration) return false
        if (width != that.width) return false
        if (height != that.height) return false
        if (platform != that.platform) return false
        if (imageList != that.imageList) return false
        if (localImageList != that.localImageList) return false
        if (localFile != that.localFile) return false
        if (isProcessing != that.isProcessing) return false
        if (accessKey != that.accessKey) return false
        if (views != that.views) return false
        if (isLive != that.isLive) return false
        if (isEmbeddable != that.isEmbeddable) return false
        if (canDownload != that.canDownload) return false
        return isAdult == that.isAdult
    }

    override fun hashCode(): Int {
        // Uses a multiply-by-31 fold: with localId 2, the next step gives 62 plus the syncState
        // hash, and overflow wraps as ordinary Int arithmetic.
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + duration
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + platform.hashCode()
        result = 31 * result + imageList.hashCode()
        result = 31 * result + localImageList.hashCode()
        result = 31 * result + localFile.hashCode()
        result = 31 * result + isProcessing.hashCode()
        result = 31 * result + accessKey.hashCode()
        result = 31 * result + views.hashCode()
        result = 31 * result + isLive.hashCode()
        result = 31 * result + isEmbeddable.hashCode()
        result = 31 * result + canDownload.hashCode()
        result = 31 * result + isAdult.hashCode()
        return result
    }

    override fun toString(): String {
        // Leaves out title, description, accessKey, imageList, views and the four boolean flags,
        // so two unequal instances can print the same text.
        return "AttachVideo(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", id=" + id +
                ", ownerId=" + ownerId +
                ", durationInSeconds=" + duration +
                ", width=" + width +
                ", height=" + height +
                ", platform='" + platform + '\''.toString() +
                ", localImageList=" + localImageList +
                ", localFile='" + localFile + '\''.toString() +
                ", isProcessing=" + isProcessing +
                ')'.toString()
    }

    /**
     * Goes through the copy constructor and copyFrom, so the copy gets its own image lists.
     */
    fun copy(): AttachVideo {
        return AttachVideo(this)
    }

    val firstLocalImage: Image
        get() = CollectionUtils.first(localImageList)

    fun hasLocalImages(): Boolean {
        return !localImageList.isEmpty()
    }

    /**
     * Reads from imageList only, with no fallback to the local list as getPreviewImages has.
     */
    val firstImage: Image
        get() = CollectionUtils.first(imageList)

    companion object {
        // Lets the Serializer rebuild instances: createFromSerializer reaches the private
        // constructor, and newArray returns an array of nulls of the requested size.
        @JvmField
        val CREATOR: Serializer.Creator<AttachVideo> = object : Serializer.Creator<AttachVideo> {
            override fun createFromSerializer(s: Serializer): AttachVideo {
                return AttachVideo(s)
            }

            override fun newArray(size: Int): Array<AttachVideo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
