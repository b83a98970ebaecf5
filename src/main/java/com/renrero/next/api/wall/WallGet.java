package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of an owner's wall (0 is the signed-in user's), filtered as the API's filter says
 * ("owner", "others", "postponed", "suggests" or null for all), with its authors.
 */
public final class WallGet extends ApiRequest<WallGet.Result> {

    public WallGet(int ownerId, int offset, int count, String filter, String fields) {
        super("wall.get");
        putParam("owner_id", ownerId);
        putParam("offset", offset);
        putParam("count", count);
        putParam("filter", filter);
        putParam("extended", 1);
        putParam("fields", fields);
    }

    @Override
    public Result parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        Result result = new Result();
        if (response == null) return result;
        result.setTotal(response.optInt("count"));
        JSONArray items = response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            result.add(Post.fromJson(items.optJSONObject(i), Owner.parseOwners(response), null));
        }
        return result;
    }

    /** The page's posts; total counts the whole wall under the filter. */
    public static final class Result extends VKList<NewsEntry> {
    }
}
