package com.renrero.next.api.newsfeed;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.data.VKFromList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the user's news feed, from the cursor given ("" for the first page); the list's from
 * is where the next page starts, empty at the end of the feed.
 */
public final class NewsfeedRequest extends ApiRequest<VKFromList<NewsEntry>> {

    public NewsfeedRequest(String startFrom, int count) {
        this(startFrom, count, 0);
    }

    /** The page of one feed: -2 the friends' posts, -3 the communities', above 0 one of the user's lists, else all news. */
    public NewsfeedRequest(String startFrom, int count, int listId) {
        super("newsfeed.get");
        putParam("start_from", startFrom);
        putParam("count", count);
        putParam("filters", "post");
        if (listId == -2 || listId == -3 || listId > 0) {
            putParam("source_ids", listId == -2 ? "friends" : listId == -3 ? "groups" : "list" + listId);
        }
    }

    @Override
    public VKFromList<NewsEntry> parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        VKFromList<NewsEntry> list = new VKFromList<>(response == null ? "" : response.optString("next_from"));
        JSONArray items = response == null ? null : response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // The request asks for posts only.
            if (item != null && "post".equals(item.optString("type"))) {
                list.add(Post.fromJson(item, Owner.parseOwners(response), null));
            }
        }
        return list;
    }
}
