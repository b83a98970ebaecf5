package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.Attachment;

import org.json.JSONObject;

import java.util.List;

/**
 * Saves a post's new text, keeping its attachments; answers the post's id.
 */
public final class WallEdit extends ApiRequest<Integer> {

    public WallEdit(int postId, int ownerId, String text, List<? extends Attachment> attachments) {
        super("wall.edit");
        putParam("post_id", postId);
        putParam("owner_id", ownerId);
        putParam("message", text);
        if (attachments != null && !attachments.isEmpty()) {
            // Each attachment names itself as the API does, such as photo5_7.
            putParam("attachments", attachments);
        }
    }

    @Override
    public Integer parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        return response == null ? 0 : response.optInt("post_id");
    }
}
