package com.renrero.next.live.events;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vk.core.util.AppContextHolder;

import com.renrero.next.NewsComment;
import com.renrero.next.api.models.LiveSpectators;
import com.renrero.next.api.live.BanListRequest;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.api.video.GetRecommendedLiveVideos;
import com.renrero.next.api.video.GetVideoById;
import com.renrero.next.api.video.GetVideoComments;
import com.renrero.next.api.video.IsVideoAdded;
import com.renrero.next.api.video.LiveAddBan;
import com.renrero.next.api.video.LiveDeleteBan;
import com.renrero.next.api.video.LiveGetSpectators;
import com.renrero.next.api.video.LiveLeave;
import com.renrero.next.api.video.LiveSubscription;
import com.renrero.next.api.video.VideoAdd;
import com.renrero.next.api.video.VideoRemove;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.api.wall.LikesRequest;
import com.renrero.next.api.wall.WallDeleteComment;

import io.reactivex.Observable;

import java.util.Collections;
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

    /** Whether a post about a new broadcast goes on the wall, and whether a community's broadcasts take comments: the user's choices, kept on the device. */
    public static boolean isPublishBroadcastPostEnabled() {
        return prefs().getBoolean("live_publish_post", true);
    }

    public static void setPublishBroadcastPostEnabled(boolean enabled) {
        prefs().edit().putBoolean("live_publish_post", enabled).apply();
    }

    public static boolean isGroupCanCommentEnabled() {
        return prefs().getBoolean("live_group_can_comment", true);
    }

    public static void setGroupCanCommentEnabled(boolean enabled) {
        prefs().edit().putBoolean("live_group_can_comment", enabled).apply();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context);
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

    /** The broadcast with its owner, as it is now. */
    public Observable<VideoOwner> getVideoOwner(int videoId, int ownerId) {
        return GetVideoById.factory.getOwner(ownerId, videoId, null).toObservable();
    }

    /** Who watches the broadcast; with join, the user is counted among them until leaveSpectators. */
    public Observable<LiveSpectators> getSpectators(int videoId, int ownerId, int count, boolean join) {
        return new LiveGetSpectators(videoId, ownerId, count, join).toObservable();
    }

    public static Observable<Object> leaveSpectators(int ownerId, int videoId) {
        return new LiveLeave(ownerId, videoId).toObservable();
    }

    /** Turns the notices of the owner's broadcasts off (block) or on again. */
    public static Observable<Object> setNotificationsBlocked(int ownerId, boolean block) {
        return new LiveSubscription(ownerId, !block).toObservable();
    }

    /** Adds the video to the signed-in user's videos. */
    public static Observable<Integer> addVideo(int videoId, int ownerId) {
        return new VideoAdd(ownerId, videoId).toObservable();
    }

    public static Observable<Boolean> isVideoAdded(int userId, int videoId, int ownerId) {
        return new IsVideoAdded(userId, ownerId, videoId).toObservable();
    }

    /** The users and communities whose broadcasts the signed-in user has hidden. */
    public static Observable<BanListRequest.Result> getBanList() {
        return new BanListRequest().toObservable();
    }

    /** Hides the owner's broadcasts from the signed-in user's lists. */
    public static Observable<Object> addBan(int ownerId) {
        return new LiveAddBan(Collections.singletonList(ownerId)).toObservable();
    }

    public static Observable<Object> removeBan(int ownerId) {
        return new LiveDeleteBan(Collections.singletonList(ownerId)).toObservable();
    }

    public static void setLastUpdate(long time) {
        lastUpdate = time;
    }

    public void stop() {
        stopped = true;
    }
}
