package com.renrero.next.api.newsfeed;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.data.VKFromList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches posts for a query: on one wall (by its short name, or by owner id) a page at an offset,
 * or across all posts from a cursor; the list's next-from says where the next page starts (empty
 * when the server paged by offset or the results end).
 */
public final class NewsfeedSearch extends ApiRequest<NewsfeedSearch.List<NewsEntry>> {

    public NewsfeedSearch(String query, String domain, int offset, int count) {
        super("wall.search");
        putParam("query", query);
        putParam("domain", domain);
        putParam("offset", offset);
        putParam("count", count);
        putParam("extended", 1);
    }

    public NewsfeedSearch(String query, int ownerId, int offset, int count) {
        super("wall.search");
        putParam("query", query);
        putParam("owner_id", ownerId);
        putParam("offset", offset);
        putParam("count", count);
        putParam("extended", 1);
    }

    public NewsfeedSearch(String query, String startFrom, int count) {
        super("newsfeed.search");
        putParam("q", query);
        putParam("start_from", startFrom);
        putParam("count", count);
        putParam("extended", 1);
    }

    @Override
    public List<NewsEntry> parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        List<NewsEntry> list = new List<>(response == null ? "" : response.optString("next_from"));
        JSONArray items = response == null ? null : response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(Post.fromJson(items.optJSONObject(i), Owner.parseOwners(response), null));
        }
        list.setTotal(response == null ? 0 : response.optInt("count"));
        return list;
    }

    /** One page of results. */
    public static final class List<T> extends VKFromList<T> {
        public List(String nextFrom) {
            super(nextFrom);
        }
    }
}
