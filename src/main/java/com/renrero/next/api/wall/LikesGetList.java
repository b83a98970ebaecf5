package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the people who liked (filter "likes") or shared ("copies") an item; a comment's kind
 * follows the item it was written under (parentType).
 */
public final class LikesGetList extends ApiRequest<VKList<UserProfile>> {

    public enum Type {
        POST("post"), MARKET("market"), COMMENT("comment");

        final String apiName;

        Type(String apiName) {
            this.apiName = apiName;
        }
    }

    public LikesGetList(Type type, Type parentType, int ownerId, int itemId, int offset, int count, boolean friendsOnly, String filter) {
        super("likes.getList");
        // A comment under a post is a plain "comment"; under a good it is a "market_comment".
        putParam("type", type == Type.COMMENT && parentType != null && parentType != Type.POST ? parentType.apiName + "_comment" : type.apiName);
        putParam("owner_id", ownerId);
        putParam("item_id", itemId);
        putParam("offset", offset);
        putParam("count", count);
        putParam("friends_only", friendsOnly ? 1 : 0);
        putParam("filter", filter);
        putParam("extended", 1);
        putParam("fields", "photo_100,online");
    }

    @Override
    public VKList<UserProfile> parseResponse(JSONObject json) {
        try {
            return new VKList<>(json.getJSONObject("response"), UserProfile::new);
        } catch (JSONException e) {
            return new VKList<>();
        }
    }
}
