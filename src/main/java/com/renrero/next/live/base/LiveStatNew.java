/*
 * Counts a viewer's actions on one live video, per action name, and reports them as a "live_stat"
 * StatEvent that carries the video id, the user type and each count. commit() sends the counts so
 * far and keeps them. finish() adds the milliseconds since setVideoId (or since construction) and
 * then clears the counts, so the next video starts from zero.
 */
package com.renrero.next.live.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The statistics of one watched live video: what the viewer did on it, counted per action, sent
 * as one "live_stat" event on commit and again, with the time watched, on finish.
 */
public final class LiveStatNew {

    public enum UserType {
        viewer,
        author
    }

    /**
     * LinkedHashMap keeps the actions in the order they were first counted, and the event lists
     * them in that order.
     */
    private final Map<String, Integer> actions = new LinkedHashMap<>();
    private UserType userType = UserType.viewer;
    private String videoId;
    private long startTime = System.currentTimeMillis();

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
        // Restarting the clock here makes watched_ms measure the time spent on this video, not the
        // time since the object was built.
        startTime = System.currentTimeMillis();
    }

    private void count(String action) {
        Integer n = actions.get(action);
        // The first call for an action stores 1, and a third call on the same action leaves 3.
        actions.put(action, n == null ? 1 : n + 1);
    }

    public int getCount(String action) {
        Integer n = actions.get(action);
        return n == null ? 0 : n;
    }

    public void onControlsShown() {
        count("controls_shown");
    }

    public void onControlsHidden() {
        count("controls_hidden");
    }

    public void onPlayerReset() {
        count("player_reset");
    }

    public void onLinkCopied() {
        count("link_copied");
    }

    public void cancelSending() {
        count("gift_sending_cancelled");
    }

    public void onRecommendedClick() {
        count("recommended_click");
    }

    public void onVideoAdded() {
        count("video_added");
    }

    public void trackSubscribe(int ownerId) {
        count("subscribe");
    }

    /**
     * Counts under the same name as onProfileOpened, so both calls add to one profile_open total,
     * and the owner id is not recorded.
     */
    public void logProfileOpen(int ownerId) {
        count("profile_open");
    }

    public void onProfileOpened(int ownerId) {
        count("profile_open");
    }

    public void onCommentCopied(int ownerId) {
        count("comment_copied");
    }

    public void onCommentReported(int videoId) {
        count("comment_reported");
    }

    public void onCommentDeleted(int eventId) {
        count("comment_deleted");
    }

    public void onCommentLiked(int eventId) {
        count("comment_liked");
    }

    public void onUserBanned(int userId) {
        count("user_banned");
    }

    private StatEvent event() {
        StatEvent event = new StatEvent("live_stat").put("video_id", videoId).put("user_type", userType.name());
        for (Map.Entry<String, Integer> e : actions.entrySet()) {
            event.put(e.getKey(), e.getValue());
        }
        return event;
    }

    public void commit() {
        event().send();
    }

    public void finish() {
        event().put("watched_ms", System.currentTimeMillis() - startTime).setImmediate(true).send();
        // Clearing after the send means a second finish() sends an event with no action counts.
        actions.clear();
    }
}
