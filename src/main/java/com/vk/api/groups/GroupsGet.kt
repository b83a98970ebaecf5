/*
 * Requests a page of groups with extended data, sending filter and fields only when they are
 * non-empty. The response is parsed by PaginationParser into a VkPaginationList of Group.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.core.common.PaginationParser
import com.vk.core.common.VkPaginationList
import com.renrero.next.api.models.Group
import org.json.JSONObject

class GroupsGet(offset: Int = 0, count: Int = 0, filter: String? = null, fields: String? = null) : ApiRequest<VkPaginationList<Group>>("groups.get") {
    init {
        putParam("offset", offset)
        putParam("count", count)
        putParam("extended", 1)
        // Null and empty strings both leave the parameter out, so filter = "" behaves like no
        // filter.
        if (!filter.isNullOrEmpty()){
            putParam("filter", filter)
        }
        if (!fields.isNullOrEmpty()){
            putParam("fields", fields)
        }
    }

    override fun parseResponse(response: JSONObject): VkPaginationList<Group> {
        return PaginationParser.parseItems(response.optJSONObject("response"), Group.PARSER)
    }

    companion object
}
