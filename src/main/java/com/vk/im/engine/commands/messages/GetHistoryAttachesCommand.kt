/*
 * Builds a one-off ApiRequest for messages.getHistoryAttachments with the dialog, media kind,
 * cursor and count, and calls it through apiManager. The response's items are parsed into
 * HistoryAttach values, together with the cursor for the next page. Nothing is stored and no
 * listener is told.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.parsers.MsgJsonParser
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.engine.models.attaches.HistoryAttachesResponse
import com.vk.im.engine.models.attaches.MediaType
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

    /**
     * startFrom is null for the first page and is passed to the request as it is.
     */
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
        // Items whose attachment MsgJsonParser returns null for are dropped, so a page can hold
        // fewer than count entries.
        val attaches = (0 until items.length()).mapNotNull { i ->
            val item = items.getJSONObject(i)
            val attachment = item.getJSONObject("attachment")
            // The attachment's type names the key that holds its body; for example, type "photo"
            // reads attachment.photo.
            val type = attachment.getString("type")
            MsgJsonParser.parseAttach(type, attachment.getJSONObject(type))?.let { HistoryAttach(item.getInt("message_id"), it) }
        }
        // A missing or empty next_from gives null as the next cursor.
        return HistoryAttachesResponse(attaches, response.optString("next_from").ifEmpty { null })
    }
}
