/*
 * Builds a wall.editComment call from the comment's owner, its id, the new text and any
 * attachments, and reads the server's answer as saved or not saved.
 */
package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.Attachment;

import org.json.JSONObject;

import java.util.List;

/**
 * Saves a wall comment's new text and attachments; answers whether it was saved.
 */
public final class WallEditComment extends ApiRequest<Boolean> {

    public WallEditComment(int ownerId, int commentId, String text, List<? extends Attachment> attachments) {
        super("wall.editComment");
        putParam("owner_id", ownerId);
        putParam("comment_id", commentId);
        putParam("message", text);
        // A null or empty list leaves the attachments parameter out of the call, so only the
        // owner, the comment id and the text are sent.
        if (attachments != null && !attachments.isEmpty()) {
            putParam("attachments", attachments);
        }
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // A missing response, or any number other than 1, reads as false.
        return json.optInt("response") == 1;
    }
}
