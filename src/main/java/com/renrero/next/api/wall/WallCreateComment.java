package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.Attachment;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.dto.newsfeed.entries.Videos;

import org.json.JSONObject;

import java.util.List;

/**
 * Comments on a wall post, as a reply to one of its comments when replyTo is set; answers the new
 * comment's id.
 */
public final class WallCreateComment extends ApiRequest<Integer> {

    public WallCreateComment(int ownerId, int postId, String text, int replyTo, List<? extends Attachment> attachments, int stickerId, String ref) {
        this("wall.createComment", ownerId, text, replyTo, attachments, stickerId, ref);
        putParam("post_id", postId);
    }

    /** The same comment under another object's method (a video's: video.createComment with its video_id). */
    private WallCreateComment(String method, int ownerId, String text, int replyTo, List<? extends Attachment> attachments, int stickerId, String ref) {
        super(method);
        putParam("owner_id", ownerId);
        putParam("message", text);
        putParam("reply_to_comment", replyTo);
        if (attachments != null && !attachments.isEmpty()) {
            putParam("attachments", attachments);
        }
        putParam("sticker_id", stickerId);
        putParam("ref", ref);
    }

    /** The comment request for a feed entry: a post's or a video page's; null for any other entry. */
    public static WallCreateComment create(NewsEntry entry, String text, int replyTo, List<? extends Attachment> attachments, int stickerId, String ref) {
        if (entry instanceof Videos) {
            if (((Videos) entry).getVideoAttachment() == null) return null;
            VideoFile video = ((Videos) entry).getVideoAttachment().getVideo();
            WallCreateComment request = new WallCreateComment("video.createComment", video.ownerId, text, replyTo, attachments, stickerId, ref);
            request.putParam("video_id", video.videoId);
            return request;
        }
        if (!(entry instanceof Post)) return null;
        Post post = (Post) entry;
        return new WallCreateComment(post.getOwnerId(), post.getPostId(), text, replyTo, attachments, stickerId, ref);
    }

    @Override
    public Integer parseResponse(JSONObject json) {
        // wall.createComment answers {comment_id}, video.createComment the id itself.
        JSONObject response = json.optJSONObject("response");
        return response == null ? json.optInt("response") : response.optInt("comment_id");
    }
}
