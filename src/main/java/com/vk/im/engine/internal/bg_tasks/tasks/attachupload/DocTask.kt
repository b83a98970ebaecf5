/*
 * Uploads a document as it is, with no encoding step. getUploadServer asks docs.getUploadServer
 * for an upload url. upload sends the local file there and returns the server's answer string.
 * save passes that string to docs.save under the doc's title. applyResult then writes the saved
 * id, owner and url onto the attach.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload

import android.net.Uri
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiFlaggedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.parsers.DocSaveParser
import com.vk.im.engine.internal.parsers.UploadResponseStringParser
import com.vk.im.engine.internal.parsers.UploadServerUrlParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.upload.SaveInfo

/**
 * Uploads a document as it is: get the upload server, send the file, save it under the doc's title
 */
internal class DocTask(engine: ImEngine2, doc: AttachDoc) : AttachUploadTask<AttachDoc, Any, Any, Any>(engine, doc) {

    override fun isSupported(attach: Attach) = attach is AttachDoc
    /**
     * Documents never report a need for encoding, so encode, which throws NotImplementedError, is
     * only reached if it is called directly.
     */
    override fun needsEncoding() = false
    override fun encode(): Uri = throw NotImplementedError()
    /**
     * The file to send is the doc's localFileUri.
     */
    override fun getUri(): Uri = Uri.parse(attach.localFileUri)

    override fun getUploadServer(): Any = env.apiManager.execute(ApiExtendedRequest.Builder()
            .method("docs.getUploadServer")
            .allowRetry(true)
            .version("5.84")
            .build(), UploadServerUrlParser)

    /**
     * An empty title is sent as a null file name: a title of "" gives null, while "report.pdf" is
     * sent as "report.pdf".
     */
    override fun upload(urlResult: Any, uri: Uri): Any = env.apiManager.upload(ApiFlaggedRequest.Builder()
            .url(urlResult as String)
            .file("file", uri, attach.title.ifEmpty { null })
            .allowRetry(true)
            .settings(env.config.uploadSettings)
            .timeout(AttachTask.uploadTimeout())
            .build(), this, UploadResponseStringParser)

    /**
     * The string returned by upload is the file parameter here. The call fails at the cast if
     * upload returned anything other than a String.
     */
    override fun save(docOrPhotoResult: Any): Any = env.apiManager.execute(ApiExtendedRequest.Builder()
            .method("docs.save")
            .param("file", docOrPhotoResult as String)
            .param("title", attach.title)
            .allowRetry(true)
            .version("5.84")
            .build(), DocSaveParser)

    /**
     * The attach itself is changed and returned, not a copy, so every holder of this AttachDoc
     * sees the new id, owner and url.
     */
    override fun applyResult(saveResult: Any): Attach = attach.apply {
        val saveInfo = saveResult as SaveInfo
        id = saveInfo.id
        ownerId = saveInfo.ownerId
        url = saveInfo.url
    }
}
