package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;

import java.util.List;

/**
 * Comments on a wall post, as a reply to one of its comments when replyTo is set; answers the new
 * comment's id.
 */
public final class WallCreateComment extends ApiRequest<Integer> {

    public WallCreateComment(int ownerId, int postId, String text, int replyTo, List<? extends Attachment> attachments, int stickerId, String ref) {
        super("wall.createComment");
        putParam("owner_id", ownerId);
        putParam("post_id", postId);
        putParam("message", text);
        putParam("reply_to_comment", replyTo);
        if (attachments != null && !attachments.isEmpty()) {
            putParam("attachments", attachments);
        }
        putParam("sticker_id", stickerId);
        putParam("ref", ref);
    }

    /** The comment request for a feed entry: a post's; null for an entry that is not a wall post. */
    public static WallCreateComment create(NewsEntry entry, String text, int replyTo, List<? extends Attachment> attachments, int stickerId, String ref) {
        if (!(entry instanceof Post)) return null;
        Post post = (Post) entry;
        return new WallCreateComment(post.getOwnerId(), post.getPostId(), text, replyTo, attachments, stickerId, ref);
    }

    @Override
    public Integer parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        return response == null ? 0 : response.optInt("comment_id");
    }
}
