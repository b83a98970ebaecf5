package com.vk.dto.polls

import com.renrero.next.UserProfile
import org.json.JSONObject

/**
 * One answer in a poll's results: the votes it has among the voters the filter keeps, and the first of those voters.
 */
class PollExtraAnswer(val answerId: Int, val text: String, val votes: Int, val voters: List<UserProfile>) {

    companion object {
        /** Reads {answer_id, users: {count, items}}; the text is the poll's own for that answer. */
        @JvmStatic
        fun parse(json: JSONObject, poll: Poll): PollExtraAnswer {
            val answerId = json.getInt("answer_id")
            val users = json.getJSONObject("users")
            val items = users.optJSONArray("items")
            return PollExtraAnswer(answerId,
                    poll.options.firstOrNull { it.id == answerId }?.text ?: "",
                    users.optInt("count"),
                    (0 until (items?.length() ?: 0)).map { UserProfile(items!!.getJSONObject(it)) })
        }
    }
}
