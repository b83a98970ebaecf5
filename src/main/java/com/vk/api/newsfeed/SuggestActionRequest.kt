package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Tells the server what the user did with a situational suggestion (newsfeed.suggestAction):
 * its id and the action ("open").
 */
class SuggestActionRequest(suggestId: Int, action: String) : ApiRequest<Int>("newsfeed.suggestAction") {
    init {
        putParam("suggest_id", suggestId)
        putParam("action", action)
    }

    override fun parseResponse(json: JSONObject): Int = json.optInt("response")
}
