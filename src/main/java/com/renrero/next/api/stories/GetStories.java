/*
 * Builds a stories.get request that asks for extended owner data and photo sizes, optionally
 * limited to one owner, and turns the response object into a stories list.
 */
package com.renrero.next.api.stories;

import com.vk.dto.stories.model.GetStoriesResponse;

import org.json.JSONObject;

public final class GetStories extends com.vk.api.base.ApiRequest {
    public GetStories() {
        super("stories.get");
        putParam("extended", 1);
        putParam("photo_sizes", 1);
        putParam("fields", "name,screen_name,photo_50,photo_100,photo_200,sex,verified,can_write_private_message,first_name_gen,last_name_gen,first_name_dat,last_name_dat,friend_status,is_member,can_upload_story,trending");
    }

    /**
     * Calls the no-argument constructor first, so the shared params are set before owner_id is
     * added.
     */
    public GetStories(int owner_id) {
        this();
        putParam("owner_id", owner_id);
    }

    /**
     * Swallows any parse failure and returns null.
     */
    private static GetStoriesResponse parseStoriesResponse(JSONObject jsonObject) {
        try {
            JSONObject jo = jsonObject.getJSONObject("response");
            return new GetStoriesResponse(jo);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final Object parseResponse(JSONObject jsonObject) throws Exception {
        return parseStoriesResponse(jsonObject);
    }
}
