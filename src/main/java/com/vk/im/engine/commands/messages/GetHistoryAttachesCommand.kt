package com.vk.im.engine.commands.messages

import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.engine.models.attaches.HistoryAttachesResponse
import com.vk.im.engine.models.attaches.MediaType
import org.json.JSONArray
import org.json.JSONObject

/**
 * A page of the attachments of one kind sent in a dialog, from messages.getHistoryAttachments
 */
class GetHistoryAttachesCommand(
        private val peerId: Int,
        private val mediaType: MediaType,
        private val startFrom: String?,
        private val count: Int
) : Command<HistoryAttachesResponse>() {

    override fun execute(env: ImEngine2): HistoryAttachesResponse = object : ApiRequest<HistoryAttachesResponse>() {
        override fun execute(context: com.vk.im.api.ApiCallContext) = context.execute(ApiExtendedRequest.Builder()
                .method("messages.getHistoryAttachments")
                .param("peer_id", peerId)
                .param("media_type", mediaType.apiName)
                .param("start_from", startFrom)
                .param("count", count)
                .version("5.84")
                .build()) { parse(JSONObject(it).getJSONObject("response")) }
    }.call(env.apiManager)

    private fun parse(response: JSONObject): HistoryAttachesResponse {
        val items = response.getJSONArray("items")
        val attaches = (0 until items.length()).mapNotNull { i ->
            val item = items.getJSONObject(i)
            val attachment = item.getJSONObject("attachment")
            val type = attachment.getString("type")
            parseAttach(type, attachment.getJSONObject(type))?.let { HistoryAttach(item.getInt("message_id"), it) }
        }
        return HistoryAttachesResponse(attaches, response.optString("next_from").ifEmpty { null })
    }

    private fun parseAttach(type: String, json: JSONObject): Attach? = when (type) {
        "photo" -> AttachImage().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            albumId = json.optInt("album_id")
            date = json.optLong("date")
            imageList = images(json.optJSONArray("sizes"))
        }
        "video" -> AttachVideo().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            title = json.optString("title")
            duration = json.optInt("duration")
        }
        "audio" -> AttachAudio().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            artist = json.optString("artist")
            title = json.optString("title")
            durationInSeconds = json.optInt("duration")
            url = json.optString("url")
        }
        "doc", "audio_message" -> AttachDoc().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            title = json.optString("title")
            extension = json.optString("ext")
            size = json.optLong("size")
            url = json.optString("url", json.optString("link_ogg"))
            date = json.optLong("date")
            this.type = json.optInt("type")
        }
        "link" -> AttachLink().apply {
            url = json.getString("url")
            title = json.optString("title")
            description = json.optString("description")
        }
        else -> null
    }

    private fun images(sizes: JSONArray?): List<Image> = (0 until (sizes?.length() ?: 0)).map {
        sizes!!.getJSONObject(it).let { s -> Image(s.optInt("width"), s.optInt("height"), s.optString("url")) }
    }
}
