package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.Good;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.CommentCountable;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.dto.newsfeed.entries.Videos;

import org.json.JSONObject;

/**
 * Likes an item (type as the API names it: post, photo, video, market ...) or takes the like back;
 * answers the item's new counts.
 */
public final class LikesRequest extends ApiRequest<LikesRequest.LikesResponse> {

    public LikesRequest(String type, int ownerId, int itemId, boolean like, String accessKey) {
        super(like ? "likes.add" : "likes.delete");
        putParam("type", type);
        putParam("owner_id", ownerId);
        putParam("item_id", itemId);
        putParam("access_key", accessKey);
    }

    public static LikesRequest create(CommentCountable item, boolean like) {
        return create(item, like, null);
    }

    /** The like request for a feed item: a wall post's or a video's; null for any other item. */
    public static LikesRequest create(CommentCountable item, boolean like, String accessKey) {
        if (item instanceof Post) {
            Post post = (Post) item;
            return new LikesRequest("post", post.getOwnerId(), post.getPostId(), like, accessKey);
        }
        if (item instanceof Videos && ((Videos) item).getVideoAttachment() != null) {
            VideoFile video = ((Videos) item).getVideoAttachment().getVideo();
            return new LikesRequest("video", video.ownerId, video.videoId, like, accessKey);
        }
        return null;
    }

    /** The like request for a good: adds the like when the good is now liked, else takes it back. */
    public static LikesRequest forGood(Good good) {
        return new LikesRequest("market", good.ownerId, good.id, good.userLikes != 0, null);
    }

    @Override
    public LikesResponse parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        return response == null ? new LikesResponse(0, -1) : new LikesResponse(response.optInt("likes"), response.optInt("reposts", -1));
    }

    /** The item's like count and, where the answer gives it, its repost count (else -1). */
    public static final class LikesResponse {
        public final int likesCount;
        public final int repostsCount;

        public LikesResponse(int likesCount, int repostsCount) {
            this.likesCount = likesCount;
            this.repostsCount = repostsCount;
        }
    }
}
