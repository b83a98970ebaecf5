/*
 * Sends wall.getById for a single post, named by its owner and its id, and asks for extended data.
 * Each returned item becomes a Post entry that carries the owners parsed from the same response.
 */
package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONArray;
import org.json.JSONObject;

/** A wall post as it is now, with its authors, as the post screen reloads it. */
public final class WallGetById extends ApiRequest<NewsEntry[]> {

    public WallGetById(int ownerId, int postId) {
        super("wall.getById");
        // The owner id and the post id are joined by an underscore: owner -5 and post 12 give
        // "-5_12".
        putParam("posts", ownerId + "_" + postId);
        putParam("extended", 1);
    }

    @Override
    public NewsEntry[] parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        JSONArray items = response == null ? null : response.optJSONArray("items");
        // A missing response or a missing items array gives an empty array, never null.
        NewsEntry[] entries = new NewsEntry[items == null ? 0 : items.length()];
        for (int i = 0; i < entries.length; i++) {
            // The owners are parsed again from the response for each item.
            entries[i] = Post.fromJson(items.optJSONObject(i), Owner.parseOwners(response), null);
        }
        return entries;
    }
}
