package com.vk.dto.polls

import org.json.JSONObject

/**
 * A poll's results as its results screen loads them: the poll, each answer's votes and first voters within the
 * filter, and the criteria its voters can be filtered by (none when the poll has no voters to filter).
 */
class PollExtraWithCriteria(val poll: Poll, val answers: List<PollExtraAnswer>, val criteria: Criteria?) {

    /** The sexes found among the poll's voters, which the filter offers. */
    class Criteria(val sexes: List<Int>)

    companion object {
        @JvmStatic
        fun parse(json: JSONObject): PollExtraWithCriteria {
            val poll = Poll.parse(json.getJSONObject("poll"), null)
            val answers = json.getJSONArray("answers")
            val sexes = json.optJSONObject("criteria")?.optJSONArray("sex")
            return PollExtraWithCriteria(poll,
                    (0 until answers.length()).map { PollExtraAnswer.parse(answers.getJSONObject(it), poll) },
                    sexes?.let { s -> Criteria((0 until s.length()).map { s.getInt(it) }) })
        }
    }
}
