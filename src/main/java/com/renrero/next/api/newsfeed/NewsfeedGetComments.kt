/*
 * Sends offset, count and photo_sizes=1, then parses the reply's owners once and builds every list
 * item as a post, linking each to its author from that shared owner table.
 */
package com.renrero.next.api.newsfeed

import com.renrero.next.data.JsonParser
import com.renrero.next.data.VKList
import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.NewsEntryParser
import org.json.JSONObject

/** The posts the user commented on (newsfeed.getComments), with their authors, by offset. */
class NewsfeedGetComments(offset: Int, count: Int) : ApiRequest<VKList<NewsEntry>>("newsfeed.getComments") {
    init {
        putParam("offset", offset)
        putParam("count", count)
        putParam("photo_sizes", 1)
    }

    override fun parseResponse(response: JSONObject): VKList<NewsEntry> {
        val answer = response.getJSONObject("response")
        val owners = Owner.parseOwners(answer)
        // Each item is parsed as "post" whatever its own type field says.
        return VKList(answer, JsonParser<NewsEntry> { NewsEntryParser.parseByType("post", it, owners, null) })
    }
}
