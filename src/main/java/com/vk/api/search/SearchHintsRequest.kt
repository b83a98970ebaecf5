/*
 * Requests up to 50 search hints from the given offset, with photo and domain fields, and turns
 * each hint into a UserProfile, building group hints through Group.
 */
package com.vk.api.search

import com.vk.api.base.ApiRequest
import com.vk.core.common.PaginationParser
import com.vk.core.common.VkPaginationList
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import org.json.JSONObject

class SearchHintsRequest(q: String, offset: Int) : ApiRequest<VkPaginationList<UserProfile>>("search.getHints") {
    companion object {
        fun parse(json: JSONObject?): VkPaginationList<UserProfile> {
            return PaginationParser.parseItemsWith(json) {
                // The item's type field picks which nested object is read, and any other type
                // yields null to the parser.
                val type = it.optString("type")

                when(type) {
                    "profile" -> UserProfile(it.optJSONObject("profile"))
                    "group" -> UserProfile(Group(it.optJSONObject("group")))
                    else -> null
                }
            }
        }
    }

    init {
        putParam("q", q)
        putParam("limit", 50)
        putParam("offset", offset)
        putParam("fields", "photo_50,photo_100,photo_200,domain")
    }

    override fun parseResponse(json: JSONObject): VkPaginationList<UserProfile> {
        // A missing response object is passed on to parse as null.
        return parse(json.optJSONObject("response"))
    }
}
