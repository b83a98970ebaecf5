/*
 * Builds a docs.get call from owner id, offset, count and an optional type filter, and turns the
 * response object into a paginated list of documents through the shared pagination parser.
 */
package com.vk.api.docs

import com.vk.api.base.ApiRequest
import com.vk.core.common.PaginationParser
import com.vk.core.common.VkPaginationList
import com.renrero.next.api.Document
import org.json.JSONObject

class DocsGetRequest(ownerId: Int, offset: Int, count: Int, type: Int) : ApiRequest<VkPaginationList<Document>>("docs.get") {
    init {
        this.putParam("owner_id", ownerId)
        this.putParam("offset", offset)
        this.putParam("count", count)
        // A type of zero or below leaves the type filter out of the request.
        if (type > 0)
            this.putParam("type", type)
    }

    override fun parseResponse(json: JSONObject): VkPaginationList<Document> = PaginationParser.parseItems(json.optJSONObject("response"), Document.PARSER)
}
