package com.renrero.next.live.events;

import com.renrero.next.NewsComment;
import com.renrero.next.api.video.GetVideoComments;
import com.renrero.next.api.video.VideoRemove;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.api.wall.LikesRequest;
import com.renrero.next.api.wall.WallDeleteComment;

import io.reactivex.Observable;

import java.util.List;

/**
 * The live screens' requests on a broadcast's comments. Callers reach it both through
 * getInstance() and statically; it keeps no state.
 */
public final class LiveCommentApi {
    private static final LiveCommentApi instance = new LiveCommentApi();

    private LiveCommentApi() {
    }

    public static LiveCommentApi getInstance() {
        return instance;
    }

    public static Observable<LikesRequest.LikesResponse> setCommentLiked(boolean liked, int ownerId, int commentId) {
        return new LikesRequest("video_comment", ownerId, commentId, liked, null).toObservable();
    }

    public static Observable<Boolean> deleteComment(int ownerId, int commentId) {
        return new WallDeleteComment(ownerId, commentId, 0, 2, null).toObservable();
    }

    /**
     * Deletes the broadcast's video from the signed-in user's videos.
     */
    public static Observable<Boolean> deleteVideo(int videoId, int ownerId) {
        return new VideoRemove(ownerId, videoId, AuthManager.getCurrent().getUid()).toObservable();
    }

    /**
     * The comment commentId of the video, with whether the user likes it.
     */
    public static Observable<List<NewsComment>> getComments(int videoId, int ownerId, int commentId) {
        return new GetVideoComments(videoId, ownerId, true, commentId, 0, 1).toObservable();
    }
}
