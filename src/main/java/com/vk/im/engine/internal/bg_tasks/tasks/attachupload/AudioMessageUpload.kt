/*
 * Uploads a recorded voice message as a document in three server calls: get an upload URL of type
 * audio_message, post the local file together with its waveform, then confirm it with docs.save.
 * Each step's return value is the next step's input, and applyResult copies the saved id, url and
 * ownerId onto a copy of the attach. There is no encoding step.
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
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.upload.SaveInfo
import java.util.Arrays

internal class AudioMessageUpload(engine: ImEngine2, msg: AttachAudioMsg) : AttachUploadTask<AttachAudioMsg, Any, Any, Any>(engine, msg) {

    override fun isSupported(attach: Attach) = attach is AttachAudioMsg
    override fun needsEncoding() = false
    /**
     * encode throws NotImplementedError, so needsEncoding must keep returning false for this
     * class.
     */
    override fun encode(): Uri = throw NotImplementedError()

    override fun getUri(): Uri = Uri.parse((attach as AttachAudioMsg).localFile)

    override fun getUploadServer(): Any {
        val req = ApiExtendedRequest.Builder()
                .method("docs.getUploadServer")
                .param("type", "audio_message")
                .allowRetry(true)
                .version("5.84")
                .build<ApiExtendedRequest>()
        return env.apiManager.execute(req, UploadServerUrlParser)
    }

    override fun upload(urlResult: Any, uri: Uri): Any {
        // The upload server step returns the URL as a String from UploadServerUrlParser.
        val uploadUrl = urlResult as String
        // The local file is sent as it is; the uri argument is not used
        val req = ApiFlaggedRequest.Builder()
                .url(uploadUrl)
                .file("file", getUri())
                .param("waveform", Arrays.toString((attach as AttachAudioMsg).waveForm).replace(" ", ""))
                .allowRetry(true)
                .settings(env.config.uploadSettings)
                .build()
        return env.apiManager.upload(req, this, UploadResponseStringParser)
    }

    override fun save(docOrPhotoResult: Any): Any {
        // The string returned by UploadResponseStringParser is the file token that docs.save
        // expects.
        val uploadFileName = docOrPhotoResult as String
        val req = ApiExtendedRequest.Builder()
                .method("docs.save")
                .param("file", uploadFileName)
                .allowRetry(true)
                .version("5.84")
                .build<ApiExtendedRequest>()
        return env.apiManager.execute(req, DocSaveParser)
    }

    override fun applyResult(saveResult: Any): Attach {
        val saveInfo = saveResult as SaveInfo
        // The fields are set on the result of copy(), not on attach itself.
        return (attach as AttachAudioMsg).copy().apply {
            id = saveInfo.id
            url = saveInfo.url
            ownerId = saveInfo.ownerId
        }
    }
}
