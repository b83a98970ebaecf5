package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Deletes a comment. The type says what it was left on, as in the app's other item requests:
 * 1 a photo, 2 a video, anything else a wall post. The post id is the commented item's.
 */
public final class WallDeleteComment extends ApiRequest<Boolean> {

    public WallDeleteComment(int ownerId, int commentId, int postId, int type, String accessKey) {
        super(type == 1 ? "photos.deleteComment" : type == 2 ? "video.deleteComment" : "wall.deleteComment");
        putParam("owner_id", ownerId);
        putParam("comment_id", commentId);
        putParam("access_key", accessKey);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
