/*
 * Models a story attachment that carries both its upload inputs and its published identity, and
 * moves it through the engine's Serializer stream. A new story is built from upload parameters,
 * photo or video parameters and a local image URL, and starts in the upload-required sync state.
 * Once it has an id, url and shortUrl are formed from ownerId, id and accessKey. serializeTo and
 * the serializer constructor must write and read fields in the same order. UploadParams,
 * PhotoParams, VideoParams and both image lists are nested as stream parcelables, and each nested
 * class has its own CREATOR.
 */
package com.vk.im.engine.models.attaches

import android.location.Location
import android.os.Bundle
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import java.io.File
import java.util.ArrayList
import java.util.regex.Pattern

data class AttachStory(
        override var ownerId: Int = 0,
        override var localId: Int = 0,
        override var syncState: AttachSyncState = AttachSyncState.UPLOAD_REQUIRED,
        var link: String = "",
        var accessKey: String = "",
        override var id: Int = 0,
        var uploadParams: UploadParams,
        var videoParams: VideoParams? = null,
        var photoParams: PhotoParams? = null,
        var localImages: ImageList = ImageList(),
        var remoteImages: ImageList = ImageList(),
        var titleText: String = "",
        var buttonText: String = ""
) : AttachWithId, AttachSyncable {
    /**
     * Builds a story ready for upload. The accessToken argument is appended to the given
     * UploadParams' userIds, which changes that object in place. localImages becomes a one-image
     * list holding localImageUrl.
     */
    constructor(uploadParams: UploadParams,
                videoParams: VideoParams? = null,
                photoParams: PhotoParams? = null,
                localImageUrl: String,
                ownerId: Int,
                accessToken: Int) : this(
            ownerId = ownerId,
            uploadParams = uploadParams.apply { userIds.add(accessToken) },
            videoParams = videoParams,
            photoParams = photoParams
    ) {
        localImages = ImageList(Image(-1, -1, localImageUrl))
        syncState = AttachSyncState.UPLOAD_REQUIRED
    }

    // The access key is not serialized and falls back to its default
    constructor(serializer: Serializer) : this(
            ownerId = serializer.readInt(),
            localId = serializer.readInt(),
            syncState = AttachSyncState.fromInt(serializer.readInt()),
            link = serializer.readString(),
            id = serializer.readInt(),
            uploadParams = serializer.readStreamParcelable<UploadParams>(UploadParams::class.java.classLoader)!!,
            photoParams = serializer.readStreamParcelable<PhotoParams>(PhotoParams::class.java.classLoader),
            videoParams = serializer.readStreamParcelable<VideoParams>(VideoParams::class.java.classLoader),
            localImages = serializer.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
            remoteImages = serializer.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
            titleText = serializer.readString()!!,
            buttonText = serializer.readString()!!
    )

    /**
     * Built from remoteImages only. localImages never contributes, so the preview set by the
     * upload constructor is not returned here.
     */
    val images: ImageList
        get() = ImageList(remoteImages)

    /**
     * The same story as a new object, for Java callers
     */
    fun copy(): AttachStory = copy(ownerId = ownerId)

    override val url: String
        get() = if (accessKey.isEmpty()) {
            "https://vk.com/story$ownerId"+"_$id"
        } else {
            "https://vk.com/story$ownerId"+"_$id?access_key=$accessKey"
        }

    /**
     * Field order here must match the serializer constructor exactly. photoParams is written
     * before videoParams, and accessKey is not written. The reading side takes photoParams and
     * videoParams back as nullable, while the other nested values are asserted non-null.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(ownerId)
        serializer.writeInt(localId)
        serializer.writeInt(syncState.toInt())
        serializer.writeString(link)
        serializer.writeInt(id)
        serializer.writeStreamParcelable(uploadParams)
        serializer.writeStreamParcelable(photoParams)
        serializer.writeStreamParcelable(videoParams)
        serializer.writeStreamParcelable(localImages)
        serializer.writeStreamParcelable(remoteImages)
        serializer.writeString(titleText)
        serializer.writeString(buttonText)
    }

    /**
     * Unlike url, it has no scheme and joins the key with another underscore: ownerId 5, id 7 and
     * key "abc" give vk.com/story5_7_abc.
     */
    val shortUrl
        get() = if (accessKey.isEmpty()) {
            "vk.com/story$ownerId"+"_$id"
        } else {
            "vk.com/story$ownerId"+"_$id"+"_$accessKey"
        }

    /**
     * Prefers the photo file and falls back to the video file when photoParams is null. It throws
     * NullPointerException when both are null.
     */
    val file: File
        get() = photoParams?.localFile ?: videoParams!!.localFile

    val hasPhotoParams: Boolean
        get() = photoParams != null

    /**
     * Upload options that travel with the story. userIds grows when the upload constructor of
     * AttachStory appends its accessToken argument to it.
     */
    data class UploadParams(
        var maskId: String = "",
        var sectionId: Int = 0,
        var location: Location? = null,
        var addToNews: Boolean = false,
        var cameraType: String = "back",
        var userIds: ArrayList<Int> = ArrayList()
    ) : Serializer.StreamParcelableAdapter() {
        // The location is stored whole, as a parcelable in a bundle, and read back as it was written
        constructor(serializer: Serializer) : this (
            maskId = serializer.readString()!!,
            sectionId = serializer.readInt(),
            location = serializer.readBundle(Location::class.java.classLoader)?.getParcelable("location"),
            addToNews = serializer.readBoolean(),
            cameraType = serializer.readString()!!,
            userIds = serializer.readSerializable()!! as ArrayList<Int>
        )

        /**
         * Order must match the serializer constructor above. Location is written in a bundle; null is
         * written when absent.
         */
        override fun serializeTo(serializer: Serializer) {
            serializer.writeString(maskId)
            serializer.writeInt(sectionId)
            serializer.writeBundle(location?.let { Bundle().apply { putParcelable("location", it) } })
            serializer.writeBoolean(addToNews)
            serializer.writeString(cameraType)
            // Written as one Java-serialized list and cast back to ArrayList<Int> on reading.
            serializer.writeSerializable(userIds)
        }

        companion object {
            @JvmField
            val CREATOR: Serializer.Creator<UploadParams> = object : Serializer.Creator<UploadParams> {
                override fun createFromSerializer(serializer: Serializer): UploadParams = UploadParams(serializer)

                override fun newArray(size: Int): Array<UploadParams?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds only the photo file. Its stream form is that single serializable File, which the
     * CREATOR reads back directly.
     */
    data class PhotoParams(
        var localFile: File
    ) : Serializer.StreamParcelableAdapter() {
        override fun serializeTo(serializer: Serializer) {
            serializer.writeSerializable(localFile)
        }

        companion object {
            @JvmField
            val CREATOR: Serializer.Creator<PhotoParams> = object : Serializer.Creator<PhotoParams> {
                override fun createFromSerializer(serializer: Serializer): PhotoParams =
                        PhotoParams(serializer.readSerializable()!! as File)

                override fun newArray(size: Int): Array<PhotoParams?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Video inputs for the upload. localFile is fixed at construction, while the editing options
     * stay mutable. previewFile may be null and is read back as a nullable File.
     */
    data class VideoParams(
        val localFile: File,
        var overlayIndex: Int = 0,
        var previewFile: File? = null,
        var mirror: Boolean = false,
        var disableAudio: Boolean = false,
        var aspectRatio: Float = 0f,
        var maxSize: Int = 0
    ) : Serializer.StreamParcelableAdapter() {
        constructor(serializer: Serializer) : this(
                localFile = serializer.readSerializable()!! as File,
                overlayIndex = serializer.readInt(),
                previewFile = serializer.readSerializable() as File?,
                mirror = serializer.readByte() != 0.toByte(),
                disableAudio = serializer.readByte() != 0.toByte(),
                aspectRatio = serializer.readFloat(),
                maxSize = serializer.readInt()
        )

        override fun serializeTo(serializer: Serializer) {
            serializer.writeSerializable(localFile)
            serializer.writeInt(overlayIndex)
            serializer.writeSerializable(previewFile)
            // Each boolean takes one byte, 1 for true and 0 for false. Reading treats any nonzero
            // byte as true.
            serializer.writeByte(if (mirror) 1.toByte() else 0.toByte())
            serializer.writeByte(if (disableAudio) 1.toByte() else 0.toByte())
            serializer.writeFloat(aspectRatio)
            serializer.writeInt(maxSize)
        }

        companion object {
            @JvmField
            val CREATOR: Serializer.Creator<VideoParams> = object : Serializer.Creator<VideoParams> {
                override fun createFromSerializer(serializer: Serializer): VideoParams = VideoParams(serializer)

                override fun newArray(size: Int): Array<VideoParams?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val LINK_PATTERN: Pattern = Pattern.compile(".*vk\\.com/story(\\d{1,30})_(\\d{1,30})\\?access_key=(\\w{1,30})", 0)

        /**
         * newArray returns an all-null array of the requested size for the caller to fill.
         */
        @JvmField
        val CREATOR: Serializer.Creator<AttachStory> = object : Serializer.Creator<AttachStory> {
            override fun createFromSerializer(serializer: Serializer): AttachStory = AttachStory(serializer)

            override fun newArray(size: Int): Array<AttachStory?> = arrayOfNulls(size)
        }
    }
}
