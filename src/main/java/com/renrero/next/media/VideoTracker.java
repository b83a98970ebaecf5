package com.renrero.next.media;

import android.support.annotation.Nullable;

import com.vk.dto.common.VideoFile;
import com.renrero.next.live.base.StatEvent;
import com.renrero.next.statistics.Statistic;

/**
 * A video's viewing statistics: the start of playback, how far it was watched (a quarter, half,
 * three quarters, the end, each once), restarts, resumes and muting, sent as statistics events.
 * The ad statistics that a promoted video carries are sent by its post, not here.
 */
public final class VideoTracker {

    public enum PlayerType {
        INLINE, FULLSCREEN, CAROUSEL
    }

    private static final int[] QUARTERS = {25, 50, 75, 100};

    private final VideoFile video;
    private final String referrer;
    @Nullable
    private final String playLocation;
    private boolean autoPlay;
    private PlayerType playerType = PlayerType.INLINE;
    private boolean started;
    private int quartersSent;

    public VideoTracker(VideoFile video, @Nullable Statistic statistic, String referrer, boolean autoPlay, @Nullable String playLocation) {
        this.video = video;
        this.referrer = referrer;
        this.autoPlay = autoPlay;
        this.playLocation = playLocation;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    /** Playback reached the given second at the given quality (a negative one for a stream). */
    public void track(int second, int quality) {
        if (!started) {
            started = true;
            event("video_play").put("position", second).put("quality", quality).send();
        }
    }

    public void trackProgress(int second, int quality) {
        track(second, quality);
        if (video.duration <= 0) {
            return;
        }
        int percent = second * 100 / video.duration;
        while (quartersSent < QUARTERS.length && percent >= QUARTERS[quartersSent]) {
            event("video_watched").put("percent", QUARTERS[quartersSent]).put("quality", quality).send();
            quartersSent++;
        }
    }

    public void trackRestart() {
        quartersSent = 0;
        event("video_restart").send();
    }

    public void trackResume(int quality) {
        event("video_resume").put("quality", quality).send();
    }

    public void onMute() {
        event("video_mute").send();
    }

    public void onUnmute() {
        event("video_unmute").send();
    }

    /** The events of the next playback start again from its beginning. */
    public void clear() {
        started = false;
        quartersSent = 0;
    }

    private StatEvent event(String name) {
        StatEvent e = new StatEvent(name)
                .put("owner_id", video.ownerId)
                .put("video_id", video.videoId)
                .put("player", playerType.name().toLowerCase())
                .put("auto_play", autoPlay);
        if (referrer != null) {
            e.put("ref", referrer);
        }
        if (playLocation != null) {
            e.put("location", playLocation);
        }
        return e;
    }
}
