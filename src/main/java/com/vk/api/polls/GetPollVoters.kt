/*
 * Lists the voters of a poll's chosen answers as user profiles, sending paging, a friends-only
 * flag and optional filters. The user list is read from the users object of the first element of
 * the response array.
 */
package com.vk.api.polls

import com.vk.core.utils.ListUtils.putFilterParams
import com.vk.dto.polls.PollFilterParams
import com.renrero.next.UserProfile
import com.renrero.next.api.ListApiRequest
import com.renrero.next.data.JsonParser
import org.json.JSONObject

class GetPollVoters(
    ownerId: Int,
    pollId: Int,
    answerIds: List<Int>,
    friendsOnly: Boolean,
    offset: Int,
    count: Int,
    params: PollFilterParams?
) : ListApiRequest<UserProfile>("polls.getVoters", PARSER) {
    protected override fun extractUsers(response: JSONObject): JSONObject {
        // getJSONArray and getJSONObject throw when the shape differs, so a reply without this
        // nesting fails to parse.
        return response.getJSONArray("response").getJSONObject(0).getJSONObject("users")
    }

    init {
        putParam("owner_id", ownerId)
        putParam("poll_id", pollId)
        putParam("friends_only", if (friendsOnly) 1 else 0)
        // For example, answers [3, 5] are sent as "3,5"; an empty list sends an empty value.
        putParam("answer_ids", answerIds.joinToString(","))
        putParam("count", count)
        putParam("offset", offset)
        putParam("extended", 1)
        putParam("fields", "online,photo_200,photo_100,photo_50")
        // Filter params are added after the fixed ones.
        params?.let { putFilterParams(it, this) }
    }

    companion object {
        /**
         * Builds one UserProfile from each user object.
         */
        private val PARSER = object : JsonParser<UserProfile> {
            override fun parse(response: JSONObject) = UserProfile(response)
        }
    }
}
