package com.vk.api.discover

import com.vk.api.base.ApiRequest
import com.vk.dto.discover.DiscoverIntent
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Post
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.data.VKList
import org.json.JSONObject

/**
 * One page of the discover feed (newsfeed.getDiscover) from the cursor given (null for the first
 * page): each post it recommends as an item titled with its author, with its text, the author's
 * photo, its first picture and the code its analytics events carry; the page's next_from is where
 * the next one starts, empty at the end.
 */
class DiscoverRequest(startFrom: String?, intent: DiscoverIntent?) : ApiRequest<VKList<DiscoverItem>>("newsfeed.getDiscover") {
    init {
        putParam("start_from", startFrom)
        putParam("count", 25)
        putParam("extended", 1)
        intent?.let { putParam("intent", it.name.lowercase()) }
    }

    override fun parseResponse(json: JSONObject): VKList<DiscoverItem> {
        val response = json.getJSONObject("response")
        val owners = Owner.parseOwners(response)
        val result = VKList<DiscoverItem>()
        val items = response.optJSONArray("items")
        for (i in 0 until (items?.length() ?: 0)) {
            val item = items!!.getJSONObject(i)
            if (item.optString("type") == "post") {
                val post = Post.fromJson(item, owners, null)
                val picture = post.attachmentList.firstNotNullOfOrNull { (it as? PhotoAttachment)?.photo?.image }
                result.add(DiscoverItem(title = post.owner?.name, entry = post, trackCode = item.optString("track_code", null),
                        text = post.text.ifEmpty { null }, photo = post.owner?.photo, image = picture))
            }
        }
        result.nextFrom = response.optString("next_from")
        return result
    }
}
