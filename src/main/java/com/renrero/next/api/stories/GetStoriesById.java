/*
 * Builds a stories.getById request for a stories string formatted by the caller. It asks for
 * extended owner fields, including member_status, and parses the response object into a stories
 * list.
 */
package com.renrero.next.api.stories;

import com.vk.dto.stories.model.GetStoriesResponse;

import org.json.JSONObject;

public final class GetStoriesById extends com.vk.api.base.ApiRequest {
    public GetStoriesById(String stories) {
        super("stories.getById");
        // The string is sent unchanged, and its format is left to the caller.
        putParam("stories", stories);
        putParam("fields", "name,screen_name,photo_50,photo_100,photo_200,sex,verified,can_write_private_message,first_name_gen,last_name_gen,first_name_dat,last_name_dat,friend_status,is_member,can_upload_story,member_status,trending");
        putParam("photo_sizes", 1);
        putParam("extended", 1);
    }

    /**
     * Any failure to read or parse the response returns null instead of an exception.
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
