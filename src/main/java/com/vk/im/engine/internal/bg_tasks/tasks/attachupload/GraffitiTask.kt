/*
 * Uploads a drawn graffiti as a document of type graffiti. It asks docs.getUploadServer with type
 * graffiti, sends the first local image as graffiti.png, and saves the result with docs.save.
 * applyResult returns a copy of the attach that holds the saved id, owner and a single server
 * image. The original attach is not changed.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload

import android.net.Uri
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiFlaggedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.parsers.DocSaveParser
import com.vk.im.engine.internal.parsers.UploadResponseStringParser
import com.vk.im.engine.internal.parsers.UploadServerUrlParser
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.upload.SaveInfo

/**
 * Uploads a drawn graffiti, its local picture, as a document of type graffiti
 */
internal class GraffitiTask(engine: ImEngine2, graffiti: AttachGraffiti) : AttachUploadTask<AttachGraffiti, Any, Any, Any>(engine, graffiti) {

    override fun isSupported(attach: Attach) = attach is AttachGraffiti
    override fun needsEncoding() = false
    override fun encode(): Uri = throw NotImplementedError()
    /**
     * The upload source is the first entry of localImageList. An empty list makes first() throw
     * NoSuchElementException.
     */
    override fun getUri(): Uri = Uri.parse(attach.localImageList.first().url)

    /**
     * type=graffiti makes the server treat the file as graffiti rather than a plain document.
     */
    override fun getUploadServer(): Any = env.apiManager.execute(ApiExtendedRequest.Builder()
            .method("docs.getUploadServer")
            .param("type", "graffiti")
            .allowRetry(true)
            .version("5.84")
            .build(), UploadServerUrlParser)

    /**
     * The file name is always graffiti.png, whatever the local file is called.
     */
    override fun upload(urlResult: Any, uri: Uri): Any = env.apiManager.upload(ApiFlaggedRequest.Builder()
            .url(urlResult as String)
            .file("file", uri, "graffiti.png")
            .allowRetry(true)
            .settings(env.config.uploadSettings)
            .timeout(AttachTask.uploadTimeout())
            .build(), this, UploadResponseStringParser)

    /**
     * Unlike DocTask, no title is passed to docs.save.
     */
    override fun save(docOrPhotoResult: Any): Any = env.apiManager.execute(ApiExtendedRequest.Builder()
            .method("docs.save")
            .param("file", docOrPhotoResult as String)
            .allowRetry(true)
            .version("5.84")
            .build(), DocSaveParser)

    /**
     * The result is built on a copy, so the attach given to the task keeps its local data and ids.
     */
    override fun applyResult(saveResult: Any): Attach = attach.copy().apply {
        val saveInfo = saveResult as SaveInfo
        id = saveInfo.id
        ownerId = saveInfo.ownerId
        // The server image takes its width and height from the local picture and its address from
        // the saved url. For example, a 512x512 local image with saved url U becomes one
        // Image(512, 512, U).
        val local = localImageList.first()
        imageList = listOf(Image(local.width, local.height, saveInfo.url))
    }
}
