/*
 * Parsers for the upload flow: getting an upload server, reading what the upload server answers
 * once the file is sent, and reading the save call's result. Every parser goes through parsed, so
 * bad JSON or a missing required field reaches the caller as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.parsers

import com.vk.im.api.ApiResponseParser
import com.vk.im.api.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.upload.PhotoSaveInfo
import com.vk.im.engine.models.attaches.upload.SaveInfo
import com.vk.im.engine.models.attaches.upload.StoryUploadResult
import com.vk.im.engine.models.attaches.upload.UploadServer
import com.vk.im.engine.models.attaches.upload.UploadedFile
import org.json.JSONException
import org.json.JSONObject

// The parsers of the upload calls: the API methods' answers and the upload servers' own ones

private inline fun <T> parsed(body: String, block: (JSONObject) -> T): T = try {
    block(JSONObject(body))
} catch (e: JSONException) {
    // The JSONException is kept as the cause.
    throw VKApiIllegalResponseException(e)
}

object UploadServerParser : ApiResponseParser<UploadServer> {
    override fun parseResponse(response: String) = parsed(response) {
        val r = it.getJSONObject("response")
        // album_id and user_id are optional and read as 0 when absent.
        UploadServer(r.getString("upload_url"), r.optInt("album_id"), r.optInt("user_id"))
    }
}

object UploadServerUrlParser : ApiResponseParser<String> {
    override fun parseResponse(response: String): String = parsed(response) { it.getJSONObject("response").getString("upload_url") }
}

object UploadedFileParser : ApiResponseParser<UploadedFile> {
    override fun parseResponse(response: String) = parsed(response) {
        // The upload server's answer has no response wrapper; server, photo and hash are all
        // required.
        UploadedFile(it.getString("server"), it.getString("photo"), it.getString("hash"))
    }
}

/**
 * A document upload's answer: the file token that docs.save takes
 */
object UploadResponseStringParser : ApiResponseParser<String> {
    override fun parseResponse(response: String): String = parsed(response) { it.getString("file") }
}

object PhotoSaveParser : ApiResponseParser<PhotoSaveInfo> {
    override fun parseResponse(response: String) = parsed(response) {
        // Only the first saved photo is read.
        val photo = it.getJSONArray("response").getJSONObject(0)
        // The cast holds because the photo branch of parseAttach always gives an AttachImage.
        val image = MsgJsonParser.parseAttach("photo", photo) as AttachImage
        PhotoSaveInfo(image.id, image.albumId, image)
    }
}

/**
 * docs.save answers a list of documents, or for a voice message or a graffiti an object with its type
 */
object DocSaveParser : ApiResponseParser<SaveInfo> {
    override fun parseResponse(response: String) = parsed(response) {
        val list = it.optJSONArray("response")
        // A list answer gives its first item; otherwise the object's type names the key that holds
        // the document, so type audio_message reads response.audio_message.
        val doc = list?.getJSONObject(0) ?: it.getJSONObject("response").let { r -> r.getJSONObject(r.getString("type")) }
        SaveInfo(doc.getInt("id"), doc.getInt("owner_id"), doc.optString("url", doc.optString("link_ogg")))
    }
}

object StoryUploadParser : ApiResponseParser<StoryUploadResult> {
    override fun parseResponse(response: String) = parsed(response) {
        // Both steps fall back to the level above, so the story fields can sit under
        // response.story, response, story or the root object.
        val r = it.optJSONObject("response") ?: it
        val story = r.optJSONObject("story") ?: r
        StoryUploadResult(story.getInt("id"), story.getInt("owner_id"), story.optString("access_key"))
    }
}
