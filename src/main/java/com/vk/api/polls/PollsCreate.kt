package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.vk.dto.polls.Poll
import org.json.JSONArray
import org.json.JSONObject

/**
 * Creates a poll on the owner's behalf; the answers go as a JSON array of their texts.
 */
class PollsCreate(ownerId: Int, question: String, answers: List<String>, isAnonymous: Boolean, isMultiple: Boolean) :
        ApiRequest<Poll>("polls.create") {
    init {
        putParam("owner_id", ownerId)
        putParam("question", question)
        putParam("add_answers", JSONArray(answers).toString())
        putParam("is_anonymous", if (isAnonymous) 1 else 0)
        putParam("is_multiple", if (isMultiple) 1 else 0)
    }

    override fun parseResponse(json: JSONObject) = Poll.fromJson(json.getJSONObject("response"))
}
