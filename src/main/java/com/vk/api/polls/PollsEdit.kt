/*
 * Packs the poll edits into JSON strings for polls.edit and reads a reply of 1 as success.
 */
package com.vk.api.polls

import com.vk.api.base.ApiRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Edits the author's poll: the question, answers renamed (id to text), added and deleted.
 */
class PollsEdit(ownerId: Int, pollId: Int, question: String, edited: Map<Int, String>, added: List<String>, deleted: List<Int>) :
        ApiRequest<Boolean>("polls.edit") {
    init {
        putParam("owner_id", ownerId)
        putParam("poll_id", pollId)
        putParam("question", question)
        // JSONObject needs string keys, so answer ids are converted: {5: "Yes"} is sent as
        // {"5":"Yes"}.
        putParam("edit_answers", JSONObject(edited.mapKeys { it.key.toString() }).toString())
        // An empty list is still sent as "[]".
        putParam("add_answers", JSONArray(added).toString())
        putParam("delete_answers", JSONArray(deleted).toString())
    }

    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
