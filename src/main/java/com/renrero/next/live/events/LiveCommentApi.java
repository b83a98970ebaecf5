package com.renrero.next.live.events;

import com.renrero.next.NewsComment;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.api.video.GetRecommendedLiveVideos;
import com.renrero.next.api.video.GetVideoComments;
import com.renrero.next.api.video.VideoRemove;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.api.wall.LikesRequest;
import com.renrero.next.api.wall.WallDeleteComment;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The live screens' requests on a broadcast's comments. Callers reach it both through
 * getInstance() and statically. It keeps only the time the recommended broadcasts were last
 * shown and whether their updates are stopped.
 */
public final class LiveCommentApi {
    private static final long RECOMMENDED_UPDATE_MS = 60_000L;
    private static volatile long lastUpdate;
    private volatile boolean stopped;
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

    /**
     * The recommended broadcasts beside the given one: asked at once, then again each minute
     * while the last update is a minute old, until stop().
     */
    public Observable<List<VideoOwner>> getRecommended(String videoKey, String latitude, String longitude, JSONObject filters) {
        stopped = false;
        return Observable.interval(0, RECOMMENDED_UPDATE_MS, TimeUnit.MILLISECONDS)
                .takeWhile(tick -> !stopped)
                .filter(tick -> tick == 0 || System.currentTimeMillis() - lastUpdate >= RECOMMENDED_UPDATE_MS)
                .concatMap(tick -> requestRecommended(latitude, longitude, filters));
    }

    @SuppressWarnings("unchecked")
    private static Observable<List<VideoOwner>> requestRecommended(String latitude, String longitude, JSONObject filters) {
        return new GetRecommendedLiveVideos(latitude, longitude, filters).toObservable();
    }

    public static void setLastUpdate(long time) {
        lastUpdate = time;
    }

    public void stop() {
        stopped = true;
    }
}
