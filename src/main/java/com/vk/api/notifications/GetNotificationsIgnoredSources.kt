/*
 * Requests one page of ignored notification sources through an execute method, sending offset and
 * count, and returns the entries as a list of user profiles.
 */
package com.vk.api.notifications

import com.renrero.next.UserProfile
import com.renrero.next.api.ListApiRequest
import com.renrero.next.data.VKList
import org.json.JSONObject

class GetNotificationsIgnoredSources(offset: Int, count: Int) :
        ListApiRequest<UserProfile>("execute.getNotificationsIgnoredSources", UserProfile.PARSER) {

    init {
        putParam("offset", offset)
        putParam("count", count)
    }

    /**
     * Both parsing paths use the base list parsing unchanged.
     */
    override fun parseResponse(response: JSONObject) = parseList(response)

    override fun parseList(response: JSONObject): VKList<UserProfile> {
        return super.parseList(response)
    }

}
