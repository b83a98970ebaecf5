/*
 * Uploads an image attach. The file comes from the first local image and may first be converted by
 * the configured image compressor into the cache directory. Then it asks
 * photos.getMessagesUploadServer for a server, posts the file there and confirms it with
 * photos.saveMessagesPhoto. The remote id, album id and date end up on a copy of the attach. Each
 * step's return value is the next step's input.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload

import android.net.Uri
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiFlaggedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.exceptions.FileConversionException
import com.vk.im.engine.internal.parsers.PhotoSaveParser
import com.vk.im.engine.internal.parsers.UploadedFileParser
import com.vk.im.engine.internal.parsers.UploadServerParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.upload.PhotoSaveInfo
import com.vk.im.engine.models.attaches.upload.UploadServer
import com.vk.im.engine.models.attaches.upload.UploadedFile
import java.io.FileNotFoundException

internal class PhotoUpload(engine: ImEngine2, image: AttachImage) : AttachUploadTask<AttachImage, Any, Any, Any>(engine, image) {

    /**
     * This runs at construction: the !! throws NullPointerException when the attach has no local
     * image.
     */
    private val localFile: Uri = Uri.parse((attach as AttachImage).getFirstLocalImage()!!.url)
    private val convertStrategy = engine.config.imageCompressor

    override fun isSupported(attach: Attach) = attach is AttachImage
    override fun getUri() = localFile
    /**
     * The compressor decides from the local file alone whether conversion is needed.
     */
    override fun needsEncoding() = convertStrategy.shouldConvert(localFile)

    @Throws(FileConversionException::class, FileNotFoundException::class, InterruptedException::class)
    override fun encode(): Uri = convertStrategy.convert(localFile, env.config.cacheDir, this)

    override fun getUploadServer(): Any {
        val req = ApiExtendedRequest.Builder()
                .method("photos.getMessagesUploadServer")
                .allowRetry(true)
                .version("5.84")
                .build<ApiExtendedRequest>()
        return env.apiManager.execute(req, UploadServerParser)
    }

    override fun upload(urlResult: Any, uri: Uri): Any {
        // urlResult must be the UploadServer from UploadServerParser, or the cast throws
        // ClassCastException.
        val uploadServer = urlResult as UploadServer
        // The uri argument is sent rather than localFile, so the file posted is whatever the
        // caller passes in.
        val req = ApiFlaggedRequest.Builder()
                .url(uploadServer.uploadUrl)
                .file("photo", uri, "image.jpg")
                .allowRetry(true)
                .settings(env.config.uploadSettings)
                .timeout(AttachTask.uploadTimeout())
                .build()
        return env.apiManager.upload(req, this, UploadedFileParser)
    }

    override fun save(docOrPhotoResult: Any): Any {
        // server, photo and hash from the upload response are passed back unchanged to the save
        // call.
        val uploadedFile = docOrPhotoResult as UploadedFile
        val req = ApiExtendedRequest.Builder()
                .method("photos.saveMessagesPhoto")
                .param("server", uploadedFile.server)
                .param("photo", uploadedFile.photo)
                .param("hash", uploadedFile.hash)
                .allowRetry(true)
                .version("5.84")
                .timeout(AttachTask.defaultTimeout())
                .build<ApiExtendedRequest>()
        return env.apiManager.execute(req, PhotoSaveParser)
    }

    override fun applyResult(saveResult: Any): Attach {
        val saveInfo = saveResult as PhotoSaveInfo
        return (attach as AttachImage).copy().apply {
            id = saveInfo.remoteId
            albumId = saveInfo.albumId
            // The date comes from the saved image, not from the upload response.
            date = saveInfo.image.date
        }
    }
}
