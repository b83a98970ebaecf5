/*
 * Sends wall.getComments for one page of a post's comments, with like data and extended data. Each
 * item becomes a NewsComment. Each comment gets the parsed owners and a second map that holds each
 * owner's name under the same id.
 */
package com.renrero.next.api.wall;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.renrero.next.NewsComment;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a post's comments, oldest first, with their authors; total counts all of the post's comments.
 */
public final class WallGetComments extends ApiRequest<VKList<NewsComment>> {

    public WallGetComments(int ownerId, int postId, int offset, int count) {
        super("wall.getComments");
        putParam("owner_id", ownerId);
        putParam("post_id", postId);
        putParam("offset", offset);
        putParam("count", count);
        putParam("need_likes", 1);
        putParam("extended", 1);
    }

    @Override
    public VKList<NewsComment> parseResponse(JSONObject json) {
        VKList<NewsComment> result = new VKList<>();
        JSONObject response = json.optJSONObject("response");
        // With no response object, the method returns an empty list and sets no total.
        if (response == null) return result;
        result.setTotal(response.optInt("count"));
        SparseArray<Owner> owners = Owner.parseOwners(response);
        // names is built once for the whole page; it maps each owner's id to the owner's name, and
        // every comment receives it.
        SparseArray<String> names = new SparseArray<>();
        for (int i = 0; i < owners.size(); i++) names.put(owners.keyAt(i), owners.valueAt(i).getName());
        JSONArray items = response.optJSONArray("items");
        // Checking items for null in the loop condition lets a response with no items still return
        // its total with an empty page.
        for (int i = 0; items != null && i < items.length(); i++) {
            try {
                result.add(new NewsComment(items.getJSONObject(i), owners, names));
            } catch (JSONException e) {
                // One malformed item fails the whole page with an unchecked exception; it is not
                // skipped.
                throw new IllegalStateException(e);
            }
        }
        return result;
    }
}
