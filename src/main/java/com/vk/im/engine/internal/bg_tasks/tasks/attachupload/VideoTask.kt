/*
 * Uploads a video. video.save first creates the video entry and returns the url its file must go
 * to. The file is converted beforehand when the configured converter asks for it. The upload's
 * JSON answer already names the video, so save passes it through unchanged and applyResult reads
 * the id from it.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload

import android.net.Uri
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiFlaggedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.parsers.UploadServerUrlParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachVideo
import org.json.JSONObject

/**
 * Uploads a video: video.save makes the video and gives the url its file goes to, converted first where the
 * converter asks for it
 */
internal class VideoTask(engine: ImEngine2, video: AttachVideo) : AttachUploadTask<AttachVideo, Any, Any, Any>(engine, video) {

    /**
     * The local file is parsed once, when the task is built, and is used both for the conversion
     * check and as the unconverted upload source.
     */
    private val localFile: Uri = Uri.parse(attach.localFile)
    private val converter = engine.config.videoConverter

    override fun isSupported(attach: Attach) = attach is AttachVideo
    /**
     * Whether to encode is left to the converter, which decides for this file.
     */
    override fun needsEncoding() = converter.shouldConvert(localFile)
    /**
     * The converted file is written under the configured cacheDir, and this task is handed to the
     * converter along with it.
     */
    override fun encode(): Uri = converter.convert(localFile, env.config.cacheDir, this)
    override fun getUri() = localFile

    /**
     * Here video.save takes the place of an upload server request. It sends the title and
     * description, always sets is_private=1, and returns the url for the upload.
     */
    override fun getUploadServer(): Any = env.apiManager.execute(ApiExtendedRequest.Builder()
            .method("video.save")
            .param("name", attach.title)
            .param("description", attach.description)
            .param("is_private", 1)
            .allowRetry(true)
            .version("5.84")
            .build(), UploadServerUrlParser)

    /**
     * The upload's answer is parsed straight into a JSONObject. A body that is not JSON fails at
     * this point.
     */
    override fun upload(urlResult: Any, uri: Uri): Any = env.apiManager.upload(ApiFlaggedRequest.Builder()
            .url(urlResult as String)
            .file("video_file", uri)
            .allowRetry(true)
            .settings(env.config.uploadSettings)
            .timeout(AttachTask.uploadTimeout())
            .build(), this) { JSONObject(it) }

    // The upload's answer already names the video, so there is no save call
    override fun save(docOrPhotoResult: Any): Any = docOrPhotoResult

    /**
     * A copy receives the result. video_id must be present, while owner_id falls back to the
     * attach's current owner: an answer without owner_id keeps the ownerId already set.
     */
    override fun applyResult(saveResult: Any): Attach = attach.copy().apply {
        val answer = saveResult as JSONObject
        id = answer.getInt("video_id")
        ownerId = answer.optInt("owner_id", ownerId)
    }
}
