/*
 * Requests the messages long-poll server over SSL and copies its key, ts and server strings into a
 * LongPollServer holder.
 */
package com.vk.api.crop

import com.vk.api.base.ApiRequest
import org.json.JSONObject

class LongPollServerRequest : ApiRequest<LongPollServerRequest.LongPollServer>("messages.getLongPollServer") {
    init {
        putParam("use_ssl", 1)
    }

    override fun parseResponse(json: JSONObject): LongPollServer {
        // A reply without a response object throws here, while missing individual fields become
        // empty strings through optString.
        val response = json.getJSONObject("response")
        val longPollServer = LongPollServer()
        longPollServer.key = response.optString("key")
        longPollServer.ts = response.optString("ts")
        longPollServer.server = response.optString("server")
        return longPollServer
    }

    class LongPollServer {
        var key: String = ""
        var ts: String = ""
        var server: String = ""
    }
}
