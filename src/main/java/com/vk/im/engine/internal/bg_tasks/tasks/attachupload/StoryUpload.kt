/*
 * Uploads a story as a photo or a video, chosen by hasPhotoParams. Photo stories skip encoding and
 * send the attach's file. Video stories are encoded from videoParams by the configured story
 * converter. The upload server request carries only the optional parameters that are set. The
 * upload response is already the final StoryUploadResult, so save passes it through. Unlike the
 * other uploads, applyResult writes the id, owner, link and access key onto the attach itself.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload

import android.net.Uri
import com.htc.htc600.htc600for4pda.generatE
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiFlaggedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.parsers.StoryUploadParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.upload.StoryUploadResult
import org.json.JSONObject
import java.util.Locale

class StoryUpload(env: ImEngine2, story: AttachStory) : AttachUploadTask<AttachStory, Any, Any, Any>(env, story) {

    @Throws(InterruptedException::class)
    override fun encode(): Uri {
        // The !! throws when videoParams is null; encoding is needed only when there are no photo
        // params.
        return env.config.storyConverter.convert((attach as AttachStory).videoParams!!)
    }

    override fun isSupported(attach: Attach) = attach is AttachStory
    override fun getUri(): Uri = Uri.fromFile((attach as AttachStory).file)

    override fun getUploadServer(): Any {
        val uploadParams = (attach as AttachStory).uploadParams
        val reqBuilder = ApiExtendedRequest.Builder()
                .method(if ((attach as AttachStory).hasPhotoParams) "stories.getPhotoUploadServer" else "stories.getVideoUploadServer")
                .version("5.84")
                .allowRetry(true).apply {
                    // mask_id, section_id, location and camera_type are sent only when they are
                    // non-empty, non-zero or non-null, while add_to_news is always sent as 1 or 0.
                    if (uploadParams.maskId.isNotEmpty()) {
                        param("mask_id", uploadParams.maskId)
                    }
                    if (uploadParams.sectionId != 0) {
                        param("section_id", uploadParams.sectionId)
                    }
                    if (uploadParams.location != null) {
                        // Both coordinates are taken from generatE.MaccID(), not from the location
                        param("latitude", generatE.MaccID().toString())
                        param("longitude", generatE.MaccID().toString())
                    }
                    if (uploadParams.cameraType.isNotEmpty()) {
                        // Locale.ENGLISH keeps the lowercase result independent of the device
                        // locale, so a Turkish locale does not turn "I" into a dotless "ı".
                        param("camera_type", uploadParams.cameraType.lowercase(Locale.ENGLISH))
                    }
                    param("add_to_news", if (uploadParams.addToNews) 1 else 0)
                }
        val result = env.apiManager.execute(reqBuilder.build()) {
            // Reads response.upload_url; JSONObject throws JSONException if either key is missing.
            JSONObject(it).getJSONObject("response").getString("upload_url")
        }
        return result
    }

    override fun upload(urlResult: Any, uri: Uri): Any {
        val uploadServer = urlResult as String
        val reqBuilder = ApiFlaggedRequest.Builder()
                .url(uploadServer)
                .file("photo", uri, "image.jpg")
                .allowRetry(true)
                .settings(env.config.uploadSettings)
                .timeout(AttachTask.defaultTimeout())
        return env.apiManager.upload(reqBuilder.build(), this, StoryUploadParser)
    }

    override fun save(urlResult: Any): Any {
        // No request is made here; the value is only cast.
        return urlResult as StoryUploadResult
    }

    override fun applyResult(saveResult: Any): Attach {
        val result = saveResult as StoryUploadResult
        return (attach as AttachStory).apply {
            id = result.id
            ownerId = result.ownerId
            // The link uses ownerId and id just assigned above, so ownerId 5 and id 7 give a link
            // ending in story5_7.
            link = "https://vk.com/story${ownerId}_$id"
            accessKey = result.accessKey
        }
    }

    override fun needsEncoding(): Boolean {
        return !(attach as AttachStory).hasPhotoParams
    }
}
