package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.vk.core.utils.ListUtils.putFilterParams
import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.dto.polls.PollFilterParams
import org.json.JSONObject

/**
 * The results of a poll: the poll itself and, per answer, its votes and first voters among those the filter keeps,
 * with the criteria the filter can offer.
 */
class PollsRequest(ownerId: Int, pollId: Int, isBoard: Boolean, answerIds: List<Int>, params: PollFilterParams) :
        ApiRequest<PollExtraWithCriteria>("execute.getPollResults") {
    init {
        putParam("owner_id", ownerId)
        putParam("poll_id", pollId)
        putParam("is_board", if (isBoard) 1 else 0)
        putParam("answer_ids", answerIds.joinToString(","))
        putFilterParams(params, this)
    }

    override fun parseResponse(json: JSONObject) = PollExtraWithCriteria.parse(json.getJSONObject("response"))
}
