/*
 * Uploads a photo for a poll in two synchronous API calls around an upload done elsewhere.
 * `requestUploadServer` stores the upload address in `uploadServer`, `parseUploadResponse` keeps
 * the `photo` and `hash` strings from the server's JSON reply, and `savePhoto` sends those two
 * strings back and keeps the returned `PhotoPoll`. So `savePhoto` depends on `parseUploadResponse`
 * having run first, since `photoData` and `hash` start empty. Each API call reports through
 * callbacks that fill either the result or `uploadError`, which then becomes the cause of any
 * `UploadException`. Only `ownerId` is written to and read from the `Parcel` here.
 */
package com.renrero.next.upload

import android.os.Parcel
import android.os.Parcelable
import com.vk.api.base.ApiCallback
import com.vk.api.polls.PollsGetPhotoUploadServer
import com.vk.api.polls.PollsSavePhoto
import com.vk.dto.polls.PhotoPoll
import com.vk.im.api.exceptions.VKApiExecutionException
import com.renrero.next.utils.L
import org.json.JSONObject

class PollPhotoUploadTask : PhotoUploadTask<PhotoPoll> {
    private var poll: PhotoPoll? = null
    /**
     * Set only by an `onError` callback, so it stays null unless a call reported an API error; it
     * is passed as the cause of the thrown exception.
     */
    private var uploadError: VKApiExecutionException? = null
    private var photoData: String = ""
    private var hash: String = ""
    private var ownerId: Int = 0

    /**
     * Reads `ownerId` after the superclass fields, the same order `writeToParcel` writes them.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        ownerId = parcel.readInt()
    }

    constructor(path: String, ownerId: Int) : super(path) {
        this.ownerId = ownerId
    }

    override fun getUploadServerMethod(): String {
        return "polls.getPhotoUploadServer"
    }

    /**
     * A missing `photo` or `hash` key or malformed JSON all end as `UploadException`, with the
     * original exception as cause.
     */
    override fun parseUploadResponse(response: String) {
        try {
            val json = JSONObject(response)
            photoData = json.getString("photo")
            hash = json.getString("hash")
        } catch (ex: Exception) {
            throw UploadException("can't parse upload response", ex)
        }
    }

    override fun requestUploadServer() {
        currentRequest =
            PollsGetPhotoUploadServer(ownerId)
                .withCallback(object : ApiCallback<Any?> {
                    override fun onError(e: VKApiExecutionException) {
                        L.logError("vk", "Error getting upload server " + e)
                        uploadError = e
                    }

                    override fun onSuccess(result: Any?) {
                        uploadServer = result as String?
                    }
                })
        // `execSync` blocks, so the callback has already set `uploadServer` or `uploadError`
        // before `success` is checked.
        val success = currentRequest!!.execSync()
        currentRequest = null
        if (!success) {
            throw UploadException("can't get upload server", uploadError)
        }
    }

    override fun savePhoto() {
        currentRequest =
            PollsSavePhoto(photoData, hash)
                .withCallback(object : ApiCallback<Any?> {
                    override fun onError(e: VKApiExecutionException) {
                        L.logError("vk", "Error save photo: " + e)
                        uploadError = e
                    }

                    override fun onSuccess(result: Any?) {
                        poll = result as PhotoPoll?
                    }
                })
        val success = currentRequest!!.execSync()
        currentRequest = null
        if (!success) {
            throw UploadException("can't save photo", uploadError)
        }
        // A call that succeeds but yields a null result also fails here, so `getResult` is
        // non-null after a normal return.
        poll ?: throw UploadException("didn't get photo object", uploadError)
    }

    override fun getUploadType(): String {
        return "photo"
    }

    public override fun getResult(): PhotoPoll? = poll

    /**
     * Must append `ownerId` after the superclass data to match the read order in the private
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(ownerId)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PollPhotoUploadTask> = PollCreator()

        class PollCreator : Parcelable.Creator<PollPhotoUploadTask> {
            override fun createFromParcel(parcel: Parcel): PollPhotoUploadTask {
                return PollPhotoUploadTask(parcel)
            }

            override fun newArray(size: Int): Array<PollPhotoUploadTask?> {
                return arrayOfNulls(size)
            }
        }
    }
}
